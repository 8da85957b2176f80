/*
 * Creates BrowserWebView instances for the home tab and gives each the same configuration. That
 * configuration turns on JavaScript, DOM storage, databases, geolocation, multiple windows, app
 * cache with cache-first loading, and cookies, including third-party cookies on Lollipop and
 * later. Zoom buttons show only on devices without multitouch, and content debugging follows the
 * app's debuggable flag. On API 17 and later a MicJsInterface is exposed to page script as
 * Micinterface. Subclasses can override the protected creation and configuration steps and
 * getLayoutAlgorithm.
 */
package com.miteno.browser.hs.hometab;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.miteno.browser.BrowserWebView;
import com.miteno.browser.WebViewFactory;
import com.miteno.browser.hs.MicJsInterface;

public class HomeWebViewFactory implements WebViewFactory {
    private final Context context;


    public HomeWebViewFactory(Context context) {
        this.context = context;
    }

    /**
     * The public createWebView casts this result to BrowserWebView, so an override must still
     * return one.
     */
    protected WebView createWebView(AttributeSet attrs, int defStyle, final boolean privateBrowsing) {
        return new BrowserWebView(context, attrs, defStyle, privateBrowsing);
    }

    @Override
    @SuppressWarnings("deprecation")
    public WebView createWebView(final boolean privateBrowsing) {
        // Null attributes plus the platform webViewStyle attribute give a default-styled view.
        final WebView webView = createWebView(null, android.R.attr.webViewStyle, privateBrowsing);
        configureWebView(webView);
        ((BrowserWebView) webView).setPrivateBrowsing(privateBrowsing);

        return webView;
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    protected void configureWebView(final WebView webView) {
        webView.setScrollbarFadingEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setMapTrackballToArrowKeys(false); // use trackball directly

        // Enable the built-in zoom
        webView.getSettings().setBuiltInZoomControls(true);

        boolean hasMultiTouch = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)
                || context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FAKETOUCH_MULTITOUCH_DISTINCT);
        webView.getSettings().setDisplayZoomControls(!hasMultiTouch);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setSupportMultipleWindows(true);
        // The cache and database files sit under the app's data directory, found by package name.
        webView.getSettings().setAppCachePath(
                "/data/data/" + webView.getContext().getPackageName()
                        + "/hometabcache");
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        // Cache-first mode serves a stored copy even when it has expired and uses the network only
        // on a miss.
        webView.getSettings().setCacheMode(
                WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.getSettings().setLayoutAlgorithm(getLayoutAlgorithm());
        // The database path is set only below KitKat; from KitKat on this setting has no effect.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setDatabasePath(
                    "/data/data/" + webView.getContext().getPackageName()
                            + "/databases/");
        }

        // CookieManager is process-wide, so accepting cookies here affects every WebView in the
        // app.
        final CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            // The check is strictly above KitKat, so on KitKat itself debugging is left untouched.
            WebView.setWebContentsDebuggingEnabled(
                    (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        // Below API 17 the named bridge is removed and nothing is added, so Micinterface exists
        // only on 17 and later.
        if (Build.VERSION.SDK_INT < 17) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        } else {
            // Before 17 every public method of an added object is open to the page's script.
            webView.addJavascriptInterface(new MicJsInterface(context), "Micinterface");
        }
        
        webView.setWebChromeClient(new WebChromeClient());
    }

    /**
     * NORMAL by default; a subclass may return another algorithm.
     */
    public WebSettings.LayoutAlgorithm getLayoutAlgorithm() {
        return WebSettings.LayoutAlgorithm.NORMAL;
    }
}
