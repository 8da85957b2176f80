/*
 * Covers the bookmarks dialog opened by the hexagonal floating button. Up to ten bookmarks fill
 * fixed slots in order of visits, and those without a favicon are skipped. Tapping a slot loads
 * its page in the tab, closes the dialog and hides the home tab; the close button dismisses the
 * dialog after its animation. Bookmarks are inserted straight into the database before start().
 */
package com.miteno.browser.hs.hometab;

import static com.miteno.browser.TestSupport.homeTab;
import static com.miteno.browser.TestSupport.idle;
import static com.miteno.browser.TestSupport.idleFor;
import static com.miteno.browser.TestSupport.start;
import static com.miteno.browser.TestSupport.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.view.View;

import com.miteno.browser.BookmarkUtils;
import com.miteno.browser.Browser;
import com.miteno.browser.BrowserActivity;
import com.miteno.browser.R;
import com.miteno.browser.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class HexaFavDialogTest {
    /**
     * The ten slot ids in display order; slot i holds the i-th bookmark that qualifies.
     */
    static final int[] SLOTS = {R.id.hexafav00, R.id.hexafav01, R.id.hexafav02, R.id.hexafav03, R.id.hexafav04,
            R.id.hexafav05, R.id.hexafav06, R.id.hexafav07, R.id.hexafav08, R.id.hexafav09};

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
    }

    /** Bookmarks https://siteN.example/, visited less the higher N is; those in noFavicon have none. */
    private static void bookmarks(int count, int... noFavicon) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4x4 PNG whose bytes serve as each bookmark's favicon.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        SQLiteDatabase db = new BookmarkUtils.Database(Browser.getContext()).getWritableDatabase();
        for (int i = 0; i < count; i++) {
            ContentValues values = new ContentValues();
            values.put("url", "https://site" + i + ".example/");
            // Visits fall as i rises, so site0 sorts first.
            values.put("visits", 100 - i);
            values.put("favicon", png.toByteArray());
            // Clears the favicon of every index listed in noFavicon.
            for (int n : noFavicon) {
                if (n == i) {
                    values.putNull("favicon");
                }
            }
            db.insert("bookmarks", null, values);
        }
        // Closes this helper's connection once the rows are written, before the app reads them.
        db.close();
    }

    private static HexaFavDialog open(BrowserActivity activity) {
        activity.findViewById(R.id.fab).performClick();
        idle();
        return (HexaFavDialog) activity.getFragmentManager().findFragmentByTag("bookmarks_fragment");
    }

    @Test
    public void theButtonOpensTheBookmarksAsHexagonsAndATapOpensThePage() {
        // Thirteen bookmarks, with 2 and 5 lacking favicons. That leaves eleven, and the ten most
        // visited fill the slots, so site12 drops out.
        bookmarks(13, 2, 5);
        BrowserActivity activity = start();
        HexaFab fab = activity.findViewById(R.id.fab);
        assertEquals(R.drawable.ic_favorites, fab.iconRes);
        assertEquals(activity.getColor(R.color.fab_border), fab.getBorderColor());
        HexaFavDialog dialog = open(activity);
        assertTrue(dialog.getDialog().isShowing());

        // The expected URL per slot: indexes 0 to 11 without 2 and 5.
        int[] shown = {0, 1, 3, 4, 6, 7, 8, 9, 10, 11};
        for (int i = 0; i < SLOTS.length; i++) {
            HexaFavItem item = dialog.view.findViewById(SLOTS[i]);
            assertEquals(View.VISIBLE, item.getVisibility());
            assertEquals("https://site" + shown[i] + ".example/", item.url);
            assertEquals(activity.getColor(R.color.hexafav_content), item.getContentColor());
        }

        // Slot 2 holds site3, which the tab must load.
        dialog.view.findViewById(SLOTS[2]).performClick();
        idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("bookmarks_fragment"));
        assertEquals("https://site3.example/", shadowOf(tab(activity)).getLastLoadedUrl());
        assertFalse(homeTab(activity).isShown());
    }

    @Test
    public void emptySlotsAreHiddenAndCloseDismissesAfterTheAnimation() {
        // Two bookmarks, and site0 has no favicon, so only site1 appears, in slot 0; the other
        // nine slots are GONE.
        bookmarks(2, 0);
        BrowserActivity activity = start();
        HexaFavDialog dialog = open(activity);
        assertEquals(View.VISIBLE, dialog.view.findViewById(SLOTS[0]).getVisibility());
        assertEquals("https://site1.example/", ((HexaFavItem) dialog.view.findViewById(SLOTS[0])).url);
        for (int i = 1; i < SLOTS.length; i++) {
            assertEquals(View.GONE, dialog.view.findViewById(SLOTS[i]).getVisibility());
        }

        dialog.view.findViewById(R.id.close).performClick();
        // 500 ms lets the closing animation finish before the fragment is removed; no page is
        // loaded.
        idleFor(500);
        assertNull(activity.getFragmentManager().findFragmentByTag("bookmarks_fragment"));
        assertEquals(null, shadowOf(tab(activity)).getLastLoadedUrl());
    }
}
