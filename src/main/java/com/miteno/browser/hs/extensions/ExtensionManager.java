/*
 * Keeps the list of installed extensions and updates it from a remote server. On creation it loads
 * every subdirectory of the private extensions directory that holds a manifest.json.
 * checkForUpdates downloads a signed extensions.json into the staging directory. When its
 * published stamp is newer than the stored one, it calls installExtension for each new or newer
 * entry, which downloads, verifies and unzips the package and swaps the Extension in the list. The
 * published stamp in AppSettings is shared state: a failed install resets it to 0, so the next
 * check installs again.
 */
package com.miteno.browser.hs.extensions;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.miteno.browser.AppSettings;
import com.miteno.browser.Browser;
import com.miteno.browser.R;
import com.miteno.browser.hs.SignatureVerifier;
import com.miteno.browser.imported.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * ExtensionManager manages extension lifecycle: download / update / unzip / cleanup
 */
public class ExtensionManager {
    static ExtensionManager instance;

    // Written on the downloader's threads while the UI thread iterates it to inject scripts.
    List<Extension> extensions;

    /**
     * Field initializers run before the constructor body, so both directories exist (getDir
     * creates them) by the time loadInstalledExtensions runs.
     */
    File extensionsDir = Browser.getContext().getDir("extensions", Context.MODE_PRIVATE);
    File stagingDir = Browser.getContext().getDir("extensions_stage", Context.MODE_PRIVATE);
    OkHttpClient downloader = new OkHttpClient();

    public static ExtensionManager getInstance() {

        if(instance == null) {
            instance = new ExtensionManager();
        }

        return instance;
    }

    public ExtensionManager() {

        loadInstalledExtensions();
    }


    private void loadInstalledExtensions() {
        // A copy-on-write list lets readers iterate a snapshot while download callbacks add or
        // remove entries.
        extensions = new CopyOnWriteArrayList<>();
        if (extensionsDir == null)
            return;

        for (File dir : extensionsDir.listFiles()) {
            if (dir != null && dir.isDirectory()) {
                // Subdirectories without a manifest.json are skipped.
                File manifest = new File(dir.getAbsolutePath() + "/manifest.json");
                if (manifest.exists()) {
                    Extension extension = new Extension(manifest);
                    extensions.add(extension);
                }
            }
        }
    }

    private void addExtension(Extension extension) {
        if (extensions == null)
            extensions = new CopyOnWriteArrayList<>();

        extensions.add(extension);
    }

