/*
 * Exercises the app as a whole under Robolectric, with HaApplication as the running Application:
 * the splash timing and the page-view log lines, fetching, persisting and restoring the app data,
 * deep links to a geo's details, GeoList's indexes and the persist task's result. setUp takes the
 * shared HaData that the Application fills by fetching at start, so tests wait for it with
 * Host.awaitAppData before reading it. A later start is imitated by emptying the lists with
 * forget() and calling AppDataHelper.restoreAll(). Content is compared through snapshot(), which
 * serialises every list to JSON.
 */
package dk.welmera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import dk.nornevo.cache.LocalJsonStore;
import dk.nornevo.compatibility.AsyncTask;
import dk.nornevo.remote.JsonSerializable;
import dk.welmera.Activity.GeoDetailsActivity;
import dk.welmera.Activity.MainMapActivity;
import dk.welmera.Activity.SplashActivity;
import dk.welmera.Model.Geo;
import dk.welmera.Model.GeoList;
import dk.welmera.Model.HaData;
import dk.welmera.Model.TileMap;
import dk.welmera.Task.PersistJsonPrefsAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import service.ContentService;

/** Launch, the app's data, the deep link and page views. */
@RunWith(RobolectricTestRunner.class)
public class AppLaunchTest {

    /**
     * Shared with the Application itself: the tests change data in place, and the app's own
     * listeners see those changes.
     */
    private HaApplication app;
    private HaData data;

    @Before
    public void setUp() {
        Host.setUp();
        // This class has no @Config, so Robolectric creates the Application the manifest names,
        // which makes the cast hold and starts the app's first fetches.
        app = (HaApplication) RuntimeEnvironment.getApplication();
        data = app.getData();
    }

