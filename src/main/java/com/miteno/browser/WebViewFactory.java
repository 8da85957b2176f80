/*
 * Creates a tab's web view, told whether private browsing applies.
 */
package com.miteno.browser;

import android.webkit.WebView;

public interface WebViewFactory {
    WebView createWebView(boolean privateBrowsing);
}
