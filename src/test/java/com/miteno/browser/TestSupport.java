/*
 * Helpers shared by the Robolectric tests: resetting static fields by reflection, starting the
 * activity with pending main-looper work drained, and idling or polling the main looper for
 * background results. Tests call resetStatics before start so that no earlier test's vendor code
 * or extension manager survives.
 */
package com.miteno.browser;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.duapps.ad.b.b_2;
import com.miteno.browser.hs.VendorCodeManager;
import com.miteno.browser.hs.extensions.ExtensionManager;
import com.miteno.browser.hs.hometab.HomeTabPager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the tests share: the app's start, and the static state that outlives one test. */
public class TestSupport {
    public static void resetStatics() throws Exception {
        setStatic(VendorCodeManager.class, "vendorCode", null);
        setStatic(VendorCodeManager.class, "vendorSource", null);
        setStatic(ExtensionManager.class, "instance", null);
        b_2.INVENTORY.clear();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        // The fields are private, so access checks are turned off before the write. A renamed
        // field makes getDeclaredField throw NoSuchFieldException.
        field.setAccessible(true);
        field.set(null, value);
    }

    public static BrowserActivity start() {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        // Drains tasks posted during setup so that views filled by posted work are ready when the
        // test inspects them.
        idle();
        return activity;
    }

    public static HomeTabPager homeTab(BrowserActivity activity) {
        return activity.homeTab;
    }

    public static WebView tab(BrowserActivity activity) {
        return activity.tab;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, for work done on other threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about five seconds, draining the looper after each sleep
        // so results posted from other threads are delivered.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** How often the tag logged the message. */
    public static long logged(String tag, String message) {
        // Counts exact matches of the message under the tag, so a message logged more than once
        // shows a count above one.
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.equals(message)).count();
    }
}
