// Tests of the framework's calls that nothing in the app uses yet, each used as a caller would.
package dk.nornevo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewFlipper;

import dk.nornevo.adapters.SectionItem;
import dk.nornevo.adapters.SectionListAdapter;
import dk.nornevo.animation.FlipperAnimator;
import dk.nornevo.animation.SdAnimationCache;
import dk.nornevo.controllers.TabViewController;
import dk.nornevo.controllers.ViewController;
import dk.nornevo.helpers.GpsHelper;
import dk.nornevo.helpers.JsonHelper;
import dk.nornevo.utils.Decompress;
import dk.nornevo.utils.RequiresService;
import dk.nornevo.widgets.CacheableRelativeLayout;
import dk.nornevo.widgets.SlideMenu;
import dk.welmera.Controller.PlainInfoController;
import dk.welmera.Host;
import dk.welmera.Model.Tag;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.constants.TileStore;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Runs on Robolectric, so platform classes are shadows whose state the tests set and read through
 * shadowOf.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameworkCallsTest {

    /**
     * A plain, fully set-up activity that most tests use as their context.
     */
    private Activity activity;

    @Before
    public void setUp() {
        // Called before each test, ahead of building the activity.
        Host.setUp();
        // setup drives the activity through create, start and resume.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void tabViewControllerAddsTabsShowingTheirTitles() {
        // Tabs adds its tabs in onCreate, so they exist once setup returns.
        Tabs tabs = Robolectric.buildActivity(Tabs.class).setup().get();
        TabHost host = tabs.getTabHost();
        // The tag is the tab title followed by _tab.
        TabHost.TabSpec spec = shadowOf(host).getSpecByTag("Liste_tab");
        View indicator = shadowOf(spec).getIndicatorAsView();
        assertEquals("Liste", ((TextView) indicator.findViewById(R.id.nornevo_tab_title)).getText().toString());
        // The Liste tab's content is an intent for the Tabs activity itself.
        assertEquals(Tabs.class.getName(), shadowOf(spec).getContentAsIntent().getComponent().getClassName());
        host.setCurrentTabByTag("Liste_tab");
        // Liste was added second, so its index is 1.
        assertEquals(1, host.getCurrentTab());
    }

    @Test
    public void sectionListAdapterPutsAHeaderAboveEachSection() {
        // Two sections, Kirker and Borge, are given interleaved.
        Sections adapter = new Sections(activity, new ArrayList<>(Arrays.asList(new Named("Kirker", "Domkirken"),
                new Named("Borge", "Nonnebakken"), new Named("Kirker", "Sankt Knud"), new Named("Borge", "Kastellet"))));
        FrameLayout parent = new FrameLayout(activity);
        List<String> shown = new ArrayList<>();
        // Each row is passed back as convertView for the next position, so recycled rows are
        // covered too.
        View recycled = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            ViewGroup row = (ViewGroup) adapter.getView(i, recycled, parent);
            // A row's first child is the header and its second is the item text; the header is
            // visible only on a section's first row.
            TextView header = (TextView) row.getChildAt(0);
            shown.add((header.getVisibility() == View.VISIBLE ? header.getText() + ": " : "")
                    + ((TextView) row.getChildAt(1)).getText());
            recycled = row;
        }
        // Sections come out sorted by name, Borge before Kirker, and items keep their input order
        // within a section: Nonnebakken before Kastellet, Domkirken before Sankt Knud.
        assertEquals(Arrays.asList("Borge: Nonnebakken", "Kastellet", "Kirker: Domkirken", "Sankt Knud"), shown);
    }

    @Test
    public void slideMenuStartsCollapsedFromItsAttributeAndOpensAndCloses() {
        // The attribute set alone makes the menu start with its content hidden.
        SlideMenu menu = new SlideMenu(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.contentCollapsed, "true").build());
        FrameLayout content = new FrameLayout(activity);
        View handle = new View(activity);
        // The handle is 60 pixels wide, which is the width the asserts expect the hidden content
        // to keep on screen.
        content.addView(handle, new FrameLayout.LayoutParams(60, 60));
        // Each setter returns the menu, so the calls chain.
        menu.setMenuView(new TextView(activity)).setContentView(content).setHideByView(handle);
        List<String> events = new ArrayList<>();
        menu.eShowStarting.add(e -> events.add("showStarting"));
        menu.eShowComplete.add(e -> events.add("showComplete"));
        menu.eHideStarting.add(e -> events.add("hideStarting"));
        menu.eHideComplete.add(e -> events.add("hideComplete"));
        activity.setContentView(menu);
        // Lets layout run, so the positions below are measured.
        Host.settle();
        // The content's parent is the sliding view whose left edge the asserts follow.
        View slider = (View) content.getParent();
        assertTrue(menu.isContentHidden());
        assertEquals(menu.getWidth() - 60, slider.getLeft()); // only the handle's strip shows

        // Toggling from hidden shows the content; 500 ms covers the slide.
        menu.toggle();
        Host.run(500);
        assertFalse(menu.isContentHidden());
        assertEquals(0, slider.getLeft());
        menu.contentHide();
        Host.run(500);
        assertEquals(menu.getWidth() - 60, slider.getLeft());
        // Each show and hide fires its start and complete events once, in order.
        assertEquals(Arrays.asList("showStarting", "showComplete", "hideStarting", "hideComplete"), events);
    }

    @Test
    public void requiresServiceAsksForTheNetworkOrLetsTheActionRun() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        List<String> ran = new ArrayList<>();
        // With no active network, Network shows the dialog and returns false, so nothing is added.
        shadowOf(cm).setActiveNetworkInfo(null);
        if (RequiresService.Network(activity)) ran.add("offline");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.nornevo_service_dialog_network_message),
                shadowOf(dialog).getMessage().toString());
        // The positive button dismisses the dialog and opens the wireless settings.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertFalse(dialog.isShowing());
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // When connected, Network returns true and shows no new dialog.
        if (RequiresService.Network(activity)) ran.add("online");
        assertEquals(Arrays.asList("online"), ran);
        // The latest dialog is still the first one, so none was shown while online.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void gpsHelperPassesOnBetterFixesWhileListening() throws Exception {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled before either helper starts.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // a provider that refuses the registration (no location permission) leaves it not listening
        java.lang.reflect.Field service = LocationManager.class.getDeclaredField("mService");
        service.setAccessible(true);
        LocationManager refusing = new LocationManager(activity, (android.location.ILocationManager) service.get(lm)) {
            @Override public boolean isProviderEnabled(String provider) { return true; }

            // Throws the way the platform does when the location permission is missing.
            @Override public void requestLocationUpdates(String provider, long time, float distance, LocationListener l) {
                throw new SecurityException("no location permission");
            }
        };
        // The wrapper hands the refusing manager to the helper for any service name.
        GpsHelper denied = new GpsHelper(new ContextWrapper(activity) {
            @Override public Object getSystemService(String name) { return refusing; }
        });
        // startListening reports the refusal as false instead of throwing.
        assertFalse(denied.startListening());
        assertFalse(denied.isListening());

        // With the permission granted, the real shadow manager accepts the registration.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        GpsHelper gps = new GpsHelper(activity);
        List<Float> accuracies = new ArrayList<>();
        // Records each passed-on fix by its accuracy in metres.
        gps.eLocationChanged.add(e -> accuracies.add(((Location) e.getSource()).getAccuracy()));
        assertTrue(gps.startListening());

        long now = System.currentTimeMillis();
        // The first fix, 20 m, is passed on.
        shadowOf(lm).simulateLocation(fix(20, now));
        shadowOf(lm).simulateLocation(fix(500, now + 1000)); // far less accurate: dropped
        // 5 m is better than the kept 20 m, so it is passed on.
        shadowOf(lm).simulateLocation(fix(5, now + 2000));
        Host.settle();
        // After stopListening, even a 1 m fix is not passed on.
        gps.stopListening();
        shadowOf(lm).simulateLocation(fix(1, now + 3000));
        Host.settle();
        assertEquals(Arrays.asList(20f, 5f), accuracies);
    }

    @Test
    public void decompressUnzipsFilesIntoInternalStorage() throws Exception {
        // A larger entry checks that the whole 3000-byte file is copied.
        byte[] big = "x".repeat(3000).getBytes();
        // One folder entry, then two files at the top level; both files unpack and true is
        // returned.
        assertTrue(Decompress.unzipInternal(new ByteArrayInputStream(
                zip("mappe/", null, "a.txt", "hej".getBytes(), "b.txt", big)), activity));
        // Files land in the app's private files folder and are read back through openFileInput.
        assertEquals("hej", new String(IOUtils.toByteArray(activity.openFileInput("a.txt"))));
        assertEquals(3000, IOUtils.toByteArray(activity.openFileInput("b.txt")).length);
        // an entry in a folder can't be written there: reported as false
        assertFalse(Decompress.unzipInternal(new ByteArrayInputStream(zip("mappe/c.txt", "c".getBytes())), activity));
    }

    @Test
    public void jsonHelperConvertsListsBothWays() throws Exception {
        // Each object becomes a Tag in array order, so index 1 is the one with id 88.
        ArrayList<Tag> tags = JsonHelper.JsonToSerializableList(
                new JSONArray("[{\"id\":21,\"singName\":\"Ark\u00e6ologi\"},{\"id\":88,\"singName\":\"Religion\"}]"), Tag.class);
        assertEquals(88, tags.get(1).getId());
        JSONArray json = JsonHelper.SerializableListToJson(tags);
        // The non-ASCII name survives the round trip.
        assertEquals("Ark\u00e6ologi", json.getJSONObject(0).getString("singName"));

        JSONArray strings = JsonHelper.StringListToJson(new ArrayList<>(Arrays.asList("a", "", "b")));
        // Empty strings are dropped on reading by default; passing false keeps them.
        assertEquals(Arrays.asList("a", "b"), JsonHelper.JsonToStringList(strings));
        assertEquals(Arrays.asList("a", "", "b"), JsonHelper.JsonToStringList(strings, false));
        // stripNull turns the text NULL into an empty string.
        assertEquals("", JsonHelper.stripNull("NULL"));
    }

    @Test
    public void flipperAnimatorFlipsWithCachedAnimations() {
        Animation in = SdAnimationCache.get(activity, android.R.anim.slide_in_left);
        // The cache returns the same Animation instance for the same resource.
        assertSame(in, SdAnimationCache.get(activity, android.R.anim.slide_in_left));
        Animation lowIn = SdAnimationCache.get(activity, android.R.anim.fade_in);
        FlipperAnimator animator = new FlipperAnimator().setHighIn(in).setLowIn(lowIn);
        ViewFlipper flipper = new ViewFlipper(activity);
        for (int i = 0; i < 3; i++) flipper.addView(new View(activity));

        // Moving to a higher index uses the high-in animation; moving to a lower one uses the
        // low-in animation.
        animator.FlipTo(flipper, 2);
        assertEquals(2, flipper.getDisplayedChild());
        assertSame(in, flipper.getInAnimation());
        animator.FlipTo(flipper, 1);
        assertEquals(1, flipper.getDisplayedChild());
        assertSame(lowIn, flipper.getInAnimation());
        animator.FlipTo(flipper, 3); // no such child
        // An index past the last child leaves the flipper where it was.
        assertEquals(1, flipper.getDisplayedChild());
    }

    @Test
    public void cacheableRelativeLayoutDrawsFromItsCache() {
        CacheableRelativeLayout layout = new CacheableRelativeLayout(activity);
        int[] childDraws = {0};
        layout.addView(new View(activity) {
            // Counts the child's draws, so the test can see whether drawing reached it.
            @Override protected void onDraw(Canvas canvas) { childDraws[0]++; }
        }, 100, 100);
        // Measured and laid out at exactly 100 by 100, so the cache has a size.
        int exactly = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY);
        layout.measure(exactly, exactly);
        layout.layout(0, 0, 100, 100);
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));

        layout.buildDrawingCache();
        assertFalse(layout.isCached()); // built on the next draw
        layout.draw(canvas);
        assertTrue(layout.isCached());
        int afterBuild = childDraws[0];
        layout.draw(canvas);
        assertEquals(afterBuild, childDraws[0]); // drawn from the cache
        // After the cache is destroyed, the next draw reaches the child again, once.
        layout.destroyDrawingCache();
        assertFalse(layout.isCached());
        layout.draw(canvas);
        assertEquals(afterBuild + 1, childDraws[0]);
    }

    @Test
    public void tileStoreGivesTheCacheFolder() {
        // With external storage mounted, the tile folder is in the external cache; when storage is
        // removed, it is in the internal cache.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(new File(activity.getApplicationContext().getExternalCacheDir(), "tiles"), TileStore.get("tiles"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals(new File(activity.getApplicationContext().getCacheDir(), "tiles"), TileStore.get("tiles"));
    }

    @Test
    public void plainInfoControllerShowsTitleTextAndLoading() {
        // The setters and showLoading each return the controller, so the calls chain.
        PlainInfoController info = new PlainInfoController(activity).setTitle("Titel").setText("Tekst").showLoading();
        View v = info.getView();
        assertEquals("Titel", ((TextView) v.findViewById(dk.welmera.R.id.geo_details_info_title)).getText().toString());
        assertEquals("Tekst", ((TextView) v.findViewById(dk.welmera.R.id.geo_details_info_text)).getText().toString());
        assertEquals(View.VISIBLE, v.findViewById(dk.welmera.R.id.loading).getVisibility());
        info.hideLoading();
        // hideLoading sets the spinner to GONE, not INVISIBLE.
        assertEquals(View.GONE, v.findViewById(dk.welmera.R.id.loading).getVisibility());
    }

    /**
     * A GPS fix with only accuracy and time set; the time lets later fixes count as newer.
     */
    private static Location fix(float accuracy, long time) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setAccuracy(accuracy);
        l.setTime(time);
        return l;
    }

    /** Pairs of name and content (null for a folder). */
    private static byte[] zip(Object... entries) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream finishes the archive before the bytes are taken.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // Arguments come in name-and-content pairs, so their count must be even.
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry((String) entries[i]));
                // A null content writes an empty entry, used for folder names ending in a slash.
                if (entries[i + 1] != null) zip.write((byte[]) entries[i + 1]);
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /**
     * A TabActivity that adds two tabs, the second opening this same class.
     */
    public static class Tabs extends TabActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The tab host comes from the controller's view, which is set as content before any
            // tab is added.
            TabViewController tabs = new TabViewController(this);
            setContentView(tabs.getView());
            tabs.addActivityTab("Kort", Activity.class);
            tabs.addActivityTab("Liste", Tabs.class);
        }
    }

    /**
     * Only the section name belongs to SectionItem; the name field is read by the item update
     * below.
     */
    private static class Named implements SectionItem {
        final String section, name;
        Named(String section, String name) { this.section = section; this.name = name; }
        @Override public String getSectionName() { return section; }
    }

    /** A caller's adapter: header and item are TextViews. */
    private static class Sections extends SectionListAdapter {
        Sections(Activity context, List<Named> items) { super(context, items); }

        private ViewController text(View view) {
            // A recycled view is kept; otherwise a new TextView is wrapped in an anonymous
            // ViewController.
            return new ViewController(mContext, view != null ? view : new TextView(mContext)) { };
        }

        @Override protected ViewController getHeaderController(View view) { return text(view); }
        @Override protected ViewController getItemController(View view) { return text(view); }

        /**
         * Sets the header text to the section name, whether or not the row was recycled.
         */
        @Override protected void updateHeaderController(ViewController header, String name, Boolean recycled) {
            ((TextView) header.getView()).setText(name);
        }
        /**
         * The item is cast back to Named, so this adapter works only with Named items.
         */
        @Override protected void updateItemController(ViewController item, SectionItem named, Boolean recycled) {
            ((TextView) item.getView()).setText(((Named) named).name);
        }
    }
}
