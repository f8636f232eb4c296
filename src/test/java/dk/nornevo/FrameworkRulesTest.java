// Tests of the framework's rules and error paths that the app rests on.
package dk.nornevo;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import dk.nornevo.activities.ViewControllerActivity;
import dk.nornevo.cache.LocalJsonStore;
import dk.nornevo.cache.SdBitmapCache;
import dk.nornevo.controllers.ViewController;
import dk.nornevo.controllers.ViewControllerManager;
import dk.nornevo.event.SdEventHandler;
import dk.nornevo.event.SdEventListener;
import dk.nornevo.event.SdJsonResponseListener;
import dk.nornevo.remote.JsonFetchInflator;
import dk.nornevo.remote.JsonFetcher;
import dk.nornevo.remote.JsonResponse;
import dk.nornevo.remote.JsonResponseError;
import dk.nornevo.remote.JsonResponseError.ERROR_CODE;
import dk.nornevo.remote.JsonSerializable;
import dk.nornevo.remote.SdSerialPoolExecutor;
import dk.welmera.Host;
import dk.welmera.Model.Tag;
import dk.welmera.Model.TileMapText;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import service.ContentService;

/**
 * Runs under Robolectric, so the Android classes work on the JVM; every test starts from
 * Host.setUp(), which starts ContentService.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the framework alone, without the app's start-up fetches
public class FrameworkRulesTest {

    /**
     * Every fetch in these tests goes to this base, which ContentService, started in setUp, is
     * expected to answer.
     */
    private static final String BASE = "http://service.welmera.dk";

    /**
     * Gives each test fresh folders that are deleted afterwards, so bitmap and JSON files never
     * carry over between tests.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        // Must run before any fetch: it sets up the URL content handler, mounts external storage
        // and starts ContentService with failing off.
        Host.setUp();
    }

    @After
    public void tearDown() {
        // The inflator test turns failing on and does not turn it off itself.
        ContentService.setFailing(false); // the next class's Application fetches before its setUp
    }

    @Test
    public void jsonFetcherTellsStatusNoDataAndErrorNode() throws Exception {
        JsonFetcher fetcher = new JsonFetcher();
        JsonResponse good = fetcher.Fetch(BASE + "/tags?category=1");
        assertFalse(good.hasError());
        // getRootNode() names the node the array is read from; category 1 has 5 tags, the same
        // count the app expects for its topic tags.
        assertEquals(5, good.getJson().optJSONArray(fetcher.getRootNode()).length());

        // a 404 wins over the {"error":...} body the service sends with it
        JsonResponse missing = fetcher.Fetch(BASE + "/geocontent/9");
        assertEquals(ERROR_CODE.HTTP_ERROR, missing.getError().getErrorCode());
        // The reason text carries the numeric status.
        assertEquals("Server returned status 404.", missing.getError().getReason());

        // a 200 whose body is no JSON (a PDF) is no data
        assertEquals(ERROR_CODE.NO_DATA, fetcher.Fetch(BASE + "/pdf/7001").getError().getErrorCode());

        // a transport failure becomes an error node, so JSON_ERROR with the exception's message
        JsonResponse refused = fetcher.Fetch("http://127.0.0.1:1/maps");
        // Nothing listens on port 1, so no HTTP status is ever received.
        assertNull(refused.getHttpStatus());
        assertEquals(ERROR_CODE.JSON_ERROR, refused.getError().getErrorCode());
        // Only a non-empty reason is checked, because the exception's text depends on the
        // platform.
        assertTrue(refused.getError().getReason().length() > 0);

        // an object root holding the (configurable) error node is JSON_ERROR with the node's text
        JsonResponse node = new JsonFetcher().setErrorNode("text").Fetch(BASE + "/text/43");
        assertEquals(ERROR_CODE.JSON_ERROR, node.getError().getErrorCode());
        assertTrue(node.getError().getReason().startsWith("Velkommen til kortet"));

        // a reply without a body (204) is no data too
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", exchange -> {
            // A length of -1 makes HttpServer send the headers with no body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        empty.start();
        try {
            JsonResponse none = fetcher.Fetch("http://127.0.0.1:" + empty.getAddress().getPort() + "/maps");
            assertEquals(ERROR_CODE.NO_DATA, none.getError().getErrorCode());
        } finally {
            // Stopped in finally, so the server does not outlive a failed assertion.
            empty.stop(0);
        }
    }

    @Test
    public void cancelledFetchTellsItsListenerTaskCancelled() {
        List<JsonResponse> got = new ArrayList<>();
        // Cancelled at once, before the fetch can finish; the listener must still hear about it.
        new JsonFetcher().FetchAsync(BASE + "/maps", got::add).cancel(true);
        Host.await(() -> !got.isEmpty());
        // Runs 500 ms more after the first answer, so a second, late answer would still be seen
        // and make the size 2.
        Host.run(500);
        assertEquals(1, got.size());
        assertEquals(ERROR_CODE.TASK_CANCELLED, got.get(0).getError().getErrorCode());
    }

    @Test
    public void inflatorCachesSingleObjectsWithinItsLimitButNeverLists() {
        // With a cache size of 0, as the later comment shows, it still holds one object; the lists
        // come from a default inflator.
        JsonFetchInflator<TileMapText> texts = new JsonFetchInflator<>(new JsonFetcher(), 0, new SdSerialPoolExecutor(2)); // as HaApi's
        JsonFetchInflator<Tag> tags = new JsonFetchInflator<>(new JsonFetcher());
        Results<TileMapText> first = new Results<>();
        // A miss returns the started task, non-null, and answers through the listener later.
        assertNotNull(texts.get(BASE + "/text/301", first, TileMapText.class));
        assertTrue(Host.await(() -> first.done()));
        assertTrue(first.items.get(0).getText().contains("1700-tallet"));

        // a hit answers at once, on the calling thread, with the same object and no task
        Results<TileMapText> hit = new Results<>();
        // A hit returns null, since no task was started.
        assertNull(texts.get(BASE + "/text/301", hit, TileMapText.class));
        assertSame(first.items.get(0), hit.items.get(0));

        Results<List<Tag>> list = new Results<>();
        tags.getList(BASE + "/tags?category=1", list, Tag.class);
        assertTrue(Host.await(() -> list.done()));
        assertEquals("Oldtid", list.items.get(0).get(0).getSingName());

        // a class it can't create fails the list
        Results<List<Uncreatable>> uncreatable = new Results<>();
        // Uncreatable has no constructor without arguments, so the items cannot be made and
        // failed() receives PARSING_EXCEPTION.
        new JsonFetchInflator<Uncreatable>(new JsonFetcher()).getList(BASE + "/tags?category=1", uncreatable, Uncreatable.class);
        assertTrue(Host.await(() -> uncreatable.done()));
        assertEquals(ERROR_CODE.PARSING_EXCEPTION, uncreatable.errors.get(0).getErrorCode());

        // a second object pushes the first out of a cache of size 0 (it holds size + 1)
        Results<TileMapText> second = new Results<>();
        // The cache holds size + 1 = 0 + 1 = 1 object, so 302 takes the place of 301.
        texts.get(BASE + "/text/302", second, TileMapText.class);
        assertTrue(Host.await(() -> second.done()));

        // From here on, any request that reaches the service fails, so only answers from the cache
        // succeed.
        ContentService.setFailing(true);
        Results<TileMapText> kept = new Results<>(), evicted = new Results<>();
        Results<List<Tag>> listAgain = new Results<>();
        texts.get(BASE + "/text/302", kept, TileMapText.class);
        // Checked with no wait, so a cache hit is answered synchronously.
        assertSame(second.items.get(0), kept.items.get(0));
        texts.get(BASE + "/text/301", evicted, TileMapText.class);
        tags.getList(BASE + "/tags?category=1", listAgain, Tag.class);
        assertTrue(Host.await(() -> evicted.done() && listAgain.done()));
        assertEquals(ERROR_CODE.HTTP_ERROR, evicted.errors.get(0).getErrorCode());
        // Lists are never cached, so the same list request now fails like the evicted object.
        assertEquals(ERROR_CODE.HTTP_ERROR, listAgain.errors.get(0).getErrorCode());
    }

    @Test
    public void bitmapCacheAnswersFromDiskThenFromMemory() throws Exception {
        String key = "http://x/1";
        // The second argument is the memory size: 4 MiB here and 0 for the cache below, which gets
        // no memory level.
        SdBitmapCache cache = new SdBitmapCache(1, 4 * 1024 * 1024, 1024 * 1024, tmp.newFolder("bm").getPath());
        cache.putDisk(key, Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888)); // on its own thread
        // putDisk writes on its own thread, so the test polls getDisk until the bitmap is there.
        assertTrue(Host.await(() -> cache.getDisk(key) != null));
        cache.closeDisk(); // as the map screen does; the next call opens it again
        // With the disk closed and memory cleared, the next get has to reopen the disk and read
        // from it.
        cache.clearMemory();
        List<Bitmap> got = new ArrayList<>();
        cache.get(key, got::add);
        assertTrue(got.isEmpty()); // a memory miss answers later, from the disk
        assertTrue(Host.await(() -> !got.isEmpty()));
        assertEquals(20, got.get(0).getWidth());
        assertEquals(10, got.get(0).getHeight());
        cache.get(key, got::add); // now a memory hit, at once
        // The same instance shows the disk read also stored the bitmap in memory.
        assertSame(got.get(0), got.get(1));
        cache.get("http://x/2", got::add);
        assertTrue(Host.await(() -> got.size() == 3));
        // A key that is in neither level still calls the listener, with null.
        assertNull(got.get(2));

        SdBitmapCache lowMemory = new SdBitmapCache(1, 0, 1024 * 1024, tmp.newFolder("bm0").getPath());
        lowMemory.putMemory(key, got.get(0));
        assertNull(lowMemory.getMemory(key)); // memory size 0: no memory level
    }

    @Test
    public void localJsonStoreRoundTripsAndAnswersNullWhenItCannot() throws Exception {
        File dir = new File(tmp.getRoot(), "store");
        LocalJsonStore store = new LocalJsonStore(dir);
        // The constructor creates the folder.
        assertTrue(dir.isDirectory());
        store.write("maps", new JSONObject("{\"a\":1}"));
        store.write("maps", new JSONObject("{\"a\":2}"));
        assertEquals(2, store.read("maps").getInt("a")); // replaced, not appended
        assertNull(store.read("geos"));
        // Files are named by the key's String.hashCode() in decimal, so this puts text that is not
        // JSON under "bad"; read answers null instead of throwing.
        Files.write(new File(dir, "" + "bad".hashCode()).toPath(), "ikke json".getBytes());
        assertNull(store.read("bad"));

        // The parent is a plain file, so the folder cannot be made; write throws nothing and read
        // answers null.
        LocalJsonStore blocked = new LocalJsonStore(new File(tmp.newFile("plain"), "store"));
        blocked.write("maps", new JSONObject("{\"a\":1}"));
        assertNull(blocked.read("maps"));
    }

    @Test
    public void eventHandlerCallsEachListenerOnceInOrder() {
        SdEventHandler<String> handler = new SdEventHandler<>();
        List<String> calls = new ArrayList<>();
        SdEventListener<String> late = e -> calls.add("late " + e);
        SdEventListener<String> first = e -> calls.add("first " + e);
        SdEventListener<String> selfRemoving = new SdEventListener<String>() {
            @Override
            public void trigger(String e) {
                calls.add("self " + e);
                handler.remove(this);
                // Calls made during dispatch take effect from the next trigger on, as the trace
                // below shows.
                handler.add(late); // added during dispatch: called from the next trigger on
            }
        };
        // add returns the handler, so calls chain; first, added twice, is called only once per
        // trigger.
        handler.add(first).add(selfRemoving).add(first);
        handler.trigger("a");
        // late is missing here because it was added while "a" was being dispatched.
        assertEquals(List.of("first a", "self a"), calls);
        calls.clear();
        // The true flag makes this a one-time trigger: the listeners are called, in order first
        // then late, and then all of them are removed.
        handler.trigger("b", true);
        assertEquals(List.of("first b", "late b"), calls);
        calls.clear();
        handler.trigger("c"); // the one-time trigger cleared them all
        assertTrue(calls.isEmpty());
    }

    @Test
    public void controllerManagerCreatesOnceAndForwardsTheLifecycle() {
        // The list is static and outlives each test, so it is cleared before the events are
        // recorded.
        Lifecycle.events.clear();
        // setup() drives the Activity through create, start and resume, which the manager forwards
        // to its controllers.
        ActivityController<Lifecycle> ac = Robolectric.buildActivity(Lifecycle.class).setup();
        ViewControllerManager manager = ac.get().manager();
        ViewController rec = manager.get("rec");
        // An existing name returns the registered controller and never creates a second one.
        assertSame(rec, manager.getCreateController("rec", Other.class));
        // Other's only constructor also takes a View, so creating it without one fails, returns
        // null and registers nothing.
        assertNull(manager.getCreateController("other", Other.class)); // no (Activity) constructor
        assertNull(manager.get("other"));
        View v = new View(ac.get());
        // Passing a view selects the (Activity, View) constructor, and the controller keeps that
        // view.
        assertSame(v, manager.getCreateController("other", Other.class, v).getView());
        // Only Recording logs events, so the list shows the lifecycle forwarded to "rec" alone.
        assertEquals(List.of("Create", "Start", "Resume"), Lifecycle.events);

        Lifecycle.events.clear();
        // The old Activity runs pause to destroy; the new one's controller then gets
        // RestoreInstance in place of Create and continues with start and resume.
        ac.recreate(); // the new Activity's controller restores instead of creating
        assertEquals(List.of("Pause", "Stop", "SaveInstance", "Destroy", "RestoreInstance", "Start", "Resume"),
                Lifecycle.events);
    }

    /** A ViewControllerActivity as the app's screens are: its controller made before super.onCreate. */
    public static class Lifecycle extends ViewControllerActivity {
        /**
         * Static because the manager creates Recording from its class, so no list can be handed to
         * the instance.
         */
        static final List<String> events = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Asked for before super.onCreate, so it is already registered when the base class's
            // onCreate runs.
            getControllerManager().getCreateController("rec", Recording.class);
            super.onCreate(savedInstanceState);
        }

        ViewControllerManager manager() { return getControllerManager(); }
    }

    /**
     * Logs the name of each callback the manager forwards; its public (Activity) constructor lets
     * the manager create it from its class.
     */
    public static class Recording extends ViewController {
        public Recording(Activity context) { super(context); }
        @Override public void Create() { Lifecycle.events.add("Create"); }
        @Override public void RestoreInstance(Bundle b) { Lifecycle.events.add("RestoreInstance"); }
        @Override public void Start() { Lifecycle.events.add("Start"); }
        @Override public void Resume() { Lifecycle.events.add("Resume"); }
        @Override public void Pause() { Lifecycle.events.add("Pause"); }
        @Override public void Stop() { Lifecycle.events.add("Stop"); }
        @Override public void SaveInstance(Bundle b) { Lifecycle.events.add("SaveInstance"); }
        @Override public void Destroy() { Lifecycle.events.add("Destroy"); }
    }

    public static class Other extends ViewController {
        public Other(Activity context, View view) { super(context, view); }
    }

    /** Has no constructor without arguments. */
    public static class Uncreatable implements JsonSerializable {
        /**
         * The only constructor takes a String, so the inflator cannot create an instance from the
         * class alone.
         */
        public Uncreatable(String name) { }

        @Override public Object JsonDeserialize(JSONObject obj) { return this; }
        @Override public JSONObject JsonSerialize() { return new JSONObject(); }
    }

    /**
     * Collects both outcomes of a request; done() becomes true at the first callback of either
     * kind, and the tests then read index 0.
     */
    private static class Results<T> implements SdJsonResponseListener<T> {
        final List<T> items = new ArrayList<>();
        final List<JsonResponseError> errors = new ArrayList<>();

        @Override public void completed(T item) { items.add(item); }
        @Override public void failed(JsonResponseError error) { errors.add(error); }

        boolean done() { return items.size() + errors.size() > 0; }
    }
}
