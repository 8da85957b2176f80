/*
 * Drives ExtensionManager end to end against a MockWebServer that serves a signed extensions.json
 * index and a zip package, counting every request under /extensions/. The tests cover installing
 * from a signed index, rejecting tampered, stale or mis-signed updates, retrying after a broken
 * download, and loading installed extensions from disk. They also check that scripts are injected
 * into a WebView only for matching pages with the extension enabled. The dispatcher serves
 * whatever the index and extensionPackage fields hold at the time of the request, so a test sets
 * them before starting a check. checkForUpdatesAndWait is the point where the test waits for that
 * network work to end.
 */
package com.miteno.browser.hs.extensions;

import static com.miteno.browser.TestSupport.start;
import static com.miteno.browser.TestSupport.tab;
import static com.miteno.browser.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.miteno.browser.AppSettings;
import com.miteno.browser.Browser;
import com.miteno.browser.TestSupport;
import com.miteno.browser.hs.FirstRunHelper;
import com.miteno.browser.imported.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import stubserver.HomeScreenServer;

@RunWith(RobolectricTestRunner.class)
public class ExtensionManagerTest {
    /**
     * Manifest for extension "ext": the shared preference ext_on enables it, and it matches
     * shop.example.com pages by regex. The four backslashes become two in JSON text and one in the
     * pattern, escaping the dots. It runs a.js then b.js and calls extInit.
     */
    static final String MANIFEST = "{\"id\": \"ext\", \"name\": \"Ext\", \"version\": 2, \"manifest_version\": 1,"
            + " \"setting\": \"ext_on\", \"content_scripts\": [{\"matches\": [\"https://shop\\\\.example\\\\.com/.*\"],"
            + " \"js\": [\"a.js\", \"b.js\"], \"init\": \"extInit\"}]}";
    /**
     * Expected injected URL: both scripts joined in manifest order, then window.extInit called
     * with the current vendor code and the tc set in setUp.
     */
    static final String SCRIPT = "javascript:var a = 1;\nvar b = 2;\nwindow.extInit({vend: \"hv02001003\", tc: \"tc7\"})";

