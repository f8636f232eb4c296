/*
 * Keeps four data sets (maps, geos, topic tags and period tags) in the application's shared data.
 * It restores them from a JSON store in the cache directory and refreshes them from the server.
 * restoreAll reads the stored JSON once: each set found there is inflated, announced through its
 * change event and then re-fetched, while a missing set is fetched directly. Every completed fetch
 * announces the new data and then writes that set back to the store on a serial executor. A failed
 * fetch leaves whatever is already loaded untouched.
 */
package dk.welmera;

import android.os.Environment;

import dk.welmera.Model.Comparators;
import dk.welmera.Task.GetJsonPrefsAsyncTask;
import dk.welmera.Task.InflateJsonAsyncTask;
import dk.welmera.Task.PersistJsonPrefsAsyncTask;
import dk.nornevo.cache.LocalJsonStore;
import dk.nornevo.compatibility.AsyncTask;
import dk.nornevo.event.SdEventListener;
import dk.nornevo.event.SdJsonResponseListener;
import dk.nornevo.remote.JsonResponseError;

import java.io.File;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Helps fetch, persist and restore required data. All the high latency fetchers
 * should be put here.
 */
public class AppDataHelper {

    /**
     * Supplies the API, the shared data lists, the change events and the cache directories used
     * throughout this class.
     */
    private HaApplication mApp;
    /**
     * Rooted at the HaData cache subdirectory and shared by every persist and restore task started
     * here.
     */
    private LocalJsonStore mJsonStore;

    /**
     * Avail types for persist and restore operations
     */
    public enum Type {
        /**
         * Constant names double as keys of the persisted JSON object, because restoreAll reads
         * json.optJSONArray(Type.X.name()). Renaming a constant makes its stored data unreachable
         * and forces a network fetch on the next restore.
         */
        GEOS,
        MAPS,
        TAGS_TOPIC,
        TAGS_PERIOD
    }

    public AppDataHelper(HaApplication app) {
        mApp = app;

        // The external cache is used only when the storage state equals MEDIA_MOUNTED; in any
        // other state the internal cache directory is used.
        boolean haveExtStorage = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

        String cachePath = haveExtStorage
                ? mApp.getExternalCacheDir().getPath()
                : mApp.getCacheDir().getPath();

        // Persisted data lives one level below the chosen cache directory, in <cache>/HaData.
        String dataPath = cachePath + "/HaData";

        mJsonStore = new LocalJsonStore(new File(dataPath));
    }

    /**
     * Fetches top tags for the topic categories
     */
    public void fetchTagsTopic() {
        // The API inflates the response into the shared TagsTopic list before completed runs, so
        // the event below carries the fresh list.
        mApp.getApi().getTagsTopic(new SdJsonResponseListener<Boolean>() {
            @Override
            public void failed(JsonResponseError error) {
                // keep local if there is error...
            }

            @Override
            public void completed(Boolean event) {
                mApp.eTagsTopicChanged.trigger(mApp.getData().TagsTopic);
                // persist is reached only from completed callbacks, so the store is written only
                // with data the server delivered and inflated without error.
                persist(Type.TAGS_TOPIC);
            }
        });
    }

    /**
     * Fetches top tags for the period categories
     */
    public void fetchTagsPeriod() {
        mApp.getApi().getTagsPeriod(new SdJsonResponseListener<Boolean>() {
            @Override
            public void failed(JsonResponseError error) {
                // keep local if there is error...
            }

            @Override
            public void completed(Boolean event) {
                mApp.eTagsPeriodChanged.trigger(mApp.getData().TagsPeriod);
                persist(Type.TAGS_PERIOD);
            }
        });
    }

    /**
     * Fetches valid geos for all events
     */
    public void fetchGeos() {
        mApp.getApi().getGeos(new SdJsonResponseListener<Boolean>() {
            @Override
            public void failed(JsonResponseError error) {
                // keep local if there is error...
            }

            @Override
            public void completed(Boolean event) {
                // Unlike the tag and map fetches, geos are announced through the application's
                // updateActiveGeosAndNotify rather than a direct event trigger.
                mApp.updateActiveGeosAndNotify();
                persist(Type.GEOS);
            }
        });
    }

