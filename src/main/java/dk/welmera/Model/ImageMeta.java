/*
 * Metadata for one image: id, caption text, credit and year, converted to and from JSON under id,
 * credit, text and year. Deserializing overwrites this instance and returns it. Missing keys
 * become 0 or an empty string through the opt readers.
 */
package dk.welmera.Model;

import dk.nornevo.remote.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageMeta implements JsonSerializable
{
    private int mId;
    private String mText;
    private String mCredit;
    private int mYear;

    public String getCredit() {
        return mCredit;
    }

    public ImageMeta setCredit(String credit) {
        mCredit = credit;
        return this;
    }

    public int getId() {
        return mId;
    }

    public ImageMeta setId(int id) {
        mId = id;
        return this;
    }

    public String getText() {
        return mText;
    }

    public ImageMeta setText(String text) {
        mText = text;
        return this;
    }

    public int getYear() {
        return mYear;
    }

    public ImageMeta setYear(int year) {
        mYear = year;
        return this;
    }

    @Override
    public JSONObject JsonSerialize() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", mId);
        jsonObject.put("credit", mCredit);
        jsonObject.put("text", mText);
        jsonObject.put("year", mYear);
        return jsonObject;
    }

    @Override
    public ImageMeta JsonDeserialize(JSONObject obj) throws JSONException {
        if (obj != null) {
            mId = obj.optInt("id");
            mCredit = obj.optString("credit");
            // HTML tags in the caption become newlines, so serializing afterwards writes the
            // changed text, not the original.
            mText = obj.optString("text").replaceAll("\\<.*?\\>", "\n");
            mYear = obj.optInt("year");
        }
        return this;
    }
}
