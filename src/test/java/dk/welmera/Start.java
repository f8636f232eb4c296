/*
 * Runs the app as a device would and records each screen it reaches. It resolves the launcher
 * Activity from the manifest, or the Activity taking the -Dstart.uri URI, then launches it. It
 * follows every Activity started after that through Host.nextStarted until none is left. Each
 * screen is drawn repeatedly while Host.run lets time pass, then saved as a PNG, and its visible
 * texts are printed.
 */
package dk.welmera;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches the app from its manifest as Android does (the Application, then the
 * launcher Activity, or the Activity that takes the URI given as -Dstart.uri), lets its clock and
 * background work run, follows each Activity it starts, and for each screen writes a PNG under
 * target/screens/ and prints its name and texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws IOException {
        Host.setUp();
        // An empty property means the launcher intent; any other value is parsed as a browsable
        // VIEW URI.
        String uri = System.getProperty("start.uri", "");
        Intent intent = uri.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        // The first match in the app's own package is used; with no match, get(0) throws and the
        // run stops.
        intent.setClassName(intent.getPackage(), found.get(0).activityInfo.name);

        // The native graphics start on the main thread, before any background thread decodes.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));

        File screens = new File("target/screens");
        screens.mkdirs();
        for (int n = 1; intent != null; n++, intent = Host.nextStarted()) {
            Activity activity = Host.launch(intent).get();
            View root = activity.getWindow().getDecorView();
            String name = activity.getClass().getSimpleName();
            // A view with no size would make createBitmap fail, so each side is at least 1 pixel.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            // Frames ask for what the screen shows (the map's tiles), which later frames show.
            for (int frame = 0; frame < 3; frame++) {
                root.draw(new Canvas(bitmap));
                Host.run(500);
            }
            root.draw(new Canvas(bitmap));
            // Numbered in launch order, e.g. "1-HAHomeScreenActivity.png".
            File png = new File(screens, n + "-" + name + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== " + activity.getClass().getName() + " -> " + png);
            printTexts(root);
            // Lets timed work run, such as a screen starting the next one; the loop ends once
            // nextStarted returns null.
            Host.run(6000);
        }
    }

    /**
     * Depth first, printing non-empty TextView texts; a view that is not VISIBLE is skipped along
     * with everything beneath it.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
