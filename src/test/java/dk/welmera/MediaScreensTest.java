/*
 * Robolectric tests of the image gallery, PDF list and video list for geo 101, each prepared as
 * the details screen does. setUp waits for geo 101 in the model, makes it the SelectedGeo and
 * fetches its GeoContent through the app's API. Each test copies the part it needs (images, PDF
 * ids or video links) into an app field before launching its screen. Asynchronous replies are
 * collected through listeners and polled with Host.await. Started intents, downloads, toasts,
 * dialogs and installed activities are observed through Host and Robolectric shadows.
 */
package dk.welmera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import dk.welmera.Activity.GeoDetailsActivity;
import dk.welmera.Activity.ImageViewActivity;
import dk.welmera.Activity.PdfListActivity;
import dk.welmera.Activity.YoutubeListActivity;
import dk.welmera.Adapter.PdfListAdapter;
import dk.welmera.Adapter.YoutubeListAdapter;
import dk.welmera.Model.GeoContent;
import dk.welmera.Model.Meta;
import dk.nornevo.event.SdJsonResponseListener;
import dk.nornevo.remote.JsonResponseError;

import greendroid.widget.PagedAdapter;
import greendroid.widget.PagedView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The gallery, the PDF list and the video list of Sankt Knuds Kirke (geo 101),
 * set up as the details screen does, against the content-service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaScreensTest {

    /**
     * Set in setUp; SelectedGeo is geo 101 for every test.
     */
    private HaApplication app;
    /**
     * The GeoContent for geo 101, fetched once per test in setUp; tests take its images, PDF ids
     * or video links from it.
     */
    private GeoContent content;

    @Before
    public void setUp() {
        Host.setUp();
        app = (HaApplication) RuntimeEnvironment.getApplication();
        // Waits until geo 101 is present in the loaded data before selecting it.
        assertTrue(Host.await(() -> app.getData().Geos.getById(101) != null));
        app.SelectedGeo = app.getData().Geos.getById(101);
        // The reply may arrive on another thread; AtomicReference hands the value over with
        // visibility guaranteed.
        AtomicReference<GeoContent> fetched = new AtomicReference<>();
        app.getApi().getGeoContent(101, new SdJsonResponseListener<GeoContent>() {
            @Override public void completed(GeoContent event) { fetched.set(event); }

            // A failed fetch is ignored here, which leaves the reference null so that the await
            // below fails the setup.
            @Override public void failed(JsonResponseError error) { }
        });
        assertTrue(Host.await(() -> fetched.get() != null));
        content = fetched.get();
    }

    @Test
    public void galleryShowsAPagePerImageWithCounterAndCaptionAndATapTogglesTheChrome() {
        // The gallery reads its images from SelectedGeoContent, so it is set before launch;
        // fromList is the flag expected back on exit.
        app.SelectedGeoContent = content;
        Activity gallery = Host.launch(new Intent(app, ImageViewActivity.class).putExtra("fromList", true)).get();
        PagedView pages = gallery.findViewById(R.id.pagedView);
        // There is one page per image, each showing its own position out of three.
        assertEquals(3, pages.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals("Billede " + (i + 1) + " ud af 3", text(pages.getChildAt(i), R.id.text_numpics));
        }
        View first = pages.getChildAt(0);
        View caption = first.findViewById(R.id.bottomview);
        ImageView image = first.findViewById(R.id.imageView);
        // The caption and the bitmap both appear asynchronously, so both are awaited together.
        assertTrue(Host.await(() -> caption.getVisibility() == View.VISIBLE && image.getDrawable() != null));
        assertEquals("1890: Kirken set fra Klosterbakken", text(first, R.id.description));
        assertEquals("1925: Kirkens indre med højalteret", text(pages.getChildAt(1), R.id.description));
        assertEquals(View.INVISIBLE, first.findViewById(R.id.progressBar).getVisibility());

        // Each tap on the image toggles the top bar and the caption between VISIBLE and INVISIBLE.
        image.performClick();
        assertEquals(View.INVISIBLE, first.findViewById(R.id.topbar).getVisibility());
        assertEquals(View.INVISIBLE, caption.getVisibility());
        image.performClick();
        assertEquals(View.VISIBLE, first.findViewById(R.id.topbar).getVisibility());
        assertEquals(View.VISIBLE, caption.getVisibility());

        // A page bound to another image while the chrome is hidden shows that image's caption
        // once a tap shows the chrome again.
        image.performClick();
        // The adapter rebinds the first page's view to image 1 while the chrome is hidden. The
        // next tap must then show image 1's caption, not image 0's.
        adapter(pages).getView(1, first, pages);
        image.performClick();
        assertTrue(Host.await(() -> text(first, R.id.description).equals("1925: Kirkens indre med højalteret")));

        // Back returns to the details screen and carries fromList true back to it.
        gallery.onBackPressed();
        Intent back = Host.nextStarted();
        assertEquals(GeoDetailsActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("fromList", false));
    }

    @Test
    public void pdfListShowsTitlesAndATapQueuesTheDownloadAndSaysSo() {
        // The PDF list takes its ids from SelectedGeoPdfs; its titles arrive asynchronously, hence
        // the await.
        app.SelectedGeoPdfs = content.getPdfids();
        Activity pdfs = Host.launch(new Intent(app, PdfListActivity.class)).get();
        ListView list = pdfs.findViewById(R.id.geo_list);
        List<String> expected = Arrays.asList("Sankt Knuds Kirke - bygningshistorie", "Knud den Helliges skrin");
        assertTrue(Host.await(() -> expected.equals(rowTexts(list))));

        // Row 1 is PDF 7002. The tap enqueues exactly one DownloadManager request for it and shows
        // the download toast.
        list.performItemClick(list.getChildAt(1), 1, 1);
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        assertEquals("http://service.welmera.dk/pdf/7002", shadowOf(request).getUri().toString());
        assertEquals(app.getString(R.string.download), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRecycledPdfOrVideoRowKeepsTheTextOfItsNewItem() {
        // A bare activity is used only as a context. The ListView is the parent the adapters
        // inflate rows into.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ListView parent = new ListView(host);
        List<String> links = content.getYoutubeLinks();
        List<String> done = new ArrayList<>();
        // The second item's text is at hand, the first one's is still to come when the row is rebound.
        app.getApi().getPdfMeta(7002, meta(done));
        app.getApi().getYoutubeMeta(links.get(1), meta(done));
        // Waits until both replies have arrived, so those two texts are ready before any row is
        // bound.
        assertTrue(Host.await(() -> done.size() == 2));

        // Each row is created for item 0 and rebound to item 1 straight away. After the clock
        // runs, the row must show item 1's text, so a later reply for item 0 must not overwrite
        // it.
        PdfListAdapter pdfs = new PdfListAdapter(host, List.of(7001, 7002), parent);
        View pdfRow = pdfs.getView(0, null, parent);
        pdfs.getView(1, pdfRow, parent);
        YoutubeListAdapter videos = new YoutubeListAdapter(host, links, parent);
        View videoRow = videos.getView(0, null, parent);
        videos.getView(1, videoRow, parent);
        Host.run(1000);
        assertEquals("Knud den Helliges skrin", text(pdfRow, R.id.geo_list_item_text));
        assertEquals("Krypten og relikvieskrinene", text(videoRow, R.id.geo_list_item_text));
    }

    @Test
    public void videoListShowsTitlesAndThumbnailsAndATapPlaysOrSaysThePlayerIsMissing() {
        app.SelectedGeoYoutube = content.getYoutubeLinks();
        Activity videos = Host.launch(new Intent(app, YoutubeListActivity.class)).get();
        // The screen title is read from the decor view, because that helper takes a View.
        assertEquals("Videoer", text(videos.getWindow().getDecorView(), R.id.geo_list_title));
        ListView list = videos.findViewById(R.id.geo_list);
        List<String> expected = Arrays.asList("Rundvisning i Sankt Knuds Kirke", "Krypten og relikvieskrinene");
        assertTrue(Host.await(() -> expected.equals(rowTexts(list))));

        // No YouTube app: the dialog that says the player service is missing, and nothing started.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // A null from nextStarted means the tap started no activity.
        assertNull(Host.nextStarted());

        // With a player that takes the intent, the tap starts it with the video's id.
        ComponentName player = new ComponentName("com.google.android.youtube", "com.google.android.youtube.api.StandalonePlayerActivity");
        // The player activity is registered with an intent filter for the START action, so that
        // the intent resolves.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(player);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(player,
                new IntentFilter("com.google.android.youtube.api.StandalonePlayerActivity.START"));
        // Row 1 is the second video link; its id goes into the video_id extra.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent started = Host.nextStarted();
        assertEquals("com.google.android.youtube.api.StandalonePlayerActivity.START", started.getAction());
        assertEquals("com.google.android.youtube", started.getPackage());
        assertEquals("Tb7pW0rVn5c", started.getStringExtra("video_id"));

        // Thumbnails load asynchronously, so they are polled.
        assertTrue("thumbnails", Host.await(() -> thumbnailsShown(list)));
    }

    // -- helpers

    private static SdJsonResponseListener<Meta> meta(List<String> done) {
        return new SdJsonResponseListener<Meta>() {
            @Override public void completed(Meta meta) { done.add(meta.getText()); }

            @Override public void failed(JsonResponseError error) { }
        };
    }

    private static PagedAdapter adapter(PagedView pages) {
        try {
            // PagedView keeps its adapter in a private field, read here by reflection; a failure
            // is rethrown as AssertionError.
            java.lang.reflect.Field adapter = PagedView.class.getDeclaredField("mAdapter");
            adapter.setAccessible(true);
            return (PagedAdapter) adapter.get(pages);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static List<String> rowTexts(ListView list) {
        List<String> texts = new ArrayList<>();
        // Collects each laid-out row's text in order, for comparison with the expected titles.
        for (int i = 0; i < list.getChildCount(); i++) texts.add(text(list.getChildAt(i), R.id.geo_list_item_text));
        return texts;
    }

    /** Each row shows a bitmap from the service in place of the layout's PDF symbol. */
    private static boolean thumbnailsShown(ListView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView thumb = list.getChildAt(i).findViewById(R.id.geo_list_item_thumb);
            // A row whose drawable was created from R.drawable.pdf_symbol still shows the layout's
            // symbol and counts as not loaded.
            if (thumb.getDrawable() == null || shadowOf(thumb.getDrawable()).getCreatedFromResId() == R.drawable.pdf_symbol) {
                return false;
            }
        }
        // An empty list counts as not shown.
        return list.getChildCount() > 0;
    }
}
