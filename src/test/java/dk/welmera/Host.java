/*
 * Prepares the JVM and Robolectric for the tests and drives the paused main looper while
 * background threads work. setUp must run before any fetch: once per JVM it makes URL.getContent()
 * return the connection's stream, and on every call it mounts external storage and starts
 * ContentService with failing off. await polls in real time for up to 10 s, run advances the
 * looper's clock, and settle idles until nothing new arrives. Both await and run call settle or
 * idle, so tasks that background threads post to the main thread get run.
 */
package dk.welmera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import dk.welmera.Model.HaData;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import service.ContentService;

/**
 * The host's part for the tests and the start: the content-service stand-in, Android's answer to
 * URL.getContent() (the stream), and running the main thread while background work finishes.
 */
public final class Host {

    /**
     * The JDK accepts setContentHandlerFactory only once per JVM and throws an Error on a later
     * call; the flag avoids repeating the call, and the catch covers a class loaded afresh in
     * another Robolectric sandbox.
     */
    private static boolean sContentHandlerSet;

    public static synchronized void setUp() {
        if (!sContentHandlerSet) {
            try {
                // Every MIME type gets the same handler, which returns the raw input stream.
                URLConnection.setContentHandlerFactory(mimeType -> new ContentHandler() {
                    @Override
                    public Object getContent(URLConnection connection) throws IOException {
                        return connection.getInputStream();
                    }
                });
            } catch (Error alreadySetInThisJvm) {
                // set by an earlier sandbox: it answers the same way
            }
            sContentHandlerSet = true;
        }
        // A device's shared storage is mounted; osmdroid reads its tile cache only from there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ContentService.setFailing(false);
        ContentService.start();
    }

    /** Runs the main thread, background work included, until the condition holds or 10 s pass. */
    public static boolean await(BooleanSupplier condition) {
        // Measured in real time, not on the looper's clock, because background threads only make
        // progress in real time.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Runs whatever the main thread has pending, such as listener calls posted from
            // background work, before checking the condition.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            sleep(20);
        }
        return false;
    }

    /** Waits for the app data the stand-in serves (8 geos, 5 topic and 5 period tags, 3 maps and OSM), then lets its inflation end. */
    public static boolean awaitAppData() {
        HaData data = HaApplication.getInstance().getData();
        boolean loaded = await(() -> data.Geos.size() == 8 && data.TagsTopic.size() == 5
                && data.TagsPeriod.size() == 5 && data.Maps.size() == 4);
        // Settles even when the wait timed out, and then reports the timeout to the caller.
        settle();
        return loaded;
    }

    /** Runs the main thread for the given time of the app's clock, then lets background work end. */
    public static void run(long millis) {
        // Advances the looper's clock and runs posts that fall due within it; for example
        // run(4000) runs the delayed posts due in the first 4 s.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
        settle();
    }

    /** Runs the main thread until nothing new has come for a while. */
    public static void settle() {
        // Stops after 10 quiet rounds in a row (about 250 ms) or after 400 rounds (about 10 s),
        // even if work keeps arriving.
        for (int quiet = 0, round = 0; quiet < 10 && round < 400; round++) {
            // Read before idle(), so a round that had tasks to run resets the quiet count.
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            quiet = busy ? 0 : quiet + 1;
            sleep(25);
        }
    }

    /** The next Activity the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the Activity an intent names, as the system would, and lets it settle. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> launch(Intent intent) {
        try {
            // The intent's component must name an Activity class; the unchecked cast relies on
            // that.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            settle();
            return controller;
        } catch (ClassNotFoundException e) {
            // An unknown class fails the test instead of being declared as an exception.
            throw new AssertionError(e);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set for the caller after the sleep is cut short.
            Thread.currentThread().interrupt();
        }
    }
}
