/*
 * Holds app-wide state in one place: the data model, the API client, the selections screens hand
 * each other through public fields, the map position, and the events screens subscribe to.
 * onCreate adds the fixed source tags and the default OSM map, hooks both tag-change events to
 * recompute the active geos, and calls the data helper's restoreAll last.
 */
package dk.welmera;

import android.app.ActivityManager;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import dk.welmera.Map.HaTileSourceFactory;
import dk.welmera.Map.PinRenderer;
import dk.welmera.Model.Geo;
import dk.welmera.Model.GeoContent;
import dk.welmera.Model.HaData;
import dk.welmera.Model.Tag;
import dk.welmera.Model.TileMap;
import dk.nornevo.event.SdEventHandler;
import dk.nornevo.event.SdEventListener;

import java.util.List;

import org.osmdroid.tileprovider.constants.TileStore;
import org.osmdroid.util.GeoPoint;

/**
 * The app: holds the data, the API, the current selections and the events the screens follow.
 */
public class HaApplication extends Application {

    /**
     * Set in onCreate, so it is null until the application is created.
     */
    private static HaApplication sInstance;

    private HaApi mApi;
    private HaData mData;
    private PinRenderer mPinRenderer;

    public Geo SelectedGeo;
    public GeoContent SelectedGeoContent;
    public TileMap SelectedMap;
    public TileMap SelectedMapInfo;
    public List<String> SelectedGeoYoutube;
    public List<Integer> SelectedGeoPdfs;
    public List<Geo> VisibleGeos;

    /** Where the main map reopens; the map menu copies the map's centre into it. */
    public GeoPoint MapCenter = new GeoPoint(56.0, 10.5);
    public int MapZoom = 7;

    public boolean SplashShown;
    public boolean IsHighMemEnv;
    /**
     * Posts work to the main thread from any thread.
     */
    public Handler MainHandler = new Handler(Looper.getMainLooper());

    /** The OpenStreetMap entry, first in the map list. */
    public TileMap mOsmMap;

    public final SdEventHandler<List<TileMap>> eMapsChanged = new SdEventHandler<List<TileMap>>();
    public final SdEventHandler<List<Tag>> eTagsTopicChanged = new SdEventHandler<List<Tag>>();
    public final SdEventHandler<List<Tag>> eTagsPeriodChanged = new SdEventHandler<List<Tag>>();
    public final SdEventHandler<List<Geo>> eActiveGeosChanged = new SdEventHandler<List<Geo>>();

    public static HaApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // TileStore resolves its cache folders from this context.
        TileStore.setContext(this);

        // A memory class of 64 MB or more counts as high memory; for example, 48 gives false.
        IsHighMemEnv = ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getMemoryClass() >= 64;
        mData = new HaData();
        mApi = new HaApi(this);

        mData.TagsSources.add(new Tag().setId(Tag.TAG_HA_ALL).setSingName(getString(R.string.source_ha)));
        mData.TagsSources.add(new Tag().setId(Tag.TAG_1001).setSingName(getString(R.string.source_1001)));

        mOsmMap = new TileMap()
                .setId(TileMap.OSM_ID)
                .setTitle(getString(R.string.open_street_maps))
                .setTileSource(HaTileSourceFactory.getMapQuestOsm());
        // The OSM map is selected until another one is chosen.
        SelectedMap = mOsmMap;

        // Geos and tags arrive apart, so the active geos follow either tag list too.
        SdEventListener<List<Tag>> tagsChanged = new SdEventListener<List<Tag>>() {
            @Override
            public void trigger(List<Tag> tags) {
                updateActiveGeosAndNotify();
            }
        };
        eTagsTopicChanged.add(tagsChanged);
        eTagsPeriodChanged.add(tagsChanged);

        new AppDataHelper(this).restoreAll();
    }

    public HaApi getApi() {
        return mApi;
    }

    public HaData getData() {
        return mData;
    }

    public PinRenderer getPinRenderer() {
        // Built on first use and reused after that.
        if (mPinRenderer == null) {
            mPinRenderer = new PinRenderer(this, R.layout.pin);
        }
        return mPinRenderer;
    }

    /** Sets the active geos to those carrying any tag that is not disabled, and tells the map. */
    public void updateActiveGeosAndNotify() {
        List<Tag> activeTags;
        // The refills in InflateJsonAsyncTask hold each list's own lock, so these reads take it too.
        synchronized (mData.TagsPeriod) {
            synchronized (mData.TagsTopic) {
                activeTags = mData.getActiveTags();
            }
        }
        synchronized (mData.Geos) {
            // The new list is assigned while the geo lock is held, but handed to listeners only
            // after the lock is released.
            mData.ActiveGeos = mData.Geos.getByTags(activeTags);
        }
        // Fires even when the active geos are unchanged.
        eActiveGeosChanged.trigger(mData.ActiveGeos);
    }

    public void disabledTagsSnapshotTake() {
        // Copies the disabled tags, so a later restore can undo changes made in between.
        mData.TagsDisabledSnapshot.clear();
        mData.TagsDisabledSnapshot.addAll(mData.TagsDisabled);
    }

    public void disabledTagsSnapshotRestore() {
        // Refills the existing set from the snapshot, so anyone holding the set sees the restored
        // tags.
        mData.TagsDisabled.clear();
        mData.TagsDisabled.addAll(mData.TagsDisabledSnapshot);
    }

    /** The maps offered where the main map is centred. */
    public List<TileMap> getRelevantMaps() {
        // Filters the stored maps by the saved map centre, not by the device's location.
        return TileMap.getMapsForLocation(mData.Maps, MapCenter);
    }
}
