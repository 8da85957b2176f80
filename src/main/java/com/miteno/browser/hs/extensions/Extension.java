/*
 * Holds one installed extension's parsed manifest and injects its content scripts into a WebView.
 * ExtensionManager builds it from a manifest.json on disk. On each page load, injectContentScripts
 * checks the URL against each group's patterns. For a matching group, its script files are read
 * from the extension's directory under the manager's base path and joined with an init call into
 * one javascript: URL.
 */
package com.miteno.browser.hs.extensions;

import android.util.Log;
import android.webkit.WebView;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.miteno.browser.hs.FirstRunHelper;
import com.miteno.browser.hs.VendorCodeManager;
import com.miteno.browser.imported.FileUtil;

import java.io.File;

/**
 * Extension is a loaded extension with all its assets
 * It also handles the logic of applying the extension to a {@link WebView}
 */
public class Extension {
    private Manifest manifest;

    /**
     * A null JSON string leaves manifest null, which injectContentScripts treats as having no
     * scripts.
     */
    public Extension(String jsonData) {
        if (jsonData != null) {
            Gson gson = new GsonBuilder().
                    setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
            manifest = gson.fromJson(jsonData, Manifest.class);
        }
    }

    public Extension(File manifest) {
        this(FileUtil.readFile(manifest));
    }

    public Manifest getManifest(){
        return manifest;
    }

    public void injectContentScripts(WebView webView, String url) {
        if (this.manifest == null || this.manifest.contentScripts == null)
            return;

        for (Manifest.ContentScriptGroup group : this.manifest.contentScripts) {
            for (String pattern: group.matches) {
                // String.matches needs the whole URL to match the pattern; the break stops after
                // the first match, so a group is injected at most once per page.
                if (url.matches(pattern)) {
                    injectScripts(group, webView);
                    Log.v( "URL_CHECK",getManifest().name+" injected into "+url);
                    break;
                }
            }
        }
    }

    private void injectScripts(Manifest.ContentScriptGroup group, WebView webView) {
        // A group lacking script files or an init function name injects nothing.
        if (group.js == null || group.js.size()==0 || group.init == null)
            return;

        StringBuffer scriptStrBuf = new StringBuffer("javascript:");
        for(String file: group.js)
            scriptStrBuf.append(FileUtil.readFile(getBaseUrl() + file));

        // add init call
        scriptStrBuf.append(buildInitCall(group));

        webView.loadUrl(scriptStrBuf.toString());
    }

    private String buildInitCall(Manifest.ContentScriptGroup group) {
        VendorCodeManager vcm = VendorCodeManager.getInstance();
        // With init "start" and vendor code hv02001003 this yields window.start({vend:
        // "hv02001003", tc: "..."}); getVendorCode may resolve and save a code on first use.
        return "window." + group.init + "({"
                + "vend: \"" + vcm.getVendorCode() + "\", "
                + "tc: \""  + FirstRunHelper.getInstance().getTc() + "\""
                + "})";
    }

    String getBaseUrl() {
        // For id foo this gives <extensions dir>/foo/, the directory installExtension unzips the
        // package into.
        return ExtensionManager.getInstance().getBasePath() + getManifest().id + "/";
    }
}
