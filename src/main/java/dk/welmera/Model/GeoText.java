/*
 * A headline and body text, read from and written to JSON under headline and text. Reading
 * replaces HTML tags in the body with newlines, so writing afterwards does not restore the
 * original markup.
 */
package dk.welmera.Model;

import dk.nornevo.remote.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class GeoText implements JsonSerializable
{

    private String mHeadline;
    private String mText;

    public String getHeadline() {
        return mHeadline;
    }

    public GeoText setHeadline(String mHeadline) {
        this.mHeadline = mHeadline;
        return this;
    }

    public String getText() {
        return mText;
    }

    public GeoText setText(String mText) {
        this.mText = mText;
        return this;
    }


    @Override
    public JSONObject JsonSerialize() throws JSONException
    {

        JSONObject json = new JSONObject();
        json.put("headline", mHeadline);
        json.put("text", mText);

        return json;
    }

    @Override
    public GeoText JsonDeserialize(JSONObject obj) throws JSONException
    {
        // Null input leaves both fields unchanged and still returns this instance.
        if (obj != null) {
            this.mHeadline = obj.optString("headline");
            this.mText = obj.optString("text").replaceAll("\\<.*?\\>", "\n"); // The text for a geo contains html
        }
        return this;
    }


}