    /**
     * Fetches available maps
     */
    public void fetchMaps() {
        mApp.getApi().getMaps(new SdJsonResponseListener<Boolean>() {
            @Override
            public void failed(JsonResponseError error) {
                // keep local if there is error...
            }

            // Sorts the fetched maps by year first and then inserts mOsmMap at index 0. Reversing
            // the two steps would let the sort move that entry out of first place. The list is
            // announced and persisted only after both steps.
            @Override
            public void completed(Boolean event) {
                // sort selected maps
                Collections.sort(mApp.getData().Maps, Comparators.COMPARE_MAP_YEAR);
                // add osm
                mApp.getData().Maps.add(0, mApp.mOsmMap);
                // notify
                mApp.eMapsChanged.trigger(mApp.getData().Maps);
                // persist
                persist(Type.MAPS);
            }
        });
    }

    /**
     * Writes the current data for type to the store, and the listener ignores the result.
     * SERIAL_EXECUTOR runs persist tasks one after another, so writes from fetches that complete
     * close together do not overlap.
     */
    private void persist(Type type) {
        new PersistJsonPrefsAsyncTask(mJsonStore, new SdEventListener<Boolean>() {
            @Override
            public void trigger(Boolean event) {
                // empty
            }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, type);
    }

    /**
     * Reads all four types from the store, then for each type either restores and then refreshes
     * it, or fetches it outright. Either way, every type ends with a network fetch attempt.
     */
    public void restoreAll() {

        new GetJsonPrefsAsyncTask(mJsonStore, new SdEventListener<JSONObject>() {
            @Override
            public void trigger(JSONObject json) {
                // optJSONArray yields null when a key is absent or holds something other than an
                // array, and that null is what routes a type to a direct fetch.
                JSONArray maps = json.optJSONArray(Type.MAPS.name());
                JSONArray geos = json.optJSONArray(Type.GEOS.name());
                JSONArray tagsTopic = json.optJSONArray(Type.TAGS_TOPIC.name());
                JSONArray tagsPeriod = json.optJSONArray(Type.TAGS_PERIOD.name());

                if (maps != null) {
                    restoreMaps(maps);
                } else {
                    fetchMaps();
                }

                if (geos != null) {
                    restoreGeos(geos);
                } else {
                    fetchGeos();
                }

                if (tagsTopic != null) {
                    restoreTagsTopic(tagsTopic);
                } else {
                    fetchTagsTopic();
                }

                if (tagsPeriod != null) {
                    restoreTagsPeriod(tagsPeriod);
                } else {
                    fetchTagsPeriod();
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Type.GEOS, Type.MAPS, Type.TAGS_PERIOD, Type.TAGS_TOPIC);

    }

    private void restoreTagsTopic(JSONArray tags) {
        // restoreAll passes only non-null arrays; this check keeps a null from starting an inflate
        // task if the method is called some other way.
        if (tags != null) {
            new InflateJsonAsyncTask(Type.TAGS_TOPIC, new SdEventListener<Boolean>() {
                @Override
                public void trigger(Boolean event) {
                    // Announces the restored list first so listeners have data while the network
                    // fetch runs; if the fetch completes, the list is announced again and
                    // persisted.
                    mApp.eTagsTopicChanged.trigger(mApp.getData().TagsTopic);
                    // fetch new
                    fetchTagsTopic();
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tags);
        }
    }

    private void restoreTagsPeriod(JSONArray tags) {
        if (tags != null) {
            new InflateJsonAsyncTask(Type.TAGS_PERIOD, new SdEventListener<Boolean>() {
                @Override
                public void trigger(Boolean event) {
                    mApp.eTagsPeriodChanged.trigger(mApp.getData().TagsPeriod);
                    // fetch new
                    fetchTagsPeriod();
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tags);
        }
    }

    private void restoreGeos(JSONArray geos) {
        if (geos != null) {
            new InflateJsonAsyncTask(Type.GEOS, new SdEventListener<Boolean>() {
                @Override
                public void trigger(Boolean loaded) {
                    mApp.updateActiveGeosAndNotify();
                    // fetch new
                    fetchGeos();
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, geos);
        }
    }

    /**
     * This path runs no sort and no mOsmMap insertion of its own; it announces whatever the
     * inflate task leaves in the Maps list.
     */
    private void restoreMaps(JSONArray maps) {
        if (maps != null) {
            new InflateJsonAsyncTask(Type.MAPS, new SdEventListener<Boolean>() {
                @Override
                public void trigger(Boolean loaded) {
                    // As with the other restore methods, the refresh starts only after the stored
                    // copy has been inflated and announced.
                    mApp.eMapsChanged.trigger(mApp.getData().Maps);
                    // fetch new
                    fetchMaps();
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, maps);
        }
    }

}
