/*
 * Builds the one screen as a stack of views: the page's web view at the bottom, the home tab pager
 * above it and a hidden overlay on top. It switches between home tab and page only by toggling
 * visibility. BrowserController calls back into showPage and reads the tab field. Each finished
 * page load passes the web view and URL to ExtensionManager for injection.
 */
package com.miteno.browser;

import android.app.SearchManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.miteno.browser.hs.UiRefreshEvent;
import com.miteno.browser.hs.extensions.ExtensionManager;
import com.miteno.browser.hs.hometab.HomeTabPager;

import java.util.List;

/**
 * The browser's start: one tab whose web view lies under the home tab.
 */
public class BrowserActivity extends AppCompatActivity {
    BrowserController controller;
    HomeTabPager homeTab;
    WebView tab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        View overlay = new View(this);
        overlay.setVisibility(View.GONE);

        controller = new BrowserController(this);
        homeTab = new HomeTabPager(this, controller);
        homeTab.setUi(new BrowserChrome(this, overlay));

        tab = HomeTabPager.webViewFactory.createWebView(false);
        tab.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                ExtensionManager.getInstance().injectAll(view, url);
            }
        });

        // Later children draw over earlier ones, so the home tab covers the page and the overlay
        // covers both.
        content.addView(tab);
        content.addView(homeTab);
        content.addView(overlay);
        setContentView(content);
        showHomeTab();

        ExtensionManager.getInstance().checkForUpdates();
    }

    void showHomeTab() {
        tab.setVisibility(View.GONE);
        homeTab.setVisibility(View.VISIBLE);
        homeTab.pause();
        // A refresh that is pending when the home tab comes back to the front runs right away.
        if (homeTab.isRefreshPending()) {
            homeTab.refreshCurrent();
        }
    }

    void showPage() {
        homeTab.resume();
        homeTab.setVisibility(View.GONE);
        tab.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Back from a page returns to the home tab when the pager allows it. Otherwise, and also
        // when the home tab is already showing, default handling runs, which finishes the
        // activity.
        if (homeTab.getVisibility() != View.VISIBLE && homeTab.canHandleBack()) {
            showHomeTab();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful voice search that carries data goes on. The first result, the
        // recognizer's top-ranked one, becomes an ordinary search intent.
        if (requestCode != BrowserController.VOICE_SEARCH_REQUEST || resultCode != RESULT_OK || data == null) {
            return;
        }
        List<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        if (results != null && !results.isEmpty()) {
            controller.handleIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, results.get(0)));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Views that subscribe on the bus lay themselves out again after configuration changes
        // that reach this callback.
        Browser.getBus().post(new UiRefreshEvent());
    }

    @Override
    protected void onDestroy() {
        homeTab.setAdapter(null);
        super.onDestroy();
    }
}
