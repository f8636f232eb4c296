/*
 * Builds request URLs against one service base and hands them to shared JSON and bitmap fetchers,
 * delivering results through listener callbacks. The bulk lists (tags, geos and maps) go through
 * fetchAndInflate, which fetches, pulls out the root array and inflates it into the application's
 * data according to AppDataHelper.Type. Single-object lookups delegate to per-type
 * JsonFetchInflator instances that share one JSON executor. Bitmaps are served from SdBitmapCache
 * and fetched from the network on a miss, with the URL string acting as the cache key. Network
 * bitmap tasks and geo-content tasks are kept in lists so callers can cancel them in bulk.
 */
package dk.welmera;

import android.graphics.Bitmap;
import android.os.Environment;

import dk.welmera.Model.GeoContent;
import dk.welmera.Model.GeoText;
import dk.welmera.Model.ImageMeta;
import dk.welmera.Model.Institution;
import dk.welmera.Model.Meta;
import dk.welmera.Model.TileMapText;
import dk.welmera.Task.InflateJsonAsyncTask;
import dk.nornevo.cache.SdBitmapCache;
import dk.nornevo.compatibility.AsyncTask;
import dk.nornevo.event.SdEventListener;
import dk.nornevo.event.SdJsonResponseListener;
import dk.nornevo.remote.BitmapFetcher;
import dk.nornevo.remote.JsonFetchInflator;
import dk.nornevo.remote.JsonFetcher;
import dk.nornevo.remote.JsonResponse;
import dk.nornevo.remote.JsonResponseError;
import dk.nornevo.remote.SdSerialPoolExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONArray;

/**
 * Retrieves meta and images for maps, events and texts ({@link JsonFetcher} and {@link BitmapFetcher})
 */
public class HaApi {

    /**
     * Every endpoint path is appended to this base, except in getYoutubeMeta, which builds a full
     * URL of its own. The base is concatenated into format strings such as API_BASE +
     * API_GEO_CONTENT, so it must not contain a percent sign.
     */
    private final static String API_BASE = "http://service.welmera.dk";

    private final static String API_GEOS_CLUSTER = "/geos?z=%d&clustering=true";
    private final static String API_GEOS_ALL = "/geos?source=HA,1001";
    private final static String API_GEOS = "/geos?source=%s";

    private final static String API_TAGCATEGORIES = "/tagcategories";
    private final static String API_TAGS = "/tags?category=%d&parentid=%d";
    private final static String API_TAGS_TOPIC = "/tags?category=0&parentid=0";
    private final static String API_TAGS_PERIOD = "/tags?category=1";

    private final static String API_MAPS_RELEVANT = "/relevantmaps?center=%f,%f&span=%f,%f&z=%d";
    private final static String API_MAPS = "/maps";
    private final static String API_MAP_PREVIEW = "/mapicon/%d?width=%d&height=%d";
    private final static String API_IMAGE = "/image/%d?width=%d&height=%d";
    private final static String API_IMAGE_META = "/imagemeta/%d";
    private final static String API_PDF_META = "/pdfmeta/%d";
    private final static String API_YOUTUBE = "http://www.youtube.com/oembed?url=http%253A%252F%252Fwww.youtube.com%252Fwatch%253Fv%253";
    private final static String API_YOUTUBE_END = "&format=json";
    private final static String API_GEO_TEXT = "/geotext/%d/%d";
    private final static String API_GEO_CONTENT = "/geocontent/%d";
    private final static String API_TEXT = "/text/%d";

    private final static String API_INSTITUTIONS = "/institutions?type=%d";

    // -------------------------------------------------------------------------------------------

    private final static JsonFetcher sJsonFetcher = new JsonFetcher();
    /**
     * Both fetchers are static, so every HaApi instance shares them; fetchAndInflate also reads
     * the root node name from the JSON fetcher.
     */
    private final static BitmapFetcher sBitmapFetcher = new BitmapFetcher();

    private HaApplication mApp;
    /**
     * Bitmap downloads run on an executor separate from the one used for JSON requests and
     * inflation.
     */
    private Executor mBitmapExecutor = new SdSerialPoolExecutor(4);
    /**
     * Must stay declared above the inflator fields. Field initializers run in textual order, so a
     * later declaration would hand them null.
     */
    private Executor mJsonExecutor = new SdSerialPoolExecutor(4);

    private final SdBitmapCache mBitmapCache;

