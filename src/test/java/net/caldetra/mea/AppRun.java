/*
 * Runs the whole app once under Robolectric with native graphics against a CmsServer on a free
 * port, and reports what it shows rather than asserting anything. It points the app's server URL
 * at that port and launches MainActivity, either with the package's launch intent or with a VIEW
 * intent for the "link" system property. It then drains the main looper until convention data has
 * loaded, prints the current fragment, its title, any modal and any alert text, and renders the
 * topmost window to target/screen.png. The server is stopped in the finally block even when a step
 * throws.
 */
package net.caldetra.mea;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.view.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;

import cms.CmsServer;

/**
 * Starts the app as the README says (not part of the test suite: run it with -Dtest=AppRun):
 * the CMS stand-in on a free port, Main, then MainActivity from the manifest with the link given
 * in -Dlink; prints the screen shown and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

    @Test
    public void run() throws Exception {
        // Port 0 lets the server pick a free port; getPort reports the chosen one only after
        // start, which is why the URL is built afterwards.
        CmsServer cms = new CmsServer(0, Paths.get("stubs/cms/data.json"));
        cms.start();
        try {
            // Set before the activity is built so its first server calls already go to this
            // server.
            GlobalPreferences.getInstance().setServerUrl("http://127.0.0.1:" + cms.getPort() + "/");
            Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            String link = System.getProperty("link", "");
            if (!link.isEmpty()) {
                // setClass makes the intent explicit, so the link goes straight to MainActivity
                // without intent resolution.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
            }
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
            // the splash's loads and the sync of a convention the link enters (at most 30 s), then a second more
            GlobalPreferences preferences = GlobalPreferences.getInstance();
            // Deadline is 30,000,000,000 ns, that is 30 s from now.
            long end = System.nanoTime() + 30_000_000_000L;
            // Each pass idles the main looper and sleeps 20 ms. While data is missing (no
            // convention stored, or a current convention not yet synced) and the deadline has not
            // passed, i is reset to -1 so counting restarts; the loop ends only after 50 passes in
            // a row without a reset, about one second. Past the deadline no reset happens, so it
            // finishes its 50 passes whatever the state.
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
                String convention = preferences.getCurrentConventionString();
                if ((DatabaseController.getDaoSession().getConventionDao().count() == 0
                        || !convention.isEmpty() && !preferences.isConventionSync(Long.parseLong(convention))) && System.nanoTime() < end) {
                    i = -1;
                }
            }
            View screen = activity.getWindow().getDecorView();
            TextView title = activity.findViewById(R.id.titlebarTitle);
            System.out.println("Screen: " + ViewController.getCurrentFragment().getClass().getSimpleName()
                    + (title != null ? " \"" + title.getText() + "\"" : ""));
            Fragment modal = ViewController.getCurrentModal();
            if (modal != null) {
                System.out.println("Modal: " + modal.getClass().getSimpleName());
            }
            // The latest dialog may already be dismissed, hence the isShowing check.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                if (dialog instanceof AlertDialog) {
                    System.out.println("Alert: " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
                }
                // A showing dialog has its own window above the activity, so its decor view is
                // drawn instead.
                screen = dialog.getWindow().getDecorView();
            }
            // A view that was never laid out has width or height 0, and createBitmap rejects zero
            // sizes, so both are at least 1.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target/screen.png");
            // Creates the target directory if it does not exist yet.
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("PNG: " + png.getAbsolutePath());
        } finally {
            cms.stop();
        }
    }
}
