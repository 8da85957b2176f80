/*
 * Checks how VendorCodeManager picks a vendor code, which source it reports and where it stores
 * both. The tests feed it install-referrer broadcasts, a text file on external storage and
 * saveBundledVendorCode. Each test starts from TestSupport.resetStatics, so stored codes from
 * earlier tests do not leak in. Priority is shown by adding a higher source after a lower one,
 * then checking that later referrers no longer change the answer.
 */
package com.miteno.browser.hs;

import static com.miteno.browser.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;

import com.miteno.browser.Browser;
import com.miteno.browser.TestSupport;
import com.miteno.browser.imported.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class VendorCodeManagerTest {
    VendorCodeManager manager = VendorCodeManager.getInstance();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
    }

    private static void broadcastReferrer(String referrer) {
        // Sends the install-referrer broadcast only to this app's own package. idle() then runs
        // the main looper, so the receiver has handled the intent before the caller asserts
        // anything.
        Browser.getContext().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(Browser.getContext().getPackageName()).putExtra("referrer", referrer));
        idle();
    }

    private static void writeExternalCode(String code) throws Exception {
        // Writes the code plus a newline to miteno/vendor.txt under external storage; the manager
        // reports a code from this file as source extStorageFile.
        FileUtil.writeFile(new File(Environment.getExternalStorageDirectory(), "miteno/vendor.txt"),
                (code + "\n").getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void freshInstallAnswersTheDefaultAndSavesIt() {
        // With no other source, the first read returns the default code and source. The lines
        // below show that this read also saved both to shared preferences with a positive
        // timestamp and to vendorCode.properties.
        assertEquals("hv02001003", manager.getVendorCode());
        assertEquals("defaultSource", manager.getVendorSource());
        SharedPreferences prefs = Browser.getSharedPrefs();
        assertEquals("hv02001003", prefs.getString("miteno.vendor", null));
        assertEquals("defaultSource", prefs.getString("miteno.vendor.src", null));
        assertTrue(prefs.getLong("miteno.vendor.timestamp", 0) > 0);
        String saved = FileStorage.readFile(Browser.getContext(), "vendorCode.properties");
        // The file content is passed as the assertion message, so a failure prints exactly what
        // was written.
        assertTrue(saved, saved.startsWith("vendorCode=hv02001003vendorCodeSource=defaultSource"));
    }

    @Test
    public void sourcesAreTakenHighestFirst() throws Exception {
        // A referrer alone outranks the default.
        broadcastReferrer("hv00000004");
        assertEquals("hv00000004", manager.getVendorCode());
        assertEquals("installReferrer", manager.getVendorSource());

        // The external file now outranks the referrer. The referrer broadcast after it is still
        // recorded, as getInstallReferrerCode shows, but it does not become the active code.
        writeExternalCode("hv00000003");
        broadcastReferrer("hv00000044");
        assertEquals("hv00000003", manager.getVendorCode());
        assertEquals("extStorageFile", manager.getVendorSource());
        assertEquals("hv00000044", manager.getInstallReferrerCode());

        // The bundled code ranks highest, giving the order apk, extStorageFile, installReferrer,
        // defaultSource; the later referrer again changes nothing.
        manager.saveBundledVendorCode("hv00000002");
        broadcastReferrer("hv00000444");
        assertEquals("hv00000002", manager.getVendorCode());
        assertEquals("apk", manager.getVendorSource());
    }

    @Test
    public void eachReferrerFormThroughTheReceiverChangesTheCode() {
        // A URL-encoded query string: the value of the vend parameter becomes the code, whatever
        // parameters surround it.
        broadcastReferrer("utm_source%3Dads%26vend%3Dhv12345678%26utm_medium%3Dcpc");
        assertEquals("hv12345678", manager.getVendorCode());

        // A partner utm_source with no vend parameter yields the fixed code hv02001004.
        broadcastReferrer("utm_source%3Dmiteno_partner%26utm_campaign%3Dspring");
        assertEquals("hv02001004", manager.getVendorCode());

        broadcastReferrer("hv87654321");
        assertEquals("hv87654321", manager.getVendorCode());
    }

    @Test
    public void ignoredAndInvalidReferrersChangeNothing() {
        // Each referrer here must be ignored: null, empty, a code that is too short, a vend value
        // that is too short, a different utm_source, and the partner value preceded by extra text.
        // After all six, no referrer code is recorded and the default remains.
        for (String referrer : new String[]{null, "", "hv1234", "vend%3Dhv123%26x", "utm_source%3Dother",
                "xutm_source%3Dmiteno_partner"}) {
            broadcastReferrer(referrer);
        }
        assertNull(manager.getInstallReferrerCode());
        assertEquals("hv02001003", manager.getVendorCode());
    }
}
