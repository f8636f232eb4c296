/*
 * Contact and display details for an institution: email, logo image id, name, tag id, type and
 * url. JsonDeserialize overwrites these fields on this instance and returns it for chaining.
 * Missing keys become 0 or an empty string through the opt readers.
 */
package dk.welmera.Model;

import dk.nornevo.remote.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Institution implements JsonSerializable {

    private String mEmail;
    private int mLogoimageid;
    private String mName;
    private int mTagid;
    private String mType;
    private String mUrl;

    public String getEmail() {
        return mEmail;
    }

    public Institution setEmail(String email) {
        mEmail = email;
        return this;
    }

    public int getLogoimageid() {
        return mLogoimageid;
    }

    public Institution setLogoimageid(int logoimageid) {
        mLogoimageid = logoimageid;
        return this;
    }

    public String getName() {
        return mName;
    }

    public Institution setName(String name) {
        mName = name;
        return this;
    }

    public int getTagid() {
        return mTagid;
    }

    public Institution setTagid(int tagid) {
        mTagid = tagid;
        return this;
    }

    public String getType() {
        return mType;
    }

    public Institution setType(String type) {
        mType = type;
        return this;
    }

    public String getUrl() {
        return mUrl;
    }

    public Institution setUrl(String url) {
        mUrl = url;
        return this;
    }

    @Override
    public JSONObject JsonSerialize() throws JSONException {
        return null;
    }

    @Override
    public Institution JsonDeserialize(JSONObject obj) throws JSONException {
        // Null input leaves every field as it was and still returns this instance.
        if (obj != null) {
            mEmail = obj.optString("email");
            // optInt also accepts numeric strings, so "12" and 12 both give 12.
            mLogoimageid = obj.optInt("logoimageid");
            mName = obj.optString("name");
            mTagid = obj.optInt("tagid");
            mType = obj.optString("type");
            mUrl = obj.optString("url");
        }
        return this;
    }
}
