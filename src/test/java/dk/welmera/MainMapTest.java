/*
 * Robolectric tests of the main map screen. Each test stores a centre and zoom on the shared
 * HaApplication, launches MainMapActivity through Host and waits for the PinOverlay to fill. It
 * then draws one frame and reads the pins back as groups of geo ids. A cluster pin carries its
 * members' ids in getTagids, so shown() reduces single pins and clusters to one comparable string.
 * frame() and tap() supply what a real screen's drawing and touch input would: marker sizes,
 * scrolling, finished zoom animations and taps on a marker. Tests change app state such as
 * TagsDisabled, MapCenter and MapZoom before opening the map, because the activity reads that
 * state when it opens.
 */
package dk.welmera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import dk.welmera.Activity.GeoDetailsActivity;
import dk.welmera.Activity.GeoListActivity;
import dk.welmera.Activity.HAHomeScreenActivity;
import dk.welmera.Activity.MainMapActivity;
import dk.welmera.Activity.MapFilterActivity;
import dk.welmera.Activity.MapSelectActivity;
import dk.welmera.Map.GeoClusterer;
import dk.welmera.Map.PinOverlay;
import dk.welmera.Map.PinRenderer;
import dk.welmera.Model.Geo;
import dk.welmera.Model.HaData;
import dk.welmera.Model.Tag;
import dk.welmera.Model.TileMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main map's pins, clusters and taps, its menu buttons, and where it reopens. */
@RunWith(RobolectricTestRunner.class)
public class MainMapTest {

    /**
     * The running application; the map reads MapCenter and MapZoom from it on open, and the tests
     * read SelectedGeo, MapZoom and VisibleGeos back from it.
     */
    private HaApplication app;
    private HaData data;

    @Before
    public void setUp() {
        // Host is prepared before the application is read. The assert makes a test fail at setup,
        // not midway, if the app data never arrives.
        Host.setUp();
        app = (HaApplication) RuntimeEnvironment.getApplication();
        data = app.getData();
        assertTrue(Host.awaitAppData());
    }

    @Test
    public void mapShowsTheActiveGeosAsPinsClusteredAndFollowsDisabledTags() {
        // At zoom 6 around (55.9, 11.4), all eight geos 101–108 are in view and fall into three
        // clusters; this is the baseline before any tag is disabled.
        MapView map = openMap(new GeoPoint(55.9, 11.4), 6);
        assertEquals("[[101, 102, 103], [104, 105, 106], [107, 108]]", shown(map));

        // Moesgaard (108) carries Arkæologi, Oldtid, 1001 and a tag the app doesn't know.
        for (Tag tag : data.getAllTags()) {
            // Only ids 21, 1101 and TAG_1001 are added, so only 108 should drop out. The change
            // reaches the map only through updateActiveGeosAndNotify.
            if (tag.getId() == 21 || tag.getId() == 1101 || tag.getId() == Tag.TAG_1001) data.TagsDisabled.add(tag);
        }
        app.updateActiveGeosAndNotify();
        // Host.await polls, because the map rebuilds its clusters after the notification, not
        // during the call.
        assertTrue(Host.await(() -> shown(map).equals("[[101, 102, 103], [104, 105, 106], [107]]")));
    }

