/*
 * A tag with id, category, singular and plural names and a year range. It is converted to and from
 * JSON using the same keys in both directions. A static table maps selected tag ids to drawable
 * resources for icons.
 */
package dk.welmera.Model;

import android.util.SparseIntArray;

import dk.welmera.R;
import dk.nornevo.remote.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Tag implements JsonSerializable
{
    //region Tag Stuff
    public static final int TAG_1001 = 388;

    // Repræsentærer alle
    public static final int TAG_HA_ALL = -42;

    /**
     * Filled by an initializer block in an anonymous subclass, once when the class loads. get on
     * an id with no entry returns 0, the SparseIntArray default.
     */
    public static final SparseIntArray TopTagsResources = new SparseIntArray() {
        {
            put(21, R.drawable.arkaeologi);
            put(44, R.drawable.sevaerdigheder);
            put(88, R.drawable.religion);
            put(89, R.drawable.bebyggelser);
            put(90, R.drawable.erhverv);
            put(91, R.drawable.statistiskedata);
            put(92, R.drawable.referencer);
            put(93, R.drawable.uddannelse);
            put(94, R.drawable.befaestninger);
            put(95, R.drawable.handelsliv);
            put(96, R.drawable.infrastruktur);
            put(99, R.drawable.kunst);
            put(101, R.drawable.personer);
            put(119, R.drawable.begivenheder);
            put(121, R.drawable.natur);
            put(357, R.drawable.dialekt);
            put(TAG_1001, R.drawable.a1001);
        }
    };
    //endregion

    //region Private Members
    private int mId;
    /**
     * COMPARE_TAG_YEAR sorts on this field, latest start first.
     */
    private int mYearStart;
    private int mYearEnd;
    private int mCategory;

    /**
     * COMPARE_TAG_NAME sorts on this field with a primary-strength collator.
     */
    private String mSingName;
    private String mPlurName;
    //endregion

    //region Getters/Setters
    public int getCategory() {
        return mCategory;
    }

    public Tag setCategory(int mCategory) {
        this.mCategory = mCategory;
        return this;
    }

    public int getId() {
        return mId;
    }

    public Tag setId(int mId) {
        this.mId = mId;
        return this;
    }

    public String getPlurName() {
        return mPlurName;
    }

    public Tag setPlurName(String mPlurName) {
        this.mPlurName = mPlurName;
        return this;
    }

    public String getSingName() {
        return mSingName;
    }

    public Tag setSingName(String mSingName) {
        this.mSingName = mSingName;
        return this;
    }

    public int getYearEnd() {
        return mYearEnd;
    }

    public Tag setYearEnd(int mYearEnd) {
        this.mYearEnd = mYearEnd;
        return this;
    }

    public int getYearStart() {
        return mYearStart;
    }

    public Tag setYearStart(int mYearStart) {
        this.mYearStart = mYearStart;
        return this;
    }
    //endregion

    //region Serialization
    @Override
    public JSONObject JsonSerialize() throws JSONException
    {

        JSONObject json = new JSONObject();
        json.put("id", mId);
        json.put("category", mCategory);
        json.put("plurName", mPlurName);
        json.put("singName", mSingName);
        json.put("yearEnd", mYearEnd);
        json.put("yearStart", mYearStart);

        return json;
    }

    @Override
    public Tag JsonDeserialize(JSONObject obj) throws JSONException {

        // Null input leaves every field unchanged, and the same instance is returned either way.
        if (obj != null)
        {
            // Missing numeric keys become 0 and missing names become empty strings, so a sparse
            // object still yields a usable tag.
            mCategory = obj.optInt("category");
            mId = obj.optInt("id");
            mPlurName = obj.optString("plurName");
            mSingName = obj.optString("singName");
            mYearEnd = obj.optInt("yearEnd");
            mYearStart = obj.optInt("yearStart");
        }
        return this;
    }
    //endregion
}
