package com.miteno.browser;

import android.app.ActionBar;
import android.app.Activity;
import android.view.View;

/**
 * The browser's own UI around the content: the title bar (the activity's action bar) and the
 * overlay view laid over the content.
 */
public class BrowserChrome {
    private final Activity activity;
    private final View overlayView;

    public BrowserChrome(Activity activity, View overlayView) {
        this.activity = activity;
        this.overlayView = overlayView;
    }

    public View getOverlayView() {
        return overlayView;
    }

    public void setTitleBarVisible(boolean visible) {
        // This is the framework action bar. When the activity has none, showing or hiding is
        // silently skipped.
        ActionBar bar = activity.getActionBar();
        if (bar == null) {
            return;
        }
        if (visible) {
            bar.show();
        } else {
            bar.hide();
        }
    }
}