    MockWebServer server = new MockWebServer();
    byte[] extensionPackage;
    String index;
    /**
     * Atomic because dispatch runs on the server's thread while the test thread reads the count.
     */
    final AtomicInteger extensionRequests = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        // Sets tc7 so the init call in SCRIPT carries it.
        FirstRunHelper.getInstance().setTc("tc7");
        extensionPackage = HomeScreenServer.zip("manifest.json", MANIFEST, "a.js", "var a = 1;\n", "b.js", "var b = 2;\n");
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Counted before routing, so requests answered with 404 still count.
                if (request.getPath().startsWith("/extensions/")) {
                    extensionRequests.incrementAndGet();
                }
                if (request.getPath().equals("/extensions/extensions.json")) {
                    return new MockResponse().setBody(index);
                } else if (request.getPath().equals("/extensions/ext.zip")) {
                    return new MockResponse().setBody(new Buffer().write(extensionPackage));
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        // Fixed port, so tearDown must shut the server down before the next test binds it again.
        server.start(8765);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static String index(long published, String packageSignature) throws Exception {
        // Builds an index with the given publish time and package signature, then signs the whole
        // JSON. Editing the text after signing makes the index signature fail.
        return HomeScreenServer.signedJson("{\"published\": " + published + ", \"extensions\": [{\"id\": \"ext\","
                + " \"file\": \"ext.zip\", \"signature\": \"" + packageSignature + "\", \"version\": 2, \"manifest_version\": 1}]}");
    }

    private void checkForUpdatesAndWait() throws Exception {
        // Snapshot of the count, so the wait below needs at least one request made by this check.
        final int before = extensionRequests.get();
        final ExtensionManager manager = ExtensionManager.getInstance();
        manager.checkForUpdates();
        // Waiting only for zero running calls could pass before the check's first request is even
        // queued; also requiring a new request closes that gap.
        waitFor(() -> extensionRequests.get() > before && manager.downloader.dispatcher().runningCallsCount() == 0);
    }

    private static File installed(String name) {
        // getBasePath is concatenated without a separator, so it must already end with one.
        return new File(ExtensionManager.getInstance().getBasePath() + "ext/" + name);
    }

    @Test
    public void startInstallsASignedUpdateAndTheNextPageLoadInjectsIt() throws Exception {
        index = index(1000, HomeScreenServer.sign(extensionPackage));
        WebView tab = tab(start());
        // start() runs the update check by itself, so the test only waits for the extension to
        // appear and downloads to finish.
        waitFor(() -> ExtensionManager.getInstance().getExtensions().size() == 1
                && ExtensionManager.getInstance().downloader.dispatcher().runningCallsCount() == 0);
        assertTrue(installed("manifest.json").exists() && installed("b.js").exists());
        assertEquals(1000, AppSettings.getInstance().getExtensionsPublished());

        // Finishing a page whose URL matches the manifest pattern makes the tab's client inject
        // the extension.
        shadowOf(tab).getWebViewClient().onPageFinished(tab, "https://shop.example.com/cart");
        assertEquals(SCRIPT, shadowOf(tab).getLastLoadedUrl());
    }

    @Test
    public void rejectedUpdatesInstallNothing() throws Exception {
        String valid = index(2000, HomeScreenServer.sign(extensionPackage));
        // Changing 2000 to 3000 after signing breaks the index signature, so nothing installs and
        // the published time stays 0.
        index = valid.replace("2000", "3000");
        checkForUpdatesAndWait();
        assertEquals(0, AppSettings.getInstance().getExtensionsPublished());

        // The stored time now equals the index's time, so this validly signed index is not newer
        // and is skipped.
        AppSettings.getInstance().setExtensionsPublished(2000);
        index = valid;
        checkForUpdatesAndWait();

        // A newer index whose package signature belongs to other bytes. The total of 4 requests
        // traces as: the first two checks fetch only the index (1 + 1), and this check fetches the
        // index and the zip (2) before rejecting the package.
        index = index(3000, HomeScreenServer.sign("other".getBytes(StandardCharsets.UTF_8)));
        checkForUpdatesAndWait();
        assertEquals(4, extensionRequests.get());
        assertTrue(ExtensionManager.getInstance().getExtensions().isEmpty());
        assertFalse(installed("manifest.json").exists());
    }

    @Test
    public void installedExtensionsLoadAndInjectOnlyWhenEnabledAndMatching() throws Exception {
        // Installs by writing the files straight into the app's extensions directory; no server is
        // involved.
        File dir = new File(Browser.getContext().getDir("extensions", 0), "ext");
        FileUtil.writeFile(new File(dir, "manifest.json"), MANIFEST.getBytes(StandardCharsets.UTF_8));
        FileUtil.writeFile(new File(dir, "a.js"), "var a = 1;\n".getBytes(StandardCharsets.UTF_8));
        FileUtil.writeFile(new File(dir, "b.js"), "var b = 2;\n".getBytes(StandardCharsets.UTF_8));
        ExtensionManager manager = ExtensionManager.getInstance();

        WebView view = new WebView(Browser.getContext());
        // shop.example.com appears only in the path here, and nothing loads, so the pattern must
        // match from the start of the URL, not anywhere in it.
        manager.injectAll(view, "https://other.example.com/shop.example.com/");
        assertNull(shadowOf(view).getLastLoadedUrl());
        manager.injectAll(view, "https://shop.example.com/");
        assertEquals(SCRIPT, shadowOf(view).getLastLoadedUrl());

        // Turning ext_on off disables the extension; a fresh WebView keeps the earlier load from
        // being seen.
        Browser.getSharedPrefs().edit().putBoolean("ext_on", false).apply();
        view = new WebView(Browser.getContext());
        manager.injectAll(view, "https://shop.example.com/");
        assertNull(shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void aFailedInstallIsRetriedByTheNextCheck() throws Exception {
        index = index(1000, HomeScreenServer.sign(extensionPackage));
        byte[] sent = extensionPackage;
        // The index still signs the real package, but the server now sends other bytes, so this
        // install fails.
        extensionPackage = "cut short".getBytes(StandardCharsets.UTF_8);
        checkForUpdatesAndWait();
        assertFalse(installed("manifest.json").exists());

        extensionPackage = sent;
        // With the real bytes back, the next check installs, so the failed attempt did not mark
        // this publish time as done.
        checkForUpdatesAndWait();
        assertTrue(installed("manifest.json").exists());
    }

    @Test
    public void anExtensionWithAnEmptyManifestStopsNeitherUpdatesNorInjection() throws Exception {
        // An empty manifest in a separate folder, which the manager must skip without stopping.
        FileUtil.writeFile(new File(Browser.getContext().getDir("extensions", 0), "broken/manifest.json"), new byte[0]);
        index = index(1000, HomeScreenServer.sign(extensionPackage));
        checkForUpdatesAndWait();
        WebView view = new WebView(Browser.getContext());
        ExtensionManager.getInstance().injectAll(view, "https://shop.example.com/");
        // The broken folder is skipped and ext, installed by the check above, is still injected.
        assertEquals(SCRIPT, shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void anUpdateFinishingWhileAPageIsInjectedLeavesTheInjectionWhole() throws Exception {
        File dir = Browser.getContext().getDir("extensions", 0);
        // ext is installed at version 1, so the index's version 2 counts as an update; a second
        // extension "other" shares the same pattern.
        FileUtil.writeFile(new File(dir, "ext/manifest.json"), MANIFEST.replace("\"version\": 2", "\"version\": 1").getBytes(StandardCharsets.UTF_8));
        FileUtil.writeFile(new File(dir, "other/manifest.json"), MANIFEST.replace("\"ext\"", "\"other\"").getBytes(StandardCharsets.UTF_8));
        index = index(1000, HomeScreenServer.sign(extensionPackage));
        final AtomicInteger loads = new AtomicInteger();
        // The first loadUrl call runs a full update check in the middle of injectAll, replacing
        // ext while injection is still going on.
        WebView view = new WebView(Browser.getContext()) {
            @Override
            public void loadUrl(String url) {
                try {
                    if (loads.incrementAndGet() == 1) {
                        checkForUpdatesAndWait();
                    }
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        };
        ExtensionManager.getInstance().injectAll(view, "https://shop.example.com/");
        // Two loads means injectAll still injected both extensions it started with, despite the
        // update in between.
        assertEquals(2, loads.get());
    }
}
