/*
 * Covers the ad cards on both home pages: a horizontal strip on the Home page and a vertical list
 * on the Apps page, both filled from b_2.INVENTORY. It also covers click logging, retries when
 * there is no fill, and when switching pages reloads the cards. Entries go into the inventory
 * before start(), so the first load sees them.
 */
package com.miteno.browser.hs.hometab;

import static com.miteno.browser.TestSupport.homeTab;
import static com.miteno.browser.TestSupport.idle;
import static com.miteno.browser.TestSupport.idleFor;
import static com.miteno.browser.TestSupport.logged;
import static com.miteno.browser.TestSupport.start;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import com.duapps.ad.b.b_2;
import com.duapps.ad.entity.a.a_2;
import com.miteno.browser.BrowserActivity;
import com.miteno.browser.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdCardsTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
    }

    private static a_2 ad(String name) {
        // Every entry has rating 3.5, the value the rating bar is checked against.
        return new a_2(name, "About " + name, "http://localhost:8765/" + name + ".png", "Install " + name, 3.5f);
    }

    private static AdCardViewHolder card(RecyclerView list, int i) {
        return new AdCardViewHolder(list.getChildAt(i));
    }

    @Test
    public void bothTabsShowTheirCardsAndAClickReachesTheAd() {
        for (int i = 0; i < 12; i++) {
            b_2.INVENTORY.add(ad("App" + i));
        }
        BrowserActivity activity = start();
        RecyclerView home = activity.findViewById(com.miteno.browser.R.id.ads_list);
        RecyclerView apps = ((AppsTabView) homeTab(activity).adapter.getItems().get(1)).recyclerView;

        // From twelve entries, the Home strip shows three cards and the Apps list ten.
        assertEquals(3, home.getChildCount());
        assertEquals(LinearLayout.HORIZONTAL, home.getOrientation());
        AdCardViewHolder small = card(home, 2);
        assertEquals("App2", small.name.getText().toString());
        assertEquals("Install App2", small.button.getText().toString());
        assertEquals(3.5f, small.rating.getRating(), 0);
        // Card width is the screen width less 16dp, split in three, less 9dp. For example, a 320px
        // screen at density 1 gives (320 - 16) / 3 - 9 = 101 - 9 = 92, with integer division.
        int w = DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(16);
        assertEquals(w / 3 - DisplayUtils.dpToPx(9), small.root.getLayoutParams().width);

        assertEquals(10, apps.getChildCount());
        assertEquals(LinearLayout.VERTICAL, apps.getOrientation());
        assertEquals("About App9", card(apps, 9).description.getText().toString());
        assertEquals("App9", card(apps, 9).name.getText().toString());

        small.root.performClick();
        // One click logs Ad_clicked once in each of the two log channels.
        assertEquals(1, logged("Answers", "Ad_clicked"));
        assertEquals(1, logged("FlurryAgent", "Ad_clicked"));
    }

    @Test
    public void withNoFillEachTabRetriesOnceAndShowsNone() {
        BrowserActivity activity = start();
        // Ten seconds with an empty inventory give four no-fill lines: two pages, each with one
        // first try and one retry.
        idleFor(10000);
        assertEquals(4, logged("DebugLog", "Ad: no fill"));
        assertEquals(0, ((RecyclerView) activity.findViewById(com.miteno.browser.R.id.ads_list)).getChildCount());
    }

    @Test
    public void showingAPageReloadsOnlyWhenItHasNoAdsOrTheLastLoadIsOld() {
        b_2.INVENTORY.add(ad("Old"));
        BrowserActivity activity = start();
        HomeTabPager pager = homeTab(activity);
        RecyclerView home = activity.findViewById(com.miteno.browser.R.id.ads_list);
        // Swaps the entry, so a reload would show New instead of Old.
        b_2.INVENTORY.set(0, ad("New"));

        // Leaving and returning at once keeps Old: the page has ads and its last load is recent.
        pager.setCurrentItem(1);
        pager.setCurrentItem(0);
        idle();
        assertEquals("Old", card(home, 0).name.getText().toString());

        ((HomeTabView) pager.adapter.getItems().get(0)).lastLoadTime -= 3500;
        pager.setCurrentItem(1);
        pager.setCurrentItem(0);
        idle();
        assertEquals("New", card(home, 0).name.getText().toString());
    }
}
