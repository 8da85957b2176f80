/*
 * Runs the whole start against the local stub server on port 8765 and reports what appears. It
 * polls until the popular searches line has chips and at least one extension is installed. Then it
 * prints each visible text or described view, prints each installed extension's path and saves a
 * PNG of the window.
 */
package com.miteno.browser;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miteno.browser.hs.extensions.Extension;
import com.miteno.browser.hs.extensions.ExtensionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stubserver.HomeScreenServer;

/**
 * The start, as a user opens the app, with the stand-in server of stubs/ serving on this machine:
 * prints what the home screen shows and writes its screenshot to target/home-screen.png.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        HomeScreenServer server = new HomeScreenServer(8765);
        server.start();
        try {
            BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
            ViewGroup chips = activity.findViewById(R.id.populars_line1);
            // Background work reaches the views through the main looper, so each round sleeps 100
            // ms and then drains it. This runs for at most 100 rounds, about ten seconds, and
            // carries on even if the condition never held.
            for (int i = 0; i < 100 && (chips.getChildCount() == 0 || ExtensionManager.getInstance().getExtensions().isEmpty()); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            View root = activity.getWindow().getDecorView();
            System.out.println("Home screen shows:");
            print(root, "  ");
            for (Extension extension : ExtensionManager.getInstance().getExtensions()) {
                System.out.println("Installed extension: " + extension.getManifest().name
                        + " in " + ExtensionManager.getInstance().getBasePath() + extension.getManifest().id);
            }
            // Native graphics mode lets drawing produce real pixels. The bitmap takes the decor
            // view's laid-out size.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/home-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/home-screen.png");
        } finally {
            // The server stops even when the start or the drawing fails, which frees the port.
            server.stop();
        }
    }

    private static void print(View view, String indent) {
        // A hidden view is skipped along with its whole subtree, since isShown is false under any
        // hidden parent.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println(indent + view.getClass().getSimpleName() + ": "
                    + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        } else if (view.getContentDescription() != null) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + view.getContentDescription());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
