/*
 * Turns home tab requests into actions on BrowserActivity. Every page load first brings the page
 * to the front, then loads into the activity's single web view. A search becomes the search_url
 * string resource followed by the encoded query. Voice search starts an activity for a result,
 * which the activity passes back through handleIntent.
 */
package com.miteno.browser;

import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.webkit.WebView;

import java.util.Map;

/**
 * Carries out what the home tab asks of the browser: loading pages and searches in the current
 * tab, and voice search.
 */
public class BrowserController implements BrowserHost {
    /**
     * Request code that onActivityResult checks to recognise voice search results.
     */
    static final int VOICE_SEARCH_REQUEST = 1;

    private final BrowserActivity activity;

    public BrowserController(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public BrowserController getController() {
        return this;
    }

    /** Leaves the home tab for the page about to load. */
    public void prepareToLoad() {
        activity.showPage();
    }

    public void loadUrl(String url, Map<String, String> headers) {
        prepareToLoad();
        getCurrentTab().loadUrl(url, headers);
    }

    public void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            // Uri.encode turns a space into %20 and & into %26, so "cheap flights & hotels"
            // becomes cheap%20flights%20%26%20hotels.
            loadUrl(activity.getString(R.string.search_url) + Uri.encode(query), null);
        }
    }

    public boolean isVoiceSearchEnabled() {
        return !activity.getPackageManager()
                .queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0).isEmpty();
    }

    public void startVoiceSearch() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
        activity.startActivityForResult(intent, VOICE_SEARCH_REQUEST);
    }

    public WebView getCurrentTab() {
        return activity.tab;
    }
}