    /**
     * Holds every network bitmap task started by getBitmap. Entries leave only through
     * clearBitmapQueue, so the list grows until that method is called.
     */
    private List<AsyncTask<Void, Void, Bitmap>> mBitmapQueue = new ArrayList<>();
    /**
     * Only getGeoContent adds to this list; tasks from the other JSON lookups are not tracked and
     * cannot be cancelled through this class.
     */
    private List<AsyncTask<String, Void, JsonResponse>> mGeoContentQueue = new ArrayList<>();

    /**
     * There is one inflator per result type, and all of them share sJsonFetcher and mJsonExecutor.
     * Their requests and fetchAndInflate's inflation tasks therefore compete for the same
     * executor.
     */
    private JsonFetchInflator<GeoContent> mGeoContentFetchInflator = new JsonFetchInflator<>(sJsonFetcher, 1000, mJsonExecutor);
    private JsonFetchInflator<GeoText> mGeoTextFetchInflator = new JsonFetchInflator<>(sJsonFetcher, 10, mJsonExecutor);
    private JsonFetchInflator<ImageMeta> mImageMetaFetchInflator = new JsonFetchInflator<>(sJsonFetcher, 10, mJsonExecutor);
    private JsonFetchInflator<Meta> mPdfMetaFetchInflator = new JsonFetchInflator<>(sJsonFetcher, 10, mJsonExecutor);
    private JsonFetchInflator<Meta> mYoutubeMetaFetchInflator = new JsonFetchInflator<>(sJsonFetcher, 10, mJsonExecutor);
    private JsonFetchInflator<TileMapText> mMapTextFetchInflator = new JsonFetchInflator<>(sJsonFetcher, 10, mJsonExecutor);
    private JsonFetchInflator<Institution> mInstitutionsInflator = new JsonFetchInflator<>(sJsonFetcher, 0, mJsonExecutor);

    public HaApi(HaApplication app)  {

        mApp = app;

        // Yields 6 * 1024 * 1024 = 6,291,456 when IsHighMemEnv is set and 0 otherwise. The value
        // goes to the cache unchanged, together with 10L * 1024 * 1024 = 10,485,760.
        int threshold = mApp.IsHighMemEnv ? 6 * 1024 * 1024 : 0;

        boolean haveExtStorage = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

        // Uses the same directory choice as AppDataHelper, so the bitmap cache and the HaData
        // store share one root directory.
        String cachePath = haveExtStorage
                ? mApp.getExternalCacheDir().getPath()
                : mApp.getCacheDir().getPath();

        mBitmapCache = new SdBitmapCache(1, threshold, 10L * 1024 * 1024, cachePath);

    }

    public SdBitmapCache getCache() {
        return mBitmapCache;
    }

    /**
     * cancel(true) allows an in-flight download to be interrupted. The list is emptied afterwards
     * so cancelled tasks are not held or cancelled again.
     */
    public void clearBitmapQueue() {
        for (AsyncTask<Void, Void, Bitmap> task : mBitmapQueue) {
            if (task != null)
                task.cancel(true);
        }
        mBitmapQueue.clear();
    }

    /**
     * Uses the same cancel-then-clear pattern as clearBitmapQueue, applied to the tasks recorded
     * by getGeoContent.
     */
    public void clearGeoContentQueue() {
        for (AsyncTask<String, Void, JsonResponse> task : mGeoContentQueue) {
            if (task != null)
                task.cancel(true);
        }
        mGeoContentQueue.clear();
    }

    /**
     * On a response error, failed receives that error. On success, the array under the fetcher's
     * root node is inflated for type and completed receives the inflation result.
     */
    private void fetchAndInflate(final SdJsonResponseListener<Boolean> responseListener, String uri, final AppDataHelper.Type type) {
        sJsonFetcher.FetchAsync(API_BASE + uri, new SdEventListener<JsonResponse>() {
            @Override
            public void trigger(JsonResponse response) {
                if (response.hasError()) {
                    responseListener.failed(response.getError());
                } else {
                    JSONArray json = response.getJson().optJSONArray(sJsonFetcher.getRootNode());
                    // optJSONArray gives null when the root node is missing or is not an array.
                    // That case is reported as a NO_DATA failure instead of inflating nothing.
                    if (json != null)
                        new InflateJsonAsyncTask(type, new SdEventListener<Boolean>() {
                            @Override
                            public void trigger(Boolean event) {
                                // completed runs only after inflation has finished, which is why
                                // AppDataHelper can read the shared lists as soon as it is called.
                                responseListener.completed(event);
                            }
                        }).executeOnExecutor(mJsonExecutor, json);
                    else
                        responseListener.failed(new JsonResponseError().setErrorCode(JsonResponseError.ERROR_CODE.NO_DATA).setReason("No data."));
                }
            }
        });
    }

