package dk.nornevo.remote;

import android.util.SparseArray;

import dk.nornevo.compatibility.AsyncTask;
import dk.nornevo.event.SdEventListener;
import dk.nornevo.event.SdJsonResponseListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JsonFetchInflator util accepts any object that implements the {@link dk.nornevo.remote.JsonSerializable}
 * interface. If a {@link #get(java.lang.String, dk.nornevo.event.SdJsonResponseListener, Class)}
 * or the {@link #getList(java.lang.String, dk.nornevo.event.SdJsonResponseListener, Class)} is
 * called any JSON response is enriched / indexed with an instance of the serializable object.
 *
 * JsonFetchInflator uses an {@link dk.nornevo.remote.JsonFetcher}
 *
 * @param <T> Any serializable object.
 */
public class JsonFetchInflator<T extends JsonSerializable> {
    /**
     * Cache keys are URL hash codes; only single-object get() results are cached, never lists.
     */
    private final JsonFetcher mJsonFetcher;
    private final SparseArray<T> mCache = new SparseArray<T>();
    private final int mCacheSize;
    private final Executor mExecutor;

    /**
     * Construct a JsonFetchInflator object that uses another object of the *JsonFetcher* class.
     * @param jsonFetcher An JsonFetcher instance that will be used to parse collect and parse the JSON strings.
     * @param cacheSize in the case that only one object is "get" the fetched items are stored in a sparse array limited by *cacheSize*.
     * @param executor in Java A-Sync tasks can be run in parallel or serial.
     */
    public JsonFetchInflator(JsonFetcher jsonFetcher, int cacheSize, Executor executor) {
        mJsonFetcher = jsonFetcher;
        mCacheSize = cacheSize;
        mExecutor = executor;
    }

    public JsonFetchInflator(JsonFetcher jsonFetcher) {
        // Defaults to a cache of 10 objects and the fetcher's shared serial executor.
        this(jsonFetcher, 10, JsonFetcher.getDefaultExecutor());
    }

    /**
     * Fetch an JSON Node and deserialize it from *JSONObject* to an object of type T.
     * @param jsonUrl The URL where the JSON string is returned
     * @param responseListener An SD event listener that is triggered with either an error (failed()) or with the new object (This could also be null)
     * @param responseClass The actual class that we want to inflate.
     * @return An AsyncTask that was spawned to run this operation.
     */
    public AsyncTask<String, Void, JsonResponse> get(final String jsonUrl, final SdJsonResponseListener<T> responseListener, final Class<T> responseClass) {
        AsyncTask<String, Void, JsonResponse> asyncTask = null;

        // On a cache hit the listener is called at once on the calling thread, and get() returns
        // null because no task was started.
        T item = mCache.get(jsonUrl.hashCode());
        if (item != null) {
            responseListener.completed(item);
        } else {
            asyncTask = mJsonFetcher.FetchAsync(jsonUrl, mExecutor, new SdEventListener<JsonResponse>() {
                @Override
                public void trigger(JsonResponse eventData) {
                    if (eventData.hasError())
                        responseListener.failed(eventData.getError());
                    else {
                        // Needs a public no-argument constructor; otherwise create() returns null
                        // and the listener receives null.
                        T item = create(responseClass);
                        if (item != null) {
                            try {
                                // The fetcher wraps every body under its root node, so the payload
                                // is read back from that key.
                                JSONObject o = eventData.getJson().optJSONObject(mJsonFetcher.getRootNode());
                                // The item is cached only when the root is an object and
                                // deserializing succeeds. Without an object the listener gets the
                                // item as constructed; a JSONException reaches failed().
                                if (o != null) {
                                    item.JsonDeserialize(o);
                                    addToCache(jsonUrl.hashCode(), item);
                                }
                            } catch (JSONException e) {
                                responseListener.failed(parsingError(e.getMessage()));
                                return;
                            }
                        }

                        responseListener.completed(item);
                    }
                }
            });
        }

        return asyncTask;
    }

    /**
     * Fetch an JSON Node and deserialize it from *JSONArray* to a List of type T.
     * @param jsonUrl The URL where the JSON string is returned
     * @param responseListener An SD event listener that is triggered with either an error (failed()) or with the new list
     * @param responseClass The actual class that we want to inflate.
     * @return An AsyncTask that was spawned to run this operation.
     */
    public AsyncTask<String, Void, JsonResponse> getList(String jsonUrl, final SdJsonResponseListener<List<T>> responseListener, final Class<T> responseClass) {
        // Results are never cached here, so each call fetches again.
        return mJsonFetcher.FetchAsync(jsonUrl, mExecutor, new SdEventListener<JsonResponse>() {

            @Override
            public void trigger(JsonResponse eventData) {
                if (eventData.hasError())
                    responseListener.failed(eventData.getError());
                else {
                    List<T> items = new ArrayList<T>();
                    try {
                        // A root that is an object rather than an array yields an empty list, not
                        // an error.
                        JSONArray a = eventData.getJson().optJSONArray(mJsonFetcher.getRootNode());
                        if (a != null) {
                            for (int i = 0; i < a.length(); i++) {
                                T item = create(responseClass);
                                if (item == null) {
                                    responseListener.failed(parsingError("Cannot create " + responseClass.getName()));
                                    return;
                                }
                                // A non-object entry is passed to JsonDeserialize as null. A
                                // JSONException ends the loop and reaches failed().
                                item.JsonDeserialize(a.optJSONObject(i));
                                items.add(item);
                            }
                        }
                    } catch (JSONException e) {
                        responseListener.failed(parsingError(e.getMessage()));
                        return;
                    }

                    responseListener.completed(items);
                }
            }
        });
    }

    /**
     * Hide some of the ugly part from Java about having to create an object via Reflection
     * @param clazz The class that should be instantiated
     * @return null pointer means a exception if that item should always be not-null
     */
    private T create(Class<T> clazz) {
        // Returns null if the class is abstract, an interface, or has no accessible no-argument
        // constructor.
        T item = null;
        try {
            item = clazz.newInstance();
        } catch (InstantiationException e) {
            // Nop
        } catch (IllegalAccessException e) {
            // Nop
        }
        return item;
    }

    private JsonResponseError parsingError(String reason) {
        return new JsonResponseError().setErrorCode(JsonResponseError.ERROR_CODE.PARSING_EXCEPTION).setReason(reason);
    }

    /**
     * Add or replace element to the simple cache.
     * @param urlHash the hash code of the string of the URL. Used as an index to replace old content (from new fetches)
     * @param t The actual inflated & enriched object
     */
    private void addToCache(int urlHash, T t) {
        // Evicts only once size exceeds the limit, so up to cacheSize + 1 entries are held (11
        // with the default 10). SparseArray keeps keys sorted, so keyAt(0) removes the lowest URL
        // hash, not the oldest entry.
        if (mCache.size() > mCacheSize)
            mCache.remove(mCache.keyAt(0));

        mCache.put(urlHash, t);
    }
}
