/*
 * Robolectric tests of the start screen, driven through its real views. They cover the home tab
 * showing first, typed and voice searches, the footer links and the back button. Each test clears
 * static state, then starts a fresh activity through TestSupport. Loads are checked through the
 * shadow of the tab's web view, so a URL counts as loaded once loadUrl was called, with no network
 * involved.
 */
package com.miteno.browser;

import static com.miteno.browser.TestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.miteno.browser.hs.hometab.AppsTabView;
import com.miteno.browser.hs.hometab.HomeTabView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {
    /**
     * The prefix that the search_url resource resolves to in tests. Assertions append the encoded
     * query to it.
     */
    static final String SEARCH = "http://localhost:8765/search?q=";

    @Before
    public void setUp() throws Exception {
        // Static fields would otherwise carry vendor codes and extensions from one test into the
        // next.
        TestSupport.resetStatics();
    }

    private static String lastUrl(BrowserActivity activity) {
        return shadowOf(activity.tab).getLastLoadedUrl();
    }

    @Test
    public void startShowsTheHomeTab() {
        BrowserActivity activity = start();
        assertTrue(activity.homeTab.isShown());
        assertEquals(View.GONE, activity.tab.getVisibility());
        assertTrue(activity.findViewById(R.id.search_et).isShown());
        assertEquals("Popular today", ((TextView) activity.findViewById(R.id.popular_today_tv)).getText().toString());
        assertEquals("Trending apps", ((TextView) activity.findViewById(R.id.trending_apps_tv)).getText().toString());
        assertTrue(activity.findViewById(R.id.privacy_policy_link).isShown());
        assertTrue(activity.findViewById(R.id.terms_of_use_link).isShown());
        assertEquals(2, activity.homeTab.getChildCount());
        assertTrue(activity.homeTab.getChildAt(0) instanceof HomeTabView);
        assertTrue(activity.homeTab.getChildAt(0).isShown());
        assertTrue(activity.homeTab.getChildAt(1) instanceof AppsTabView);
        assertFalse(activity.homeTab.getChildAt(1).isShown());
    }

    @Test
    public void searchLoadsTheResultsAndLeavesTheHomeTab() {
        BrowserActivity activity = start();
        EditText box = activity.findViewById(R.id.search_et);

        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A search with an empty box loads nothing.
        assertNull(lastUrl(activity));

        box.setText("cheap flights & hotels");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The space and the ampersand are percent-encoded, so the query can't split into extra URL
        // parameters. The box is emptied after the search.
        assertEquals(SEARCH + "cheap%20flights%20%26%20hotels", lastUrl(activity));
        assertEquals("", box.getText().toString());
        assertFalse(activity.homeTab.isShown());
        assertTrue(activity.tab.isShown());
    }

    @Test
    public void voiceSearchShowsOnlyWithARecognizerAndSearchesWhatWasSaid() {
        // With no activity answering the speech action, isVoiceSearchEnabled is false and the mic
        // stays hidden.
        assertEquals(View.GONE, start().findViewById(R.id.hometab_mic).getVisibility());

        ComponentName recognizer = new ComponentName("com.example.voice", "com.example.voice.Recognize");
        // Registering a recognizer activity for the speech action makes the next started activity
        // show the mic.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
                .addActivityIfNotPresent(recognizer);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForActivity(recognizer, new IntentFilter(RecognizerIntent.ACTION_RECOGNIZE_SPEECH));
        BrowserActivity activity = start();
        View mic = activity.findViewById(R.id.hometab_mic);
        assertEquals(View.VISIBLE, mic.getVisibility());

        mic.performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, started.intent.getAction());

        // Only the first alternative is searched, so the second must not reach the URL.
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<String>(Arrays.asList("weather today", "whether today")));
        // receiveResult calls onActivityResult with the request code of the started intent.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertEquals(SEARCH + "weather%20today", lastUrl(activity));
    }

    @Test
    public void linksLoadTheirPagesInTheTab() {
        BrowserActivity activity = start();
        activity.findViewById(R.id.privacy_policy_link).performClick();
        // Both links load into the single tab, so the last loaded URL is the newest link's.
        assertEquals("http://localhost:8765/privacy", lastUrl(activity));
        activity.findViewById(R.id.terms_of_use_link).performClick();
        assertEquals("http://localhost:8765/terms", lastUrl(activity));
    }

    @Test
    public void backFromAPageReturnsToTheHomeTab() {
        BrowserActivity activity = start();
        activity.controller.loadUrl("https://example.com/", null);
        assertFalse(activity.homeTab.isShown());

        // The first back leaves the page for the home tab without finishing. The second, from the
        // home tab, falls through to default handling and finishes.
        activity.onBackPressed();
        assertTrue(activity.homeTab.isShown());
        assertFalse(activity.tab.isShown());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
