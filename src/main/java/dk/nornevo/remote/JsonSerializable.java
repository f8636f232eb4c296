package dk.nornevo.remote;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This interface must be implemented by all models that request JSON-serializable objects.
 */
public interface JsonSerializable {
    /**
     * Receives the object found under the fetcher's root node. Implementations used with
     * JsonFetchInflator need a public no-argument constructor.
     */
    public Object JsonDeserialize(JSONObject obj) throws JSONException;
    public JSONObject JsonSerialize() throws JSONException;
}
