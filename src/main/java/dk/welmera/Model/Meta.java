/*
 * A title text and thumbnail URL, read from the title and thumbnail_url keys. Writing emits only
 * title, so the thumbnail URL is lost on a round trip through JSON.
 */
package dk.welmera.Model;

import dk.nornevo.remote.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Meta implements JsonSerializable {

    private String mText;
    private String mThumbUrl;

    public String getText() {
        return mText;
    }

    public Meta setText(String mText) {
        this.mText = mText;
        return this;
    }


    @Override
    public JSONObject JsonSerialize() throws JSONException
    {

        JSONObject json = new JSONObject();
        json.put("title", mText);

        return json;
    }

    @Override
    public Meta JsonDeserialize(JSONObject obj) throws JSONException
    {
        // Null input leaves both fields unchanged and returns this instance.
        if (obj != null) {
            this.mText = obj.optString("title");
            this.mThumbUrl = obj.optString("thumbnail_url");
        }
        return this;
    }


    public String getThumbUrl() {
        return mThumbUrl;
    }

    public void setThumbUrl(String mThumbUrl) {
        this.mThumbUrl = mThumbUrl;
    }
}