    public void checkForUpdates() {

        // The remote root is concatenated directly, so the resource value must carry its own
        // trailing separator.
        Request request = new Request.Builder().url(
                getRemoteRoot() + "extensions.json")
                .build();

        // OkHttp runs these callbacks on a background thread; a network failure is ignored and the
        // stamp left unchanged, so nothing is retried until the next call.
        downloader.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) {

                if (response.isSuccessful()) {

                    Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

                    // Staging is wiped first so the signature check reads only this download.
                    FileUtil.clearDirectory(stagingDir);

                    File packageMetadata = new File(stagingDir.getAbsolutePath() + "/extensions.json");
                    try {
                        FileUtil.writeFile(packageMetadata, response.body().bytes());
                    } catch (IOException e) {
                        return;
                    }

                    // Only a file that passes the signature check is parsed; the JSON handed to
                    // Gson is what extractPayload returns from the signed text.
                    if (SignatureVerifier.hasValidSignature(packageMetadata)) {
                        String metaData = FileUtil.readFile(packageMetadata);
                        String metaDataContents = SignatureVerifier.extractPayload(metaData);
                        ExtensionsList extensionsList = gson.fromJson(metaDataContents, ExtensionsList.class);
                        if (extensionsList.published > AppSettings.getInstance().getExtensionsPublished()) {
                            // Marked as applied before installs are started; an install that fails
                            // clears the mark, so that the next check retries it.
                            AppSettings.getInstance().setExtensionsPublished(extensionsList.published);
                            for (ExtensionsList.ExtensionsListItem item : extensionsList.extensions) {
                                Extension ext = findExtension(item.id);
                                // Installs when the extension is absent, or when the listed
                                // version is higher and manifestVersion is at most 1. For example,
                                // installed 3 against listed 4 with manifestVersion 1 installs,
                                // while the same pair with manifestVersion 2 is skipped.
                                if (ext == null ||
                                        (ext.getManifest().version < item.version && item.manifestVersion <= 1)) {
                                    installExtension(item);
                                }
                            }

                            // Recorded only when a newer list was applied; an unchanged list
                            // leaves this timestamp alone.
                            AppSettings.getInstance().setLastUpdateCheck(System.currentTimeMillis());
                        }
                    }
                }
            }
        });
    }

    Extension findExtension(String id) {

        if(extensions == null || id==null)
            return null;

        for(Extension extension : extensions) {
            if (extension.getManifest() != null && id.equals(extension.getManifest().id))
                return extension;
        }

        return null;
    }

    void installExtension(final ExtensionsList.ExtensionsListItem item) {
        // Staging is cleared synchronously, before the request is queued.
        FileUtil.clearDirectory(stagingDir);

        Request request = new Request.Builder().url(
                getRemoteRoot() + item.file)
                .build();

        downloader.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("ExtensionManager", "Extension download failed", e);
                // Resetting to 0 makes the next check treat any published stamp as newer.
                AppSettings.getInstance().setExtensionsPublished(0);
            }

            @Override
            public void onResponse(Call call, Response response) {

                if (response.isSuccessful()) {

                    File extensionPackage = new File(stagingDir.getAbsolutePath()
                            + "/" + item.file);

                    try {
                        FileUtil.writeFile(extensionPackage, response.body().bytes());
                    } catch (IOException e) {
                        AppSettings.getInstance().setExtensionsPublished(0);
                        return;
                    }

                    if (SignatureVerifier.verify(extensionPackage, item.signature)) {
                        // Each extension lives in a directory named after its id, the same path
                        // Extension.getBaseUrl builds.
                        File package_dir = new File(extensionsDir.getAbsolutePath() + "/" + item.id);
                        package_dir.mkdirs();
                        // Old files are removed before unzipping so none carry over into the new
                        // version.
                        FileUtil.clearDirectory(package_dir);

                        try {
                            FileUtil.unzip(extensionPackage, package_dir);
                        } catch (IOException e) {
                            // The old version's files are gone with the failed update.
                            extensions.remove(findExtension(item.id));
                            AppSettings.getInstance().setExtensionsPublished(0);
                            return;
                        }
                        File manifest = new File(package_dir.getAbsolutePath() + "/manifest.json");
                        Extension newExtension = new Extension(manifest);

                        // Falls back to item.id when the new manifest didn't parse, so the old
                        // entry is still found and replaced.
                        Extension oldExtension = findExtension(newExtension.getManifest() == null
                                ? item.id : newExtension.getManifest().id);
                        if (oldExtension != null && extensions.contains(oldExtension)) {
                            extensions.remove(oldExtension);
                        }

                        // The new Extension is added even if its manifest is null; findExtension
                        // and injectContentScripts both skip such entries.
                        addExtension(newExtension);
                        return;
                    }
                }
                // Reached on an HTTP error status or a failed signature check; the stamp reset
                // schedules another attempt.
                AppSettings.getInstance().setExtensionsPublished(0);
            }
        });
    }

    private String getRemoteRoot() {
        return Browser.getContext().getString(R.string.extensions_remote_root);
    }

    public String getBasePath() {
        // Ends with a separator so Extension can append id + "/".
        return extensionsDir.getAbsolutePath() + "/";
    }

    public void injectAll(WebView webView, String url) {
        if(extensions == null || extensions.size() == 0) {
            return;
        }

        // Iterating the copy-on-write list walks a snapshot, so installs running at the same time
        // don't disturb this loop.
        for(Extension extension :extensions) {
            // Disabled extensions stay installed but are not injected.
            if(AppSettings.getInstance().isEnabled(extension))
                extension.injectContentScripts(webView, url);
        }
    }

    public List<Extension> getExtensions() {
        // Returns the live list, not a copy.
        return extensions;
    }
}