    /** Gets the top tags for the topic category
     * @param responseListener the SdJsonResponseListener<Boolean> callback interface
     */
    public void getTagsTopic(SdJsonResponseListener<Boolean> responseListener) {
        fetchAndInflate(responseListener, API_TAGS_TOPIC, AppDataHelper.Type.TAGS_TOPIC);
    }

    /** Gets the tags for the period category
     * @param responseListener the SdJsonResponseListener<Boolean> callback interface
     */
    public void getTagsPeriod(SdJsonResponseListener<Boolean> responseListener) {
        fetchAndInflate(responseListener, API_TAGS_PERIOD, AppDataHelper.Type.TAGS_PERIOD);
    }

    /** Gets all geos
     * @param responseListener the SdJsonResponseListener<Boolean> callback interface
     */
    public void getGeos(SdJsonResponseListener<Boolean> responseListener) {
        fetchAndInflate(responseListener, API_GEOS_ALL, AppDataHelper.Type.GEOS);
    }

    /**
     * Gets all maps
     * @param responseListener the SdJsonResponseListener<Boolean> callback interface
     */
    public void getMaps(SdJsonResponseListener<Boolean> responseListener) {
        fetchAndInflate(responseListener, API_MAPS, AppDataHelper.Type.MAPS);
    }

    /** Gets the preview for the specified mapId. Will attempt to retrieve from caches, otherwise from network.
     * Default size is used.
     * @param listener the SdEventListener<Bitmap> trigger method
     * @param mapId the ha_mapid
     */
    public void getMapPreview(SdEventListener<Bitmap> listener, int mapId) {
        // Defaults to 580 by 120. For example, mapId 7 gives the path
        // /mapicon/7?width=580&height=120 appended to the base.
        getMapPreview(listener, mapId, 580, 120);
    }

    /** Gets the preview for the specified mapId. Will attempt to retrieve from caches, otherwise from network.
     * @param listener the SdEventListener<Bitmap> trigger method
     * @param mapId the ha_mapid
     * @param width desired width
     * @param height desired height
     */
    public void getMapPreview(SdEventListener<Bitmap> listener, int mapId, int width, int height) {
        // The formatted URL is both the request address and the cache key, so each distinct size
        // is cached separately.
        final String url = API_BASE + String.format(API_MAP_PREVIEW, mapId, width, height);
        getBitmap(url, listener);
    }

    /**
     * Gets the preview image for the specified imageId. Will attempt to retrieve from caches, otherwise from network.
     * @param listener the SdEventListener<Bitmap> trigger method
     * @param id ha_imageid
     * @param width desired with
     * @param height desired height
     */
    public void getImage(SdEventListener<Bitmap> listener, int id, int width, int height) {
        final String url = API_BASE + String.format(API_IMAGE, id, width, height);
        getBitmap(url, listener);
    }

    /**
     * Gets the preview image for the specified imageId. Will only attempt to retrieve from in-mem cache.
     * @param id ha_imageid
     * @param width desired with
     * @param height desired height
     */
    public Bitmap getMemImage(int id, int width, int height) {
        // Must build the URL exactly as getImage does, because the URL string is the cache key.
        // Any difference in id or size misses the cache and returns whatever getMemory gives for
        // an unknown key.
        final String url = API_BASE + String.format(API_IMAGE, id, width, height);
        return mBitmapCache.getMemory(url);
    }

    /**
     * Asks the cache first and passes any hit straight to listener. On a miss, it starts a network
     * fetch on mBitmapExecutor. A fetched bitmap is written to the disk cache before listener
     * runs, and a null fetch result never reaches the listener.
     */
    public void getBitmap(final String url, final SdEventListener<Bitmap> listener) {
        mBitmapCache.get(url, new SdEventListener<Bitmap>() {
            @Override
            public void trigger(Bitmap event) {
                if (event != null) {
                    listener.trigger(event);
                } else {
                    AsyncTask<Void, Void, Bitmap> task = sBitmapFetcher.FetchAsync(url, mBitmapExecutor, new SdEventListener<Bitmap>() {
                        @Override
                        public void trigger(Bitmap event) {
                            if (event != null) {
                                mBitmapCache.putDisk(url, event);
                                listener.trigger(event);
                            }
                        }
                    });
                    // Only network tasks are recorded, so clearBitmapQueue can cancel downloads
                    // but never a cache lookup.
                    mBitmapQueue.add(task);
                }
            }
        });
    }

