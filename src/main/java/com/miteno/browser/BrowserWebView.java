/*
 * A WebView that records whether it serves private browsing. The flag is set at construction and
 * can be changed later.
 */
package com.miteno.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A tab's web view.
 */
public class BrowserWebView extends WebView {
    boolean privateBrowsing;

    public BrowserWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(context, attrs, defStyle);
        this.privateBrowsing = privateBrowsing;
    }

    public void setPrivateBrowsing(boolean privateBrowsing) {
        this.privateBrowsing = privateBrowsing;
    }
}
