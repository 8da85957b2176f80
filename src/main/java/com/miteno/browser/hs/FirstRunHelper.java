package com.miteno.browser.hs;

import android.net.Uri;

import com.miteno.browser.Browser;

/**
 * Keeps the tc that the home page gives on the first run.
 */
public class FirstRunHelper {
    private static FirstRunHelper instance;

    public static FirstRunHelper getInstance() {
        if (instance == null) {
            instance = new FirstRunHelper();
        }
        return instance;
    }

    /** The saved tc, or null until one is set. */
    public String getTc() {
        // null marks an unset tc, and isTcSet depends on that.
        return Browser.getSharedPrefs().getString("first_run_tc", null);
    }

    public boolean isTcSet() {
        return getTc() != null;
    }

    public void setTc(String tc) {
        // apply writes in the background, but getTc sees the new value at once from the in-memory
        // preferences.
        Browser.getSharedPrefs().edit().putString("first_run_tc", tc).apply();
    }

    /** The named query parameter of the url, or null. */
    public String getUrlParameter(String url, String name) {
        Uri uri = Uri.parse(url);
        // Opaque URIs such as mailto: have no query part, so they give null instead of the
        // exception that getQueryParameter would throw.
        return uri.isHierarchical() ? uri.getQueryParameter(name) : null;
    }
}
