/*
 * Tests the Home page's popular-search chips. They are fetched from the stub server's /popular
 * endpoint when the cache is stale, cached in popular_now.json with an update time, laid out in
 * two rows, and laid out again on a configuration change. The tests also cover the first-run home
 * page, whose tc parameter is saved and sent with later fetches, and a vendor change while Home is
 * hidden, which marks it for refresh. The dispatcher returns whatever popularsAnswer holds at the
 * time of the request, so a test can change the server's reply between fetches.
 */
package com.miteno.browser.hs.hometab;

import static com.miteno.browser.TestSupport.homeTab;
import static com.miteno.browser.TestSupport.idle;
import static com.miteno.browser.TestSupport.start;
import static com.miteno.browser.TestSupport.tab;
import static com.miteno.browser.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.miteno.browser.AppSettings;
import com.miteno.browser.Browser;
import com.miteno.browser.BrowserActivity;
import com.miteno.browser.R;
import com.miteno.browser.TestSupport;
import com.miteno.browser.hs.FileStorage;
import com.miteno.browser.hs.FirstRunHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTabViewTest {
    /**
     * Five items, so the row split can be checked: three in the first row and two in the second at
     * the default size.
     */
    static final String POPULARS = "{\"items\": [{\"title\": \"weather\", \"url\": \"/search?q=weather\", \"id\": \"1\"},"
            + " {\"title\": \"news\", \"url\": \"/search?q=news\", \"id\": \"2\"},"
            + " {\"title\": \"football scores\", \"url\": \"/search?q=football\", \"id\": \"3\"},"
            + " {\"title\": \"recipes\", \"url\": \"/search?q=recipes\", \"id\": \"4\"},"
            + " {\"title\": \"movies\", \"url\": \"/search?q=movies\", \"id\": \"5\"}], \"conditions\": {}}";

    MockWebServer server = new MockWebServer();
    MockResponse popularsAnswer = new MockResponse().setBody(POPULARS);
    /**
     * Synchronized because the server thread adds to it while the test thread reads it.
     */
    final List<String> popularsRequests = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Prefix match so any query string is accepted and recorded.
                if (request.getPath().startsWith("/popular?")) {
                    popularsRequests.add(request.getPath());
                    return popularsAnswer;
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start(8765);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static HomeTabView home(BrowserActivity activity) {
        return (HomeTabView) homeTab(activity).adapter.getItems().get(0);
    }

    private static List<String> chips(BrowserActivity activity, int line) {
        ViewGroup row = activity.findViewById(line == 1 ? R.id.populars_line1 : R.id.populars_line2);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < row.getChildCount(); i++) {
            titles.add(((TextView) row.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    private static void waitForPopulars(final HomeTabView home) throws Exception {
        // The fetch is done once the Home page's own client has no running call.
        waitFor(() -> home.httpClient.dispatcher().runningCallsCount() == 0);
    }

    private void freshCache() {
        // A cached file plus an update time of now make the cache fresh, so start() does not
        // fetch.
        FileStorage.writeFile(Browser.getContext(), POPULARS, "popular_now.json");
        AppSettings.getInstance().setPopularsUpdateTime(System.currentTimeMillis());
    }

    @Test
    public void staleStartFetchesPopularsCachesThemLaysOutChipsAndATapLoadsOne() throws Exception {
        BrowserActivity activity = start();
        waitForPopulars(home(activity));
        idle();
        // The first request carries the vendor code, a country and a language.
        assertEquals("/popular?vend=hv02001003&gl=us&lang=en-US", popularsRequests.get(0));
        assertEquals("[weather, news, football scores]", chips(activity, 1).toString());
        assertEquals("[recipes, movies]", chips(activity, 2).toString());
        assertEquals(POPULARS, FileStorage.readFile(Browser.getContext(), "popular_now.json"));
        assertTrue(AppSettings.getInstance().getPopularsUpdateTime() > 0);

        ((ViewGroup) activity.findViewById(R.id.populars_line1)).getChildAt(1).performClick();
        // The item's relative URL is resolved against the server base before loading.
        assertEquals("http://localhost:8765/search?q=news", shadowOf(tab(activity)).getLastLoadedUrl());
    }

    @Test
    public void freshCacheIsShownWithoutFetchingAndEmptyOrFailedAnswersLeaveIt() throws Exception {
        freshCache();
        BrowserActivity activity = start();
        HomeTabView home = home(activity);
        assertEquals("[weather, news, football scores]", chips(activity, 1).toString());
        assertTrue(popularsRequests.isEmpty());

        // An update time of zero makes the cache stale again, so each onShow fetches.
        AppSettings.getInstance().setPopularsUpdateTime(0);
        // An empty list and an error reply: both are requested, but neither replaces the cached
        // chips or file, and the update time stays 0.
        for (MockResponse answer : new MockResponse[]{new MockResponse().setBody("{\"items\": []}"),
                new MockResponse().setResponseCode(500).setBody("oops")}) {
            popularsAnswer = answer;
            home.onShow();
            waitForPopulars(home);
            idle();
        }
        assertEquals(2, popularsRequests.size());
        assertEquals("[weather, news, football scores]", chips(activity, 1).toString());
        assertEquals(POPULARS, FileStorage.readFile(Browser.getContext(), "popular_now.json"));
        assertEquals(0, AppSettings.getInstance().getPopularsUpdateTime());
    }

    @Test
    public void firstRunSavesTheHomePagesTcAndSendsItWithPopulars() throws Exception {
        popularsAnswer = new MockResponse().setResponseCode(500);
        BrowserActivity activity = start();
        HomeTabView home = home(activity);
        ViewGroup wrapper = activity.findViewById(R.id.tc_webview_wrapper);
        WebView homePage = (WebView) wrapper.getChildAt(0);
        // On first run a home page WebView with the vendor code is loaded inside the wrapper.
        assertEquals("http://localhost:8765/home?vend=hv02001003", shadowOf(homePage).getLastLoadedUrl());

        // A finished URL without serp_params_tc saves nothing; the next one with it saves abc.
        shadowOf(homePage).getWebViewClient().onPageFinished(homePage, "http://localhost:8765/home?vend=hv02001003");
        assertNull(FirstRunHelper.getInstance().getTc());
        shadowOf(homePage).getWebViewClient().onPageFinished(homePage,
                "http://localhost:8765/home?vend=hv02001003&serp_params_tc=abc");
        assertEquals("abc", FirstRunHelper.getInstance().getTc());

        // Waits for the start fetch (answered 500), then onShow fetches again with &tc=abc
        // appended.
        waitForPopulars(home);
        home.onShow();
        waitForPopulars(home);
        String last = popularsRequests.get(popularsRequests.size() - 1);
        assertTrue(last, last.endsWith("&tc=abc"));
        // A second start adds no home page WebView, since first run is over.
        assertEquals(0, ((ViewGroup) start().findViewById(R.id.tc_webview_wrapper)).getChildCount());
    }

    @Test
    public void aConfigurationChangeLaysTheChipsOutAgain() {
        freshCache();
        BrowserActivity activity = start();
        assertFalse(chips(activity, 2).isEmpty());

        // At 800dp wide all five chips fit on the first row and the second stays empty.
        RuntimeEnvironment.setQualifiers("w800dp-h480dp");
        activity.onConfigurationChanged(activity.getResources().getConfiguration());
        assertEquals("[weather, news, football scores, recipes, movies]", chips(activity, 1).toString());
        assertTrue(chips(activity, 2).isEmpty());
    }

    @Test
    public void aVendorChangeWhileHiddenMarksTheHomeTabForRefresh() {
        freshCache();
        BrowserActivity activity = start();
        HomeTabView home = home(activity);
        homeTab(activity).setCurrentItem(1);
        // A referrer broadcast changes the vendor code while Apps is shown, so Home is marked for
        // refresh; showing Home clears the mark.
        Browser.getContext().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(Browser.getContext().getPackageName()).putExtra("referrer", "hv12345678"));
        idle();
        assertTrue(home.refreshPending);

        homeTab(activity).setCurrentItem(0);
        assertFalse(home.refreshPending);
    }
}
