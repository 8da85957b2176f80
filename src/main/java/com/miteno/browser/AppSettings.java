/*
 * Reads and writes the app's settings as one preference key each, in the shared preferences that
 * Browser supplies. A single instance, created on first use, serves every caller. Missing long
 * values read as 0, so on a fresh install nothing counts as published or updated yet.
 */
package com.miteno.browser;

import android.content.SharedPreferences;

import com.miteno.browser.hs.extensions.Extension;

/**
 * The app's settings, kept in the shared preferences.
 */
public class AppSettings {
    private static AppSettings instance;

    public static AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    /**
     * Looked up on every call, so Browser.onCreate must have run before any getter or setter is
     * used.
     */
    private SharedPreferences prefs() {
        return Browser.getSharedPrefs();
    }

    public long getExtensionsPublished() {
        return prefs().getLong("extensions_published", 0);
    }

    public void setExtensionsPublished(long published) {
        prefs().edit().putLong("extensions_published", published).apply();
    }

    public void setLastUpdateCheck(long time) {
        prefs().edit().putLong("extensions_last_update_check", time).apply();
    }

    public long getPopularsUpdateTime() {
        return prefs().getLong("populars_update_time", 0);
    }

    public void setPopularsUpdateTime(long time) {
        prefs().edit().putLong("populars_update_time", time).apply();
    }

    /** An extension is enabled unless the setting its manifest names is saved as false. */
    public boolean isEnabled(Extension extension) {
        String setting = extension.getManifest() == null ? null : extension.getManifest().setting;
        // With no manifest, or a manifest with no setting, the extension stays enabled. A setting
        // never saved also reads as true.
        return setting == null || prefs().getBoolean(setting, true);
    }
}
