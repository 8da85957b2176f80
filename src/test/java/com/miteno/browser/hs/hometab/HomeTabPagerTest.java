/*
 * Tests HomeTabPager's two pages, Home and Apps, as the current item changes. It checks the
 * visible flags, the overlay and action bar, and swipe events logged in both channels. It also
 * covers the Hometab_displayed event logged a second after the home tab shows, hiding the pager
 * when a page loads and showing it again on back. Finally it checks that pages stop receiving bus
 * events once the activity is destroyed.
 */
package com.miteno.browser.hs.hometab;

import static com.miteno.browser.TestSupport.homeTab;
import static com.miteno.browser.TestSupport.idleFor;
import static com.miteno.browser.TestSupport.logged;
import static com.miteno.browser.TestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.miteno.browser.Browser;
import com.miteno.browser.BrowserActivity;
import com.miteno.browser.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HomeTabPagerTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
    }

    @Test
    public void pagesAreTitledAndSwitchingShowsOneHidesTheOtherAndLogs() {
        HomeTabPager pager = homeTab(start());
        HomeTabView home = (HomeTabView) pager.adapter.getItems().get(0);
        AppsTabView apps = (AppsTabView) pager.adapter.getItems().get(1);
        assertEquals("Home", pager.adapter.getPageTitle(0));
        assertEquals("Apps", pager.adapter.getPageTitle(1));
        // The Home page starts visible.
        assertTrue(home.visible);

        pager.setCurrentItem(1);
        assertTrue(apps.visible && apps.isShown());
        assertFalse(home.visible || home.isShown());
        // On the Apps page the overlay is GONE and the action bar is showing.
        assertEquals(View.GONE, pager.ui.getOverlayView().getVisibility());
        assertTrue(((BrowserActivity) pager.context).getActionBar().isShowing());
        assertEquals(1, logged("Answers", "Swipe_to_Apps"));
        assertEquals(1, logged("FlurryAgent", "Swipe_to_Apps"));

        pager.setCurrentItem(0);
        assertTrue(home.visible && home.isShown());
        assertFalse(apps.visible);
        assertEquals(1, logged("Answers", "Swipe_to_Home"));
        assertEquals(1, logged("FlurryAgent", "Swipe_to_Home"));
    }

    @Test
    public void homeTabShownLogsASecondLaterWithoutASessionAndLeavingItHidesThePages() {
        BrowserActivity activity = start();
        HomeTabPager pager = homeTab(activity);
        HomeTabView home = (HomeTabView) pager.adapter.getItems().get(0);
        // Nothing is logged at first; the event arrives only after a second passes.
        assertEquals(0, logged("FlurryAgent", "Hometab_displayed"));
        idleFor(1000);
        assertEquals(1, logged("Answers", "Hometab_displayed"));
        assertEquals(1, logged("FlurryAgent", "Hometab_displayed"));

        // Loading a URL through the controller hides the pager and marks Home not visible.
        pager.host.getController().loadUrl("https://example.com/", null);
        assertFalse(home.visible);
        assertFalse(pager.isShown());

        // Back returns to the home tab, and a second later the event is logged a second time.
        activity.onBackPressed();
        assertTrue(home.visible);
        idleFor(1000);
        assertEquals(2, logged("FlurryAgent", "Hometab_displayed"));
    }

    @Test
    public void pagesHearTheBusUntilDestroyed() {
        // Built through a controller so the test can destroy the activity.
        ActivityController<BrowserActivity> controller = Robolectric.buildActivity(BrowserActivity.class).setup();
        HomeTabPager pager = homeTab(controller.get());
        HomeTabView home = (HomeTabView) pager.adapter.getItems().get(0);
        PopularSearchesResp resp = new PopularSearchesResp();
        resp.items = Collections.singletonList(new PopularSearchItem());
        resp.items.get(0).title = "news";

        // A posted event hands its items to the Home page.
        Browser.getBus().post(new PopularSearchesEvent(resp));
        assertEquals(resp.items, home.popularItems);

        controller.destroy();
        // After destroy the adapter holds no pages, and a later event leaves Home's items
        // unchanged, so it no longer listens.
        assertTrue(pager.adapter.getItems().isEmpty());
        Browser.getBus().post(new PopularSearchesEvent(new PopularSearchesResp()));
        assertEquals(resp.items, home.popularItems);
    }
}
