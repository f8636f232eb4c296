/*
 * Detail content for one pin: title, intro, license, position, id lists for images, PDFs and
 * texts, and a list of links. JsonDeserialize fills all of these from a JSON object by overwriting
 * this instance and then returns it, so a call can follow construction directly. The getters
 * return the stored lists themselves, so callers share them with this object.
 */
package dk.welmera.Model;

import dk.nornevo.remote.JsonSerializable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;

public class GeoContent implements JsonSerializable {

    private String mIntro;
    private String mTitle;
    private String mLicense;
    /**
     * Holds the ordering value of each entry in the texts array, not the text itself.
     */
    private List<Integer> mTexts;
    private List<Integer> mImageids;
    /**
     * Filled only from exts entries whose source is 0.
     */
    private List<String> mYoutubeLinks;
    private List<Integer> mPdfids;

    private int mId;
    /**
     * Set only by JsonDeserialize; no setter exists.
     */
    private GeoPoint mPoint;


    public List<String> getYoutubeLinks() {
        return mYoutubeLinks;
    }

    public void setYoutubeLinks(List<String> mYoutubeLinks) {
        this.mYoutubeLinks = mYoutubeLinks;
    }

    public List<Integer> getPdfids() {
        return mPdfids;
    }

    public void setPdfids(List<Integer> mPdfids) {
        this.mPdfids = mPdfids;
    }

    public GeoPoint getPoint() {
        return mPoint;
    }

    public int getId() {
        return mId;
    }

    public GeoContent setId(int id) {
        this.mId = id;
        return this;
    }

    public String getTitle() {
        return mTitle;
    }

    public GeoContent setTitle(String title) {
        this.mTitle = title;
        return this;
    }

    public List<Integer> getImageids() {
        return mImageids;
    }

    public GeoContent setImageids(List<Integer> imageids) {
        this.mImageids = imageids;
        return this;
    }

    public String getIntro() {
        return mIntro;
    }

    public GeoContent setIntro(String intro) {
        this.mIntro = intro;
        return this;
    }

    public String getLicense() {
        return mLicense;
    }

    public GeoContent setLicense(String license) {
        this.mLicense = license;
        return this;
    }

    public List<Integer> getTexts() {
        return mTexts;
    }

    public GeoContent setTexts(List<Integer> texts) {
        this.mTexts = texts;
        return this;
    }

    @Override
    public JSONObject JsonSerialize() throws JSONException {
        return null;
    }

    @Override
    public GeoContent JsonDeserialize(JSONObject obj) throws JSONException {
        if (obj != null) {
            System.out.println("- " + obj);
            this.mId = obj.optInt("id");
            // The non-greedy pattern matches each tag on its own, so "<p>Hi</p>" becomes "\nHi\n"
            // instead of the whole string collapsing into one match.
            this.mIntro = obj.optString("intro").replaceAll("\\<.*?\\>", "\n"); // The text for a geo contains html
            this.mTitle = obj.optString("title");
            this.mLicense = obj.optString("license");
            // A missing lat or lng becomes NaN.
            this.mPoint = new GeoPoint(obj.optDouble("lat"),obj.optDouble("lng"));
            JSONArray imgStrArray = obj.optJSONArray("imageids");
            // Each list is replaced before it is filled. Values from an earlier call do not carry
            // over, and an absent array leaves an empty list instead of null.
            mImageids = new ArrayList<>();
            if (imgStrArray != null) {
                for (int i = 0; i < imgStrArray.length(); ++i) {
                    // A non-integer entry throws here and leaves the object half updated: the
                    // fields read before this point are already overwritten.
                    mImageids.add(imgStrArray.getInt(i));
                }
            }
            JSONArray pdfidStrArray = obj.optJSONArray("pdfids");
            mPdfids = new ArrayList<>();
            if (pdfidStrArray != null) {
                for (int i = 0; i < pdfidStrArray.length(); ++i) {
                    mPdfids.add(pdfidStrArray.getInt(i));
                }
            }
            JSONArray textArray = obj.optJSONArray("texts");
            mTexts = new ArrayList<>();
            if (textArray != null) {
                for (int i = 0; i < textArray.length(); ++i) {
                    JSONObject textobj = textArray.optJSONObject(i);
                    // Entries that are not objects are skipped, and a missing ordering is added as
                    // 0.
                    if (textobj != null) {
                        mTexts.add(textobj.optInt("ordering"));
                    }
                }
            }
            mYoutubeLinks = new ArrayList<>();
            JSONArray ytArray = obj.optJSONArray("exts");
            if (ytArray != null) {
                for (int i = 0; i < ytArray.length(); ++i) {
                    // Unlike the texts loop, getJSONObject throws when an entry is not an object.
                    JSONObject ytobj = ytArray.getJSONObject(i);
                    if (ytobj.has("source") && ytobj.has("link")) {
                        int source = ytobj.getInt("source");
                        String link = ytobj.getString("link");
                        // Entries with any other source value are dropped.
                        if (source == 0)
                            mYoutubeLinks.add(link);
                    }
                }
            }
        }
        return this;
    }
}
