/*
 * Exercises four of the app's screens as a user would: each test runs Host.setUp, waits until the
 * shared HaApplication reports its data loaded, then launches one screen from an explicit intent
 * and works through its real views. Screens read selection state the test puts on the application
 * first (VisibleGeos, SelectedGeo), and write state the test reads back (SelectedGeo,
 * SelectedGeoContent). Each test takes the intents the screen starts, in order, from
 * Host.nextStarted. It waits on asynchronous loading with Host.await, and with Host.settle or
 * Host.run. Each test ends with the back press, which must start the screen the app returns to.
 */
package dk.welmera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import dk.welmera.Activity.GeoDetailsActivity;
import dk.welmera.Activity.GeoListActivity;
import dk.welmera.Activity.HAAboutActivity;
import dk.welmera.Activity.HAHomeScreenActivity;
import dk.welmera.Activity.ImageViewActivity;
import dk.welmera.Activity.MainMapActivity;
import dk.welmera.Activity.MapFilterActivity;
import dk.welmera.Activity.MapSelectActivity;
import dk.welmera.Model.Geo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import greendroid.widget.PagedView;

/**
 * Home, the places list, place details and about, each started as the app
 * starts it and driven through its real views against the content-service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * The application the screens share; tests set the selection it holds before launching a
     * screen and check what the screen left in it afterwards.
     */
    private HaApplication app;

    @Before
    public void setUp() {
        Host.setUp();
        // Fetched only after Host.setUp, so each test holds the instance set up for it.
        app = HaApplication.getInstance();
        // The tests read app.getData() (Geos, ActiveGeos), so loading must be done before any
        // screen starts; a false result fails the test with the message "app data".
        assertTrue("app data", Host.awaitAppData());
    }

    /**
     * An explicit intent naming the screen class, built on the Robolectric application context the
     * way the app builds its own.
     */
    private static Intent intent(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /**
     * Searches only below root, so a row or a slide can be read on its own; a view with that id
     * that is not a TextView fails with a ClassCastException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * A null intent fails with a message naming the expected screen rather than a
     * NullPointerException; otherwise the full class name must match the intent's component.
     */
    private static void assertStarted(Class<?> screen, Intent started) {
        assertNotNull("nothing started, expected " + screen.getSimpleName(), started);
        assertEquals(screen.getName(), started.getComponent().getClassName());
    }

    @Test
    public void homeButtonsOpenTheirScreens() {
        Activity home = Host.launch(intent(HAHomeScreenActivity.class)).get();
        // The two arrays pair by index: button i must start screen i.
        int[] buttons = {R.id.btnHomeLokalitet, R.id.btnHomeKort, R.id.btnHomeFindLokalitet, R.id.btnHomeOmHA};
        Class<?>[] screens = {MainMapActivity.class, MapSelectActivity.class, MapFilterActivity.class, HAAboutActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            // Each click must start exactly one screen, taken in order by nextStarted; a click
            // that starts nothing fails in assertStarted with "nothing started, expected" and the
            // screen's name.
            assertTrue(home.findViewById(buttons[i]).performClick());
            Intent started = Host.nextStarted();
            assertStarted(screens[i], started);
            // Only the map select screen (i == 1) and the map filter screen (i == 2) must carry
            // back_to_home as true; the other two must carry false or leave it out, since the
            // default read here is false.
            assertEquals(screens[i].getSimpleName(), i == 1 || i == 2, started.getBooleanExtra("back_to_home", false));
        }
        // After the clicks, home must also be finishing.
        assertTrue(home.isFinishing());
    }

    /** A device with memory enough for the app's in-memory bitmap cache. */
    public static class HighMemoryDevice extends HaApplication {
        @Override
        public void onCreate() {
            // Set before super.onCreate, so whatever HaApplication.onCreate reads from the
            // ActivityManager already sees a memory class of 64.
            shadowOf((ActivityManager) getSystemService(ACTIVITY_SERVICE)).setMemoryClass(64);
            super.onCreate();
        }
    }

    /**
     * Runs under HighMemoryDevice because the rebinding steps below clear and then rely on the
     * in-memory bitmap cache.
     */
    @Test
    @Config(application = HighMemoryDevice.class)
    public void aboutShowsTextSponsorsLinksAndMovesSlides() {
        HAAboutActivity about = Host.<HAAboutActivity>launch(intent(HAAboutActivity.class)).get();
        PagedView pager = about.findViewById(R.id.pagedView);
        // Page 0 holds the about text with its arrows and link logo; page 1 holds the sponsor
        // list.
        View slide1 = pager.getChildAt(0), sponsors = pager.getChildAt(1);

        // The about text (text 43) arrives and the loading overlay goes.
        assertTrue(Host.await(() -> slide1.findViewById(R.id.activityLayout).getVisibility() == View.GONE));
        assertTrue(text(slide1, R.id.aboutText).startsWith("Velkommen til kortet over historiske steder i Danmark.\nTryk på en nål"));
        // The first slide has no earlier slide, so its back arrow is hidden.
        assertEquals(View.GONE, slide1.findViewById(R.id.imgPrev).getVisibility());

        // The sponsors (institutions of type 1) fill the list, each row with its name and logo.
        ListView list = sponsors.findViewById(R.id.tableView);
        // Three conditions together: the adapter holds three sponsors, all three rows exist as
        // child views, and the first row's logo has been set.
        assertTrue(Host.await(() -> list.getAdapter().getCount() == 3 && list.getChildCount() == 3
                && ((ImageView) list.getChildAt(0).findViewById(R.id.sponsor_list_item_thumb)).getDrawable() != null));
        assertEquals(View.GONE, sponsors.findViewById(R.id.activityLayout).getVisibility());
        assertEquals("Sponsorer", text(sponsors, R.id.textView1));
        assertEquals("Københavns Stadsarkiv", text(list.getChildAt(1), R.id.sponsor_list_item_text));

        // A row rebound before its earlier logo arrives keeps the logo of the sponsor it now shows.
        app.getApi().getCache().clearMemory();
        View row = list.getChildAt(0);
        ImageView logo = row.findViewById(R.id.sponsor_list_item_thumb);
        // The shared row is rebound from position 0 to position 1, which starts that sponsor's
        // logo load.
        list.getAdapter().getView(1, row, list);
        Host.settle(); // the second logo is back in memory from the disk
        // Rebinding to 0 starts a load for the first logo, and the row is switched back to 1
        // before that load ends.
        list.getAdapter().getView(0, row, list);
        list.getAdapter().getView(1, row, list);
        // The second logo is in memory by now, so binding to position 1 sets it at once; the cast
        // assumes a BitmapDrawable is shown.
        Bitmap second = ((BitmapDrawable) logo.getDrawable()).getBitmap();
        Host.settle();
        // The late answer for position 0 must not replace the logo of the sponsor the row now
        // shows.
        assertSame(second, ((BitmapDrawable) logo.getDrawable()).getBitmap());
        // Binds the row back to its own position and lets its logo arrive, so the clicks below see
        // the list as it was laid out.
        list.getAdapter().getView(0, row, list);
        Host.settle();

        // A row opens its site; a logo opens its link.
        list.performItemClick(list.getChildAt(1), 1, list.getAdapter().getItemId(1));
        Intent site = Host.nextStarted();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://stadsarkiv.kbh.example/", site.getDataString());
        // The logo on the first slide, separate from the sponsor rows, opens its own link.
        slide1.findViewById(R.id.imageView1).performClick();
        assertEquals("http://studio.example/", Host.nextStarted().getDataString());

        // The arrows move between the slides.
        slide1.findViewById(R.id.imgNext).performClick();
        assertEquals(1, pager.getCurrentPage());
        sponsors.findViewById(R.id.imgPrev).performClick();
        assertEquals(0, pager.getCurrentPage());

        // Back from about starts home rather than only closing.
        about.onBackPressed();
        assertStarted(HAHomeScreenActivity.class, Host.nextStarted());
    }

    @Test
    public void listShowsVisibleGeosNearestFirstAndOpensDetails() {
        // As the map menu does: the visible geos, sorted by distance from the device.
        app.VisibleGeos = new ArrayList<>(app.getData().ActiveGeos);
        assertEquals(8, app.VisibleGeos.size());
        // Sorts VisibleGeos in place by distance from the given point and records each geo's
        // LastKnownDistance, which the list shows.
        app.getData().Geos.sortByDistance(new GeoPoint(55.6761, 12.5683), app.VisibleGeos);
        GeoListActivity activity = Host.<GeoListActivity>launch(intent(GeoListActivity.class)).get();

        ListView list = activity.findViewById(R.id.geo_list);
        assertEquals(8, list.getAdapter().getCount());
        View first = list.getChildAt(0);
        Geo nearest = app.VisibleGeos.get(0);
        assertEquals("Bombardementet af København", text(first, R.id.geo_list_item_text));
        // The row shows the distance in km with up to two decimals: a LastKnownDistance of 1234
        // gives 1.234, which "#.##" prints as 1.23, so the row reads "1.23 km".
        assertEquals(new DecimalFormat("#.##").format(nearest.LastKnownDistance / 1000f) + " km",
                text(first, R.id.geo_list_item_disctance));
        // A whole number of km would print with no decimals at all, and the distance check above
        // would not test the decimals.
        assertTrue(nearest.LastKnownDistance % 1000 != 0); // so the km show their decimals

        // Thumbnails load once binding has paused: content, then its first image.
        Host.run(100);
        assertTrue(Host.await(() -> ((ImageView) first.findViewById(R.id.geo_list_item_thumb)).getDrawable() != null));
        // Loading the thumbnail also stores the id of the content's first image on the geo.
        assertEquals(5009, nearest.ThumbId);

        // Clicking a row makes its geo the selection before starting details.
        list.performItemClick(list.getChildAt(1), 1, list.getAdapter().getItemId(1));
        assertEquals("Rundetårn", app.SelectedGeo.getTitle());
        Intent details = Host.nextStarted();
        assertStarted(GeoDetailsActivity.class, details);
        // The list marks the details intent with fromList, which decides where back leads from
        // details.
        assertTrue(details.getBooleanExtra("fromList", false));

        // Back from the list starts the map screen.
        activity.onBackPressed();
        assertStarted(MainMapActivity.class, Host.nextStarted());
    }

    @Test
    public void detailsShowInfoAndTextPagesAndButtonsAct() {
        // Details shows the application's selection, so it must be set before launch.
        app.SelectedGeo = app.getData().Geos.getById(101);
        // Clears earlier log lines, so the tracking line checked at the end must come from this
        // launch.
        ShadowLog.clear();
        GeoDetailsActivity activity = Host.<GeoDetailsActivity>launch(
                intent(GeoDetailsActivity.class).putExtra("fromList", true)).get();
        PagedView pager = activity.findViewById(R.id.geo_details_paged);
        View info = pager.getChildAt(0);

        assertEquals("Sankt Knuds Kirke", text(activity.getWindow().getDecorView(), R.id.geo_details_title));
        // The content, its first image and the two texts arrive.
        assertTrue(Host.await(() -> info.findViewById(R.id.geo_details_info_thumb_container).getVisibility() == View.VISIBLE
                && pager.getChildCount() == 3
                && pager.getChildAt(2).findViewById(R.id.loading).getVisibility() == View.GONE));
        assertEquals(View.GONE, info.findViewById(R.id.loading).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.loading).getVisibility());
        assertEquals("Sankt Knuds Kirke", text(info, R.id.geo_details_info_title));
        assertTrue(text(info, R.id.geo_details_info_text).contains("Gotisk domkirke midt i Odense."));
        ViewGroup topics = info.findViewById(R.id.geo_details_info_topics_list);
        // Exactly the geo's two topics, in this order, each as one child row.
        assertEquals(2, topics.getChildCount());
        assertEquals("Religion", text(topics.getChildAt(0), R.id.geo_details_topics_item_text));
        assertEquals("Seværdighed", text(topics.getChildAt(1), R.id.geo_details_topics_item_text));
        assertNotNull(((ImageView) info.findViewById(R.id.geo_details_info_thumb)).getDrawable());
        // The media counts are shown as Danish words: "3 billeder" (images), "2 videoer" (videos)
        // and "2 PDF'er" (PDFs).
        assertEquals("3 billeder", text(info, R.id.geo_details_info_thumb_text));
        assertEquals("2 videoer", text(info, R.id.geo_details_info_youtube));
        assertEquals("2 PDF'er", text(info, R.id.geo_details_info_pdf));
        assertEquals("Kirkens historie", text(pager.getChildAt(1), R.id.plain_info_title));
        assertEquals("Knud den Hellige", text(pager.getChildAt(2), R.id.plain_info_title));
        assertTrue(text(pager.getChildAt(2), R.id.plain_info_text).contains("Kong Knud blev dræbt"));

        // The thumbnail opens the gallery of this content.
        info.findViewById(R.id.geo_details_info_thumb).performClick();
        Intent gallery = Host.nextStarted();
        assertStarted(ImageViewActivity.class, gallery);
        assertTrue(gallery.getBooleanExtra("fromList", false));
        // The thumbnail click puts the content on the application as SelectedGeoContent before the
        // gallery starts.
        assertEquals(101, app.SelectedGeoContent.getId());

        // The accept button starts the map screen.
        activity.findViewById(R.id.geo_details_accept).performClick();
        assertStarted(MainMapActivity.class, Host.nextStarted());

        // Sharing starts a chooser titled "Del" around an ACTION_SEND intent whose text is the
        // geo's title.
        activity.findViewById(R.id.geo_details_social).performClick();
        Intent chooser = Host.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Del", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Sankt Knuds Kirke", share.getStringExtra(Intent.EXTRA_TEXT));

        // Opened with fromList true, so back starts the list; the test below shows the map without
        // it.
        activity.onBackPressed();
        assertStarted(GeoListActivity.class, Host.nextStarted());

        List<String> logged = new ArrayList<>();
        // Gathers the messages logged under the tag "NorneVo"; the list's toString becomes the
        // failure message, so a failure shows what was logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NorneVo")) logged.add(item.msg);
        // The tracking line carries the geo's id and title.
        assertTrue(logged.toString(), logged.contains("Track: viewing /app/showgeo/101/Sankt Knuds Kirke"));
    }

    @Test
    public void detailsOfGeoWithoutMediaHideThoseRowsAndBackGoesToMap() {
        // Geo 108 has text but no images, videos or PDFs.
        app.SelectedGeo = app.getData().Geos.getById(108);
        GeoDetailsActivity activity = Host.<GeoDetailsActivity>launch(intent(GeoDetailsActivity.class)).get();
        PagedView pager = activity.findViewById(R.id.geo_details_paged);
        View info = pager.getChildAt(0);

        // Only the info page loads here, so the wait ends when its loading view goes.
        assertTrue(Host.await(() -> info.findViewById(R.id.loading).getVisibility() == View.GONE));
        assertTrue(text(info, R.id.geo_details_info_text).contains("Herregård og oldtidsmuseum"));
        for (int id : new int[] {R.id.geo_details_info_thumb_container, R.id.geo_details_info_youtube, R.id.geo_details_info_pdf}) {
            assertEquals(View.GONE, info.findViewById(id).getVisibility());
        }
        // No text pages are added, so the info page stays the only page.
        assertEquals(1, pager.getChildCount());

        // Launched without fromList, so back starts the map, not the list.
        activity.onBackPressed();
        assertStarted(MainMapActivity.class, Host.nextStarted());
    }
}