    /**
     * Gets the preview for the specified mapId. Will only retrieve from in-mem cache.
     * @param mapId the ha_mapid
     * @param width desired with
     * @param height desired height
     */
    public Bitmap getMemPreview(int mapId, int width, int height) {
        // Mirrors getMapPreview's URL. To find a preview fetched by the two-argument
        // getMapPreview, callers must pass 580 and 120.
        final String url = API_BASE + String.format(API_MAP_PREVIEW, mapId, width, height);
        return mBitmapCache.getMemory(url);
    }

    /**
     * Gets geo content for the specified geoId.
     * @param id geoId
     * @param responseListener the SdJsonResponseListener<GeoContent> callback interface
     */
    public AsyncTask<String, Void, JsonResponse> getGeoContent(int id, final SdJsonResponseListener<GeoContent> responseListener) {
        // The id is formatted into API_BASE + API_GEO_CONTENT; for example, id 42 gives
        // /geocontent/42 on the base. A null task is returned to the caller but not queued, so
        // clearGeoContentQueue never sees it.
        AsyncTask<String, Void, JsonResponse> task = mGeoContentFetchInflator.get(String.format(API_BASE + API_GEO_CONTENT, id), responseListener, GeoContent.class);
        if (task != null)
            mGeoContentQueue.add(task);
        return task;
    }

    /**
     * Get geo text for an event.
     * @param id geoId
     * @param order item order
     * @param responseListener JSON response callback listener
     * @return the async task instance
     */
    public AsyncTask<String, Void, JsonResponse> getGeoText(int id, int order, final SdJsonResponseListener<GeoText> responseListener) {
        // Both values go into the path; for example, id 5 and order 2 give /geotext/5/2. The
        // returned task is not tracked for bulk cancellation.
        return mGeoTextFetchInflator.get(String.format(API_BASE + API_GEO_TEXT, id, order), responseListener, GeoText.class);
    }

    /**
     * Gets image meta data for the specified imageId.
     * @param id ha_imageid
     * @param responseListener SdJsonResponseListener<ImageMeta> callback interface
     */
    public AsyncTask<String, Void, JsonResponse> getImageMeta(int id, final SdJsonResponseListener<ImageMeta> responseListener) {
        return mImageMetaFetchInflator.get(String.format(API_BASE + API_IMAGE_META, id), responseListener, ImageMeta.class);
    }

    /** Gets pdf meta data for the specified id.
     * @param id pdf id
     * @param responseListener the SdJsonResponseListener<Meta> callback interface
     */
    public AsyncTask<String, Void, JsonResponse> getPdfMeta(int id, final SdJsonResponseListener<Meta> responseListener) {
        return mPdfMetaFetchInflator.get(String.format(API_BASE + API_PDF_META, id), responseListener, Meta.class);
    }

    /** Gets youtube video meta data for the video with the specified id.
     * @param id the video id
     * @param responseListener the SdJsonResponseListener<Meta> callback interface
     */
    public AsyncTask<String, Void, JsonResponse> getYoutubeMeta(String id, final SdJsonResponseListener<Meta> responseListener) {
        // The video id is appended as given after the escaped watch URL, and the request goes to
        // the YouTube oEmbed endpoint rather than to API_BASE.
        String embedURL = "http://www.youtube.com/oembed?url=http%3A//www.youtube.com/watch%3Fv%3D" + id + API_YOUTUBE_END;
        System.out.println(embedURL);
        return mYoutubeMetaFetchInflator.get(embedURL, responseListener, Meta.class);
    }


    /** Gets text for a map text
     * @param textId ha_textid
     * @param responseListener the SdJsonResponseListener<TileMapText> callback interface
     */
    public AsyncTask<String, Void, JsonResponse> getMapText(int textId, final SdJsonResponseListener<TileMapText> responseListener) {
        return mMapTextFetchInflator.get(String.format(API_BASE + API_TEXT, textId), responseListener, TileMapText.class);
    }

    /** Gets institutions from server
     * @param id institution type
     * @param responseListener the SdJsonResponseListener<List<Institution>> callback interface
     */
    public AsyncTask<String, Void, JsonResponse> getInstitutions(int id, final SdJsonResponseListener<List<Institution>> responseListener) {
        // Uses getList rather than get, so the listener receives a List of Institution. The id
        // fills the type query parameter.
        return mInstitutionsInflator.getList(String.format(API_BASE + API_INSTITUTIONS, id), responseListener, Institution.class );
    }

}