    @Test
    public void tappingAClusterZoomsInOnItAndTappingAPinOpensItsDetails() {
        MapView map = openMap(new GeoPoint(55.40, 10.36), 12);
        assertEquals("[[101, 102], [103]]", shown(map));
        // The tap starts an animated zoom. Host.run(1000) advances the clock, and frame() ends the
        // animation so that getZoomLevel reports the new level.
        tap(map, pin(map, Geo.CLUSTER_ID));
        Host.run(1000);
        frame(map);
        assertEquals(13, map.getZoomLevel());
        // At zoom 13 the former cluster of 101 and 102 splits into single pins, with 103 still
        // alone.
        assertTrue(Host.await(() -> shown(map).equals("[[101], [102], [103]]")));
        frame(map);
        // The view should now be centred on the cluster's point, within 100 m.
        assertTrue(new GeoPoint(55.3972, 10.3884).distanceTo(map.getMapCenter()) < 100);

        tap(map, pin(map, 102));
        // Tapping a single pin stores it as SelectedGeo and the current zoom as MapZoom, so a
        // reopened map comes back at 13.
        assertEquals(GeoDetailsActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        assertEquals(102, (int) app.SelectedGeo.getId());
        assertEquals(13, app.MapZoom);
    }

    @Test
    public void clustersAreMadeAtTheCurrentZoomAndEachPinIsSizedForItsOwnLabel() {
        MapView map = openMap(new GeoPoint(55.40, 10.36), 12);
        GeoClusterer clusterer = new GeoClusterer(map, 100, 13); // wide cells, so zoom 13 would cluster too
        List<List<Geo>> got = new ArrayList<>();
        // A grid begun at zoom 12, the cache cleared at 13 before it is stored: it is not kept.
        synchronized (data.Geos) {
            clusterer.getVisibleClustersAsync(got::add, true);
            assertTrue(Host.await(() -> Thread.getAllStackTraces().entrySet().stream().anyMatch(e ->
                    e.getKey().getState() == Thread.State.BLOCKED && Arrays.toString(e.getValue()).contains("generateClusters"))));
            map.getController().setZoom(13);
            clusterer.ClearCache();
        }
        // Releasing the lock lets the blocked worker finish. Its result becomes got[0] and is not
        // checked.
        Host.settle();
        clusterer.getVisibleClustersAsync(got::add, true);
        // The second request must build a new grid at zoom 13. Waiting for two callbacks ensures
        // that got[1] is that new result.
        assertTrue(Host.await(() -> got.size() == 2));
        assertEquals("[[101], [102], [103]]", shown(got.get(1)));

        // A pin drawn after a cluster's counted pin is as wide as one drawn alone.
        PinRenderer renderer = new PinRenderer(map.getContext(), R.layout.pin);
        // Drawing 103 on a fresh renderer gives the baseline width for a single pin.
        int alone = width(renderer.render(data.Geos.getById(103)));
        Geo cluster = new Geo(Geo.CLUSTER_ID, "", new GeoPoint(55.39, 10.39), new ArrayList<>(List.of(101, 102)));
        // A cluster pin is wider than the baseline single pin.
        assertTrue(width(renderer.render(cluster)) > alone);
        renderer.ClearCache();
        // After ClearCache, drawing 103 again must give the baseline width.
        assertEquals(alone, width(renderer.render(data.Geos.getById(103))));
    }

    /**
     * The cast assumes PinRenderer returns a BitmapDrawable; any other drawable throws
     * ClassCastException here.
     */
    private static int width(Drawable pin) {
        return ((BitmapDrawable) pin).getBitmap().getWidth();
    }

    @Test
    public void menuButtonsOpenTheirScreens() {
        // These are parallel arrays: button i must start screens[i].
        int[] buttons = {R.id.main_map_menu_btn, R.id.main_map_select_btn, R.id.main_map_sources_btn};
        Class<?>[] screens = {HAHomeScreenActivity.class, MapSelectActivity.class, MapFilterActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            // A fresh map is opened for every button, because each click finishes its activity, as
            // the isFinishing assertion checks.
            Activity activity = (Activity) openMap(app.MapCenter, app.MapZoom).getContext();
            activity.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), Host.nextStarted().getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void listButtonPassesTheVisibleGeosByDistanceAndOnMeFollowsTheLocation() {
        // Aarhus and Odense in view, Copenhagen out of it.
        MapView map = openMap(new GeoPoint(55.77, 10.3), 8);
        // Places the simulated fix near Aarhus and stamps it with the current time. Host.settle
        // lets the shadow LocationManager deliver it.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(56.15);
        here.setLongitude(10.21);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        Host.settle();

        Activity activity = (Activity) map.getContext();
        activity.findViewById(R.id.main_map_onme_btn).performClick();
        // The on-me button animates towards the fix. Two seconds of clock plus frame() end the
        // animation before the centre is measured against the 1 km bound.
        Host.run(2000);
        frame(map);
        assertTrue(new GeoPoint(here).distanceTo(map.getMapCenter()) < 1000);
        // back to where Odense is in view too
        map.getController().setCenter(new GeoPoint(55.77, 10.3));

        activity.findViewById(R.id.main_map_locations_btn).performClick();
        // VisibleGeos lists the geos in view ordered by distance from the fix. The two near the
        // fix (107, 108) come first, then 102, 101 and 103; 104–106 are out of view and absent.
        assertEquals(GeoListActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        List<Integer> ids = new ArrayList<>();
        for (Geo geo : app.VisibleGeos) ids.add(geo.getId());
        assertEquals("[107, 108, 102, 101, 103]", ids.toString());
    }

    @Test
    public void leavingAndReopeningTheMapKeepsItsCentreAndZoomAndTheMapsOfferedFollowIt() {
        // With the stored centre, map 203 is not relevant yet.
        assertEquals("[-1, 202, 201]", mapIds(app.getRelevantMaps()));
        MapView map = openMap(app.MapCenter, app.MapZoom);
        map.getController().setZoom(10);
        map.getController().setCenter(new GeoPoint(55.68, 12.57));
        ((Activity) map.getContext()).findViewById(R.id.main_map_select_btn).performClick();
        assertEquals("[-1, 203, 202, 201]", mapIds(app.getRelevantMaps()));

        // The reopen feeds the stored values back in, so this checks what leaving wrote.
        MapView reopened = openMap(app.MapCenter, app.MapZoom);
        assertEquals(10, reopened.getZoomLevel());
        assertTrue(new GeoPoint(55.68, 12.57).distanceTo(reopened.getMapCenter()) < 200);
    }

    /** Opens the main map at the given place, waits for its pins and draws it once, as a screen would. */
    private MapView openMap(GeoPoint center, int zoom) {
        // MapCenter and MapZoom must be set before launch, because the activity reads them when it
        // opens. The point is rebuilt from E6 values so the caller's GeoPoint is not shared.
        app.MapCenter = new GeoPoint(center.getLatitudeE6(), center.getLongitudeE6());
        app.MapZoom = zoom;
        MapView map = Host.launch(new Intent(app, MainMapActivity.class)).get().findViewById(R.id.main_map);
        // Waits for the pins first, so the drawn frame sizes real markers.
        assertTrue(Host.await(() -> pins(map).size() > 0));
        frame(map);
        return map;
    }

    /**
     * What a drawn frame does for the map: osmdroid sizes its markers and scrolls in draw, and ends
     * a zoom in View.onAnimationEnd(), which Robolectric's own animation runner never calls.
     */
    private static void frame(MapView map) {
        try {
            if (map.isAnimating()) {
                // onAnimationEnd is protected in View, so it is reached by reflection. Any
                // reflection failure is rethrown as AssertionError so the test fails.
                java.lang.reflect.Method end = View.class.getDeclaredMethod("onAnimationEnd");
                end.setAccessible(true);
                end.invoke(map);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        View root = map.getRootView();
        // Renders the whole window into an offscreen bitmap of the same size. Bitmap.createBitmap
        // throws if the root has not been laid out to a non-zero size.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        Host.settle();
    }

    private static PinOverlay pins(MapView map) {
        // Returns the first PinOverlay found, and fails if the map has none.
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof PinOverlay) return (PinOverlay) overlay;
        }
        throw new AssertionError("no pins");
    }

    private static Geo pin(MapView map, int id) {
        // This is a linear search by id; for Geo.CLUSTER_ID it returns the first cluster in
        // overlay order.
        for (int i = 0; i < pins(map).size(); i++) {
            if (pins(map).getItem(i).getId() == id) return pins(map).getItem(i);
        }
        throw new AssertionError("no pin " + id);
    }

    /** Each pin as its geo ids: a cluster's members, or the geo's own id. */
    private static String shown(MapView map) {
        List<Geo> pins = new ArrayList<>();
        for (int i = 0; i < pins(map).size(); i++) pins.add(pins(map).getItem(i));
        return shown(pins);
    }

    private static String shown(List<Geo> pins) {
        // The TreeSet sorts the groups as strings and drops duplicates, so the result does not
        // depend on overlay order. For example, "[101, 102]" sorts before "[103]".
        Set<String> shown = new TreeSet<>();
        for (Geo pin : pins) {
            // The member list is copied before sorting, so a cluster's own getTagids list is never
            // reordered.
            List<Integer> ids = new ArrayList<>(pin.getId() == Geo.CLUSTER_ID ? pin.getTagids() : List.of(pin.getId()));
            Collections.sort(ids);
            shown.add(ids.toString());
        }
        return shown.toString();
    }

    /** A finger's tap just above the pin's point, where its marker stands. */
    private static void tap(MapView map, Geo pin) {
        // Converts world pixels to view pixels, assuming the view's centre sits at (scrollX,
        // scrollY). A pin exactly at the centre lands at (width/2, height/2 − 8).
        Point p = map.getProjection().toMapPixels(pin.getPoint(), null);
        float x = p.x - map.getScrollX() + map.getWidth() / 2f;
        float y = p.y - map.getScrollY() + map.getHeight() / 2f - 8;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart is read as a tap, not a drag or a long
        // press.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Host.settle();
    }

    private static String mapIds(List<TileMap> maps) {
        List<Integer> ids = new ArrayList<>();
        for (TileMap map : maps) ids.add(map.getId());
        return ids.toString();
    }
}