    @Test
    public void splashOpensTheMapAfterItsDelayThenAtOnceAndTheMapTracksItsPageView() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).setClass(app, SplashActivity.class);
        Activity splash = Host.launch(launcher).get();
        // 4000 ms of the app's clock start nothing and 1000 ms more start the map, so the splash
        // delay lies above 4 s and at most 5 s.
        Host.run(4000);
        assertNull(Host.nextStarted());
        Host.run(1000);
        Intent next = Host.nextStarted();
        assertEquals(MainMapActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        ActivityController<MainMapActivity> map = Host.launch(next);
        // Logged on resume with the tile source's name, and by lastTrack() read back as the newest
        // tracking line.
        assertEquals("Track: viewing MapquestOSM", lastTrack());
        map.pause();
        assertEquals("Track: left MapquestOSM", lastTrack());

        // A second launch is checked with no run() at all, so this time the splash opens the map
        // without waiting.
        Host.launch(launcher);
        assertEquals(MainMapActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
    }

    @Test
    public void firstStartFetchesAndPersistsALaterStartRestoresKeepsItWhenTheServiceFailsAndFetchesAgain() throws Exception {
        // Later starts see the storage the app started with, so they find its store.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // 8 geos show the first start fetched everything it needed.
        assertTrue(Host.awaitAppData());
        assertEquals(8, data.ActiveGeos.size());
        // The OSM entry comes first with id -1, followed by the fetched maps in the order 203,
        // 202, 201.
        assertEquals("[-1, 203, 202, 201]", ids(data.Maps).toString());
        File store = new File(app.getCacheDir(), "HaData");
        // One file per list (maps, geos and both tag lists), written in the background, so the
        // test polls until all four exist.
        assertTrue(Host.await(() -> store.list() != null && store.list().length == 4));
        // Lets any write or inflation still running end, so the snapshot does not change under the
        // later comparison.
        Host.settle();
        String fetched = snapshot();

        // A later start with the service down restores all four from the store and keeps them.
        ContentService.setFailing(true);
        // Empties memory and notifies, so only the store can bring the data back; with the service
        // failing, equal snapshots show the restore happened and the failed fetch kept it.
        forget();
        new AppDataHelper(app).restoreAll();
        assertTrue(Host.awaitAppData());
        assertEquals(fetched, snapshot());
        assertEquals(8, data.ActiveGeos.size());
        // the restored OSM entry still shows OpenStreetMap's tiles
        assertSame(TileSourceFactory.MAPQUESTOSM, data.Maps.get(0).getTileSource());

        // With the service up, what was restored is shown first, then replaced by a fetch.
        ContentService.setFailing(false);
        // Puts a different GEOS entry for id 101 into the store, so that restored data and fetched
        // data can be told apart.
        new LocalJsonStore(store).write("GEOS", new JSONObject(
                "{\"GEOS\":[{\"id\":101,\"title\":\"Gammel\",\"lat\":55.4,\"lng\":10.4,\"tagids\":[-42]}]}"));
        forget();
        List<String> titles = new ArrayList<>();
        // Records geo 101's title on every change of the active geos: the first entry comes from
        // the store, the last from the fetch.
        app.eActiveGeosChanged.add(geos -> {
            Geo geo = data.Geos.getById(101);
            if (geo != null) titles.add(geo.getTitle());
        });
        new AppDataHelper(app).restoreAll();
        assertTrue(Host.awaitAppData());
        assertEquals("Gammel", titles.get(0));
        assertEquals("Sankt Knuds Kirke", titles.get(titles.size() - 1));
        // The fetch replaced everything the edited store had restored.
        assertEquals(fetched, snapshot());
    }

    @Test
    public void deepLinkWithAKnownGeoOpensItsDetailsAndWithAnUnknownOneNothing() {
        Activity splash = Host.launch(deepLink("historisk-atlas-v1://geo/101")).get();
        Intent[] next = new Intent[1];
        // The lambda cannot assign a local variable, so the one-slot array carries the started
        // intent out of it.
        assertTrue(Host.await(() -> (next[0] = Host.nextStarted()) != null));
        assertEquals(GeoDetailsActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(101, (int) app.SelectedGeo.getId());
        Activity details = Host.launch(next[0]).get();
        assertEquals("Sankt Knuds Kirke", ((TextView) details.findViewById(R.id.geo_details_title)).getText().toString());
        // After 6 s the splash has finished without starting the map, so opening the details takes
        // the place of the map start.
        Host.run(6000);
        assertTrue(splash.isFinishing());
        assertNull(Host.nextStarted());

        // An unknown id and an id that is not a number both start nothing, yet the splash still
        // finishes.
        for (String link : List.of("historisk-atlas-v1://geo/9", "historisk-atlas-v1://geo/abc")) {
            splash = Host.launch(deepLink(link)).get();
            Host.run(6000);
            assertNull(link, Host.nextStarted());
            assertTrue(link, splash.isFinishing());
        }
    }

    @Test
    public void geoListKeepsItsIndexesInStepAndPersistingTellsWhetherItWrote() throws Exception {
        GeoList geos = new GeoList();
        geos.add(new Geo(1, "A", new GeoPoint(55.0, 10.0), new ArrayList<>(List.of(7))));
        Geo b = new Geo(2, "B", new GeoPoint(56.0, 10.0), new ArrayList<>(List.of(8)));
        // Replacing A by B must also drop A from the id index and from the tag index, which the
        // next three asserts check.
        geos.set(0, b);
        assertNull(geos.getById(1));
        assertTrue(geos.getByTagId(7).isEmpty());
        assertSame(b, geos.getById(2));

        List<Boolean> written = new ArrayList<>();
        // Because this is a plain file, a store beneath it cannot make its folder, so that task
        // must report false.
        File notAFolder = new File(app.getCacheDir(), "file");
        assertTrue(notAFolder.createNewFile());
        for (File store : List.of(new File(app.getCacheDir(), "HaData"), new File(notAFolder, "HaData"))) {
            // Both tasks run on the serial executor, in order, which is why the results are
            // expected as [true, false].
            new PersistJsonPrefsAsyncTask(new LocalJsonStore(store), written::add)
                    .executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, AppDataHelper.Type.MAPS);
        }
        assertTrue(Host.await(() -> written.size() == 2));
        assertEquals(List.of(true, false), written);
    }

    private Intent deepLink(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setClass(app, SplashActivity.class);
    }

    private static String lastTrack() {
        // Scans the "NorneVo" log from its newest entry back and returns the first tracking line,
        // or null when there is none.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("NorneVo");
        for (int i = logs.size() - 1; i >= 0; i--) {
            if (logs.get(i).msg.startsWith("Track: ")) return logs.get(i).msg;
        }
        return null;
    }

    /** A later start: the same cache dir, nothing in memory. */
    private void forget() {
        data.Maps.clear();
        data.Geos.clear();
        data.TagsTopic.clear();
        data.TagsPeriod.clear();
        // Notifies listeners, so the cleared state is seen, as on a start with nothing loaded.
        app.updateActiveGeosAndNotify();
    }

    private String snapshot() throws Exception {
        StringBuilder all = new StringBuilder();
        // The lists are serialised in a fixed order, so equal strings mean equal content even when
        // the objects are new.
        for (List<? extends Object> list : List.of(data.Maps, data.Geos, data.TagsTopic, data.TagsPeriod)) {
            for (Object item : list) {
                all.append(item instanceof Geo ? ((Geo) item).JsonSerialize() : ((JsonSerializable) item).JsonSerialize()).append('\n');
            }
        }
        return all.toString();
    }

    private static List<Integer> ids(List<TileMap> maps) {
        List<Integer> ids = new ArrayList<>();
        for (TileMap map : maps) ids.add(map.getId());
        return ids;
    }
}
