/*
 * A map pin for osmdroid: an OverlayItem that also carries a numeric id and the ids of the tags it
 * belongs to. Other code fills in its public fields for layout and sorting. Marker drawables are
 * not stored; the application's pin renderer builds a new one on each call. JsonSerialize and
 * JsonDeserialize convert a pin to and from a JSON object with id, title, lat, lng and tagids
 * keys.
 */
package dk.welmera.Model;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import dk.welmera.HaApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.OverlayItem;

public class Geo extends OverlayItem
{
    //region Private Members
    private Integer mId;
    /**
     * The constructor puts an empty list here in place of null, but setTagids stores whatever it
     * is given. GeoList iterates this list when it indexes the pin.
     */
    private List<Integer> mTagids;
    //endregion

    //region Public Members
    public static final int CLUSTER_ID = -1;

    public Point MapPixels;
    public Rect MarkerBounds;

    /**
     * Distance from the last known location, which GeoList.sortByDistance fills in using
     * GeoPoint.distanceTo. COMPARE_GEO_DISTANCE sorts by this value.
     */
    public int LastKnownDistance;
    public int ThumbId;
    public boolean Updated;
    //endregion

    //region Constructors
    public Geo(int id, String name, GeoPoint point)
    {
        this(id, name, point, null);
    }

    public Geo(int id, String name, GeoPoint point, List<Integer> tagids)
    {
        super(name, "", point);
        mId = id;
        // Null becomes an empty list, so code that iterates the tag ids needs no null check on a
        // freshly built pin.
        mTagids = tagids != null ? tagids : new ArrayList<Integer>();
    }
    //endregion

    //region Getters/Setters
    public Integer getId()
    {
        return mId;
    }

    public Geo setId(Integer id)
    {
        mId = id;
        return this;
    }

    public List<Integer> getTagids()
    {
        return mTagids;
    }

    public Geo setTagids(List<Integer> tagids)
    {
        mTagids = tagids;
        return this;
    }
    //endregion

    //region Overrides of OverlayItem
    @Override
    public Drawable getMarker(int stateBitset)
    {
        // Each call renders a new drawable and then applies the requested state bits to it through
        // OverlayItem.setState.
        Drawable marker = HaApplication.getInstance().getPinRenderer().render(this);
        setState(marker, stateBitset);
        return marker;
    }

    @Override
    public Drawable getDrawable()
    {
        return HaApplication.getInstance().getPinRenderer().render(this);
    }
    //endregion

    //region Serialization
    public JSONObject JsonSerialize() throws JSONException
    {
        JSONObject geoObj = new JSONObject();
        geoObj.put("id", mId);
        geoObj.put("title", mTitle);
        // The point stores microdegrees, so dividing by 1E6 gives decimal degrees: 55676098
        // becomes 55.676098.
        geoObj.put("lat", mGeoPoint.getLatitudeE6() / 1E6);
        geoObj.put("lng", mGeoPoint.getLongitudeE6() / 1E6);
        geoObj.put("tagids", new JSONArray(mTagids));
        return geoObj;
    }

    public static Geo JsonDeserialize(final JSONObject geoObj) throws JSONException
    {
        Geo geo = null;
        if (geoObj != null)
        {
            // A missing id reads as 0, and a missing lat or lng reads as NaN through optDouble, so
            // a partial object still produces a pin.
            Integer geoId = geoObj.optInt("id");
            String title = geoObj.optString("title");
            GeoPoint point = new GeoPoint(geoObj.optDouble("lat"), geoObj.optDouble("lng"));
            JSONArray idlist = geoObj.optJSONArray("tagids");
            List<Integer> tagids = new ArrayList<>();
            if (idlist != null)
            {
                for (int i = 0; i < idlist.length(); ++i)
                {
                    // getInt throws JSONException on an entry that cannot be read as an integer,
                    // which aborts the whole deserialization.
                    tagids.add(idlist.getInt(i));
                }
            }
            geo = new Geo(geoId, title, point, tagids);
        }
        // Null input gives null rather than an empty pin.
        return geo;
    }
    //endregion

}
