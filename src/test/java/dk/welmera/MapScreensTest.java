/*
 * Robolectric tests of the map select, map info and filter screens, driven through their
 * activities against ContentService. Screens pass choices through fields on HaApplication:
 * SelectedMap, SelectedMapInfo, and HaData's TagsDisabled and ActiveGeos. The tests assert on
 * those fields after each click. Every started intent is taken with Host.nextStarted, checked for
 * its target class and its "result" extra, and can be relaunched to follow the chain of screens.
 * Rows are read through ListView children, so the checks cover only rows that have been laid out.
 */
package dk.welmera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import dk.welmera.Activity.HAHomeScreenActivity;
import dk.welmera.Activity.MainMapActivity;
import dk.welmera.Activity.MapFilterActivity;
import dk.welmera.Activity.MapInfoActivity;
import dk.welmera.Activity.MapSelectActivity;
import dk.welmera.Map.PinOverlay;
import dk.welmera.Model.Geo;
import dk.welmera.Model.Tag;
import dk.welmera.Model.TileMap;

import greendroid.widget.PagedView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Map select, map info and the filter, run against the content-service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MapScreensTest {

    /**
     * The running application, whose fields carry choices between screens; the tests set and read
     * them directly.
     */
    private HaApplication app;

    @Before
    public void setUp() {
        Host.setUp();
        app = (HaApplication) RuntimeEnvironment.getApplication();
        // Fails at setup if the app data never arrives, so no screen opens on an empty model.
        assertTrue("app data", Host.awaitAppData());
    }

    @Test
    public void mapSelectListsBothPagesSwitchesThemAndChoosingAMapShowsIt() {
        Activity select = Host.launch(new Intent(app, MapSelectActivity.class)).get();
        // The relevant page offers maps for the stored map centre; the all page offers every map.
        ListView relevant = select.findViewById(R.id.selectmap_list_relevant);
        ListView all = select.findViewById(R.id.selectmap_list_all);
        // The map is centred on Denmark (56, 10.5): Copenhagen's map is offered on the "all" page only.
        assertEquals(Arrays.asList("OpenStreetMap (0)", "Høje målebordsblade (1860)", "Videnskabernes Selskabs kort (1780)"),
                texts(relevant, R.id.map_title));
        assertEquals(Arrays.asList("OpenStreetMap (0)", "Københavns grundkort (1900)", "Høje målebordsblade (1860)",
                "Videnskabernes Selskabs kort (1780)"), texts(all, R.id.map_title));
        // Info only for maps with a text (Københavns grundkort has none).
        assertEquals(View.GONE, all.getChildAt(1).findViewById(R.id.map_info).getVisibility());
        assertEquals(View.VISIBLE, all.getChildAt(2).findViewById(R.id.map_info).getVisibility());

        PagedView pages = select.findViewById(R.id.selectmap_pagedView);
        View relevantButton = select.findViewById(R.id.selectmap_relevant);
        View allButton = select.findViewById(R.id.selectmap_all);
        // Each page button moves the pager and disables itself, so only the other page's button
        // stays pressable.
        allButton.performClick();
        assertEquals(1, pages.getCurrentPage());
        assertFalse(allButton.isEnabled());
        assertTrue(relevantButton.isEnabled());
        relevantButton.performClick();
        assertEquals(0, pages.getCurrentPage());
        assertFalse(relevantButton.isEnabled());
        assertTrue(allButton.isEnabled());

        allButton.performClick();
        // Row 2 of the all page is map 202. Choosing it stores it as SelectedMap and starts the
        // main map with result 2.
        all.performItemClick(all.getChildAt(2), 2, 2);
        assertSame(map(202), app.SelectedMap);
        Intent started = Host.nextStarted();
        assertEquals(MainMapActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("result", 0));
        // The main map is relaunched from the started intent, to check that it uses the chosen
        // map's tile source instance.
        MapView mainMap = Host.launch(started).get().findViewById(R.id.main_map);
        assertSame(map(202).getTileSource(), mainMap.getTileProvider().getTileSource());
    }

    @Test
    public void mapSelectShowsAPreviewForEveryMapOnBothPages() {
        Activity select = Host.launch(new Intent(app, MapSelectActivity.class)).get();
        ListView relevant = select.findViewById(R.id.selectmap_list_relevant);
        ListView all = select.findViewById(R.id.selectmap_list_all);
        // Each poll advances the clock 200 ms so that preview loads can complete. Both lists must
        // have an image on every row and at least one row.
        assertTrue("previews", Host.await(() -> {
            Host.run(200);
            return previewsShown(relevant) && previewsShown(all);
        }));
    }

    @Test
    public void mapInfoFromSelectShowsTitleTextAndTheMapThenAcceptsOrGoesBack() {
        // The back_to_home extra travels with map select, so the later back from map select still
        // leads home.
        Activity select = Host.launch(new Intent(app, MapSelectActivity.class).putExtra("back_to_home", true)).get();
        ListView relevant = select.findViewById(R.id.selectmap_list_relevant);
        // Row 2 of the relevant page is map 201. Its info button stores the map as SelectedMapInfo
        // and starts MapInfoActivity.
        relevant.getChildAt(2).findViewById(R.id.map_info).performClick();
        TileMap map = map(201);
        assertSame(map, app.SelectedMapInfo);
        Intent infoIntent = Host.nextStarted();
        assertEquals(MapInfoActivity.class.getName(), infoIntent.getComponent().getClassName());

        Activity info = Host.launch(infoIntent).get();
        // Gives the map text time to arrive before the title, text and loading indicator are read.
        Host.run(300);
        assertEquals("Videnskabernes Selskabs kort", text(info, R.id.map_info_title));
        assertTrue(text(info, R.id.map_info_text).contains("Kortet blev tegnet i slutningen af 1700-tallet."));
        assertEquals(View.GONE, info.findViewById(R.id.loading).getVisibility());
        MapView mapView = info.findViewById(R.id.map_info_map);
        assertSame(map.getTileSource(), mapView.getTileProvider().getTileSource());
        // Centred on the map's bounds and zoomed to them: no more than twice as wide or as high.
        // (MapInfoController then zooms two levels past the fit, so their edges are cut: reported.)
        BoundingBoxE6 bounds = map.getBoundingBoxE6();
        BoundingBoxE6 shown = mapView.getBoundingBox();
        // The tolerance of 20000 E6 units is 0.02 degrees of latitude or longitude.
        assertEquals(bounds.getCenter().getLatitudeE6(), shown.getCenter().getLatitudeE6(), 20000);
        assertEquals(bounds.getCenter().getLongitudeE6(), shown.getCenter().getLongitudeE6(), 20000);
        // Only one axis must fit within twice the bounds. A fit constrained by one axis can leave
        // the other axis wider.
        assertTrue(shown + " for " + bounds, shown.getLatitudeSpanE6() < 2 * bounds.getLatitudeSpanE6()
                || shown.getLongitudeSpanE6() < 2 * bounds.getLongitudeSpanE6());

        // Accepting makes the info map the SelectedMap and starts the main map with result 1.
        info.findViewById(R.id.map_info_accept).performClick();
        assertSame(map, app.SelectedMap);
        Intent started = Host.nextStarted();
        assertEquals(MainMapActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("result", 0));

        // Back returns to map select, which still goes back home.
        Activity again = Host.launch(infoIntent).get();
        again.onBackPressed();
        Intent back = Host.nextStarted();
        assertEquals(MapSelectActivity.class.getName(), back.getComponent().getClassName());
        Host.launch(back).get().onBackPressed();
        assertEquals(HAHomeScreenActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
    }

    @Test
    public void mapInfoWhoseTextFailsStillStopsLoading() {
        // SelectedMapInfo is set directly, without going through map select. setFailing makes the
        // text request fail.
        app.SelectedMapInfo = map(202);
        service.ContentService.setFailing(true);
        Activity info = Host.launch(new Intent(app, MapInfoActivity.class).putExtra("result", 2)).get();
        // Loading must end even though the text request failed. The title still comes from the
        // TileMap, and the text stays empty.
        assertTrue(Host.await(() -> info.findViewById(R.id.loading).getVisibility() == View.GONE));
        assertEquals("Høje målebordsblade", text(info, R.id.map_info_title));
        assertEquals("", text(info, R.id.map_info_text));
    }

    @Test
    public void filterListsItsPagesAndAcceptLeavesOnlyMatchingPins() {
        app.MapZoom = 6; // all of the places in view
        // MapZoom is set before launch, because the filter and the later main map read it.
        Activity filter = Host.launch(new Intent(app, MapFilterActivity.class)).get();
        PagedView pages = filter.findViewById(R.id.map_filter_paged);
        // Pages are taken by index: 0 is sources, 1 is topics, 2 is periods.
        View sources = pages.getChildAt(0), topics = pages.getChildAt(1), periods = pages.getChildAt(2);
        assertEquals("Kilder", text(sources, R.id.map_filter_page_title));
        assertEquals("Emner", text(topics, R.id.map_filter_page_title));
        assertEquals("Perioder", text(periods, R.id.map_filter_page_title));
        assertEquals(Arrays.asList("Welmera", "Kilde 1001"), texts(list(sources), R.id.map_filter_page_item_title));
        assertEquals(Arrays.asList("Arkæologi", "Befæstning", "Begivenhed", "Religion", "Seværdighed"),
                texts(list(topics), R.id.map_filter_page_item_title));
        assertEquals(Arrays.asList("Moderne tid", "Nyere tid", "Middelalder", "Vikingetid", "Oldtid"),
                texts(list(periods), R.id.map_filter_page_item_title));

        // The slide-next arrow on the first page moves the pager to page 1.
        sources.findViewById(R.id.map_filter_page_slide_next).performClick();
        assertEquals(1, pages.getCurrentPage());

        // Sources off (Welmera's box takes all topics and periods with it), then all topics on but two.
        click(box(sources, 0));
        click(box(sources, 1));
        // The page's on/off switch turns all five topics back on. The two row clicks that follow
        // turn off rows 3 and 4 again.
        click(topics.findViewById(R.id.map_filter_page_onoff));
        click(box(topics, 3)); // Religion
        click(box(topics, 4)); // Seværdighed
        // Accept writes the boxes into the model: ActiveGeos is recomputed before the main map is
        // started with result 3.
        filter.findViewById(R.id.map_filter_accept).performClick();

        Set<Integer> matching = new TreeSet<>(Arrays.asList(102, 103, 105, 106, 108));
        assertEquals(matching, ids(app.getData().ActiveGeos));
        Intent started = Host.nextStarted();
        assertEquals(MainMapActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(3, started.getIntExtra("result", 0));
        MapView mainMap = Host.launch(started).get().findViewById(R.id.main_map);
        // No pin for any other place (101 and 107 stand beside matching ones). Not asserted equal:
        // the pins are read once, at resume, and the view may not be laid out yet (reported).
        assertTrue(Host.await(() -> !pins(mainMap).isEmpty()));
        // The set flattens cluster pins into their member ids, so clustered places are checked
        // too. Failure messages include the pin ids.
        assertTrue("pins " + pins(mainMap), matching.containsAll(pins(mainMap)));
    }

    @Test
    public void filterSourceBoxTurnsAllTopicsAndPeriodsOffAndOnAndBackRestoresTheEarlierChoice() {
        // Index 2 of TagsTopic is taken as Begivenhed. Disabling it before launch makes its row
        // unchecked and the topics on/off switch unchecked, since not all topics are on.
        Tag events = app.getData().TagsTopic.get(2); // Begivenhed, off before the filter opens
        app.getData().TagsDisabled.add(events);
        Activity filter = Host.launch(new Intent(app, MapFilterActivity.class)).get();
        PagedView pages = filter.findViewById(R.id.map_filter_paged);
        View sources = pages.getChildAt(0), topics = pages.getChildAt(1), periods = pages.getChildAt(2);
        assertEquals(Arrays.asList(true, true, false, true, true), checks(topics));
        assertFalse(((CompoundButton) topics.findViewById(R.id.map_filter_page_onoff)).isChecked());

        // One click on the first source clears every topic and period but leaves the second
        // source's box checked.
        click(box(sources, 0));
        assertEquals(Arrays.asList(false, false, false, false, false), checks(topics));
        assertEquals(Arrays.asList(false, false, false, false, false), checks(periods));
        assertEquals(Arrays.asList(false, true), checks(sources));
        // A second click restores all topics and periods, including the one that was off before.
        // The page switches follow, as both are all on.
        click(box(sources, 0));
        assertEquals(Arrays.asList(true, true, true, true, true), checks(topics));
        assertEquals(Arrays.asList(true, true, true, true, true), checks(periods));
        assertTrue(((CompoundButton) topics.findViewById(R.id.map_filter_page_onoff)).isChecked());
        assertTrue(((CompoundButton) periods.findViewById(R.id.map_filter_page_onoff)).isChecked());

        // After turning everything off again, back discards the choices: TagsDisabled returns to
        // the single topic it held before. The main map is started with result 4.
        click(box(sources, 0));
        filter.onBackPressed();
        assertEquals(Arrays.asList(events), app.getData().TagsDisabled);
        Intent started = Host.nextStarted();
        assertEquals(MainMapActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(4, started.getIntExtra("result", 0));
    }

    // -- helpers

    private TileMap map(int id) {
        // Fails loudly when no TileMap has the id, so a missing map does not become a null
        // dereference later.
        for (TileMap map : app.getData().Maps) if (map.getId() == id) return map;
        throw new AssertionError("no map " + id);
    }

    /** Clicks as a user does, then lets the screen lay itself out again. */
    private static void click(View view) {
        view.performClick();
        // The 50 ms run lets checkbox changes that depend on one another relayout before the next
        // read.
        Host.run(50);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static ListView list(View page) {
        return page.findViewById(R.id.map_filter_page_list);
    }

    private static CompoundButton box(View page, int row) {
        // A row index here is a child index, so it reaches only rows currently laid out in the
        // list.
        return list(page).getChildAt(row).findViewById(R.id.map_filter_page_item_check);
    }

    private static List<Boolean> checks(View page) {
        List<Boolean> checks = new ArrayList<>();
        // Reads every laid-out row's checkbox in list order.
        for (int i = 0; i < list(page).getChildCount(); i++) checks.add(box(page, i).isChecked());
        return checks;
    }

    private static List<String> texts(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) texts.add(text(list.getChildAt(i), id));
        return texts;
    }

    private static boolean previewsShown(ListView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((ImageView) list.getChildAt(i).findViewById(R.id.map_image)).getDrawable() == null) return false;
        }
        // An empty list counts as not shown, so a list that has not been laid out never passes.
        return list.getChildCount() > 0;
    }

    private static Set<Integer> ids(Collection<Geo> geos) {
        Set<Integer> ids = new TreeSet<>();
        for (Geo geo : geos) ids.add(geo.getId());
        return ids;
    }

    /** The places the main map's pins stand for (a cluster pin holds its members' ids). */
    private static Set<Integer> pins(MapView map) {
        // Looks at every PinOverlay and returns a set, so a place is counted once even if it
        // appears in more than one pin.
        Set<Integer> ids = new TreeSet<>();
        for (Overlay overlay : map.getOverlays()) {
            if (!(overlay instanceof PinOverlay)) continue;
            PinOverlay pins = (PinOverlay) overlay;
            for (int i = 0; i < pins.size(); i++) {
                Geo pin = pins.getItem(i);
                if (pin.getId() == Geo.CLUSTER_ID) ids.addAll(pin.getTagids());
                else ids.add(pin.getId());
            }
        }
        return ids;
    }
}
