package com.miteno.browser.hs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import com.google.gson.Gson;
import com.miteno.browser.Browser;
import com.miteno.browser.R;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * VendorCode manager manages the current vendor code for this install
 *
 * The vendor code is resolved from multiple possible sources. Upon resolving the vendor code, the
 * resolved code is saved to (persistent) shared preferences.
 *
 * If more than one source for the vendor code is available, the priority of the sources is
 * (highest to lowest):
 * 1. System property
 * 2. Vendor code bundled in the APK resources
 * 3. File in the external storage
 * 4. A GooglePlay Install Referrer, if one was saved
 * 5. Default vendor code
 *
 */
public class VendorCodeManager {
    /** vendor code format: hv followed by 8 digits */
    private final static String VENDOR_CODE_REGEX = "^hv[0-9]{8}$";

    private final String tag = getClass().getSimpleName();

    private static VendorCodeManager instance;
    private static String vendorCode;
    private static String vendorSource;

    private static long lastUpdated = -1;

    // singleton --- constructor
    private VendorCodeManager() {
    }

    public static VendorCodeManager getInstance() {
        if (instance == null) {
            instance = new VendorCodeManager();
        }
        return instance;
    }

    /* Vendor code */

    public String getVendorCode() {
        // Cached in a static field, so later calls skip shared prefs and resolution until the
        // process restarts.
        if (vendorCode == null) {
            // first try to load the vendor code from the shared prefs
            vendorCode = loadVendorCode();
        }

        // resolveVendorCode always assigns a code, at worst the default, so this never returns
        // null.
        if (vendorCode == null) {
            // if no vendor code available, resolve it & automatically save it to shared prefs
            resolveVendorCode();
        }
        return vendorCode;
    }

    /**
     * Vendor source is the identifier for the source where the current vendor code originated
     */
    public String getVendorSource() {
        if (vendorSource == null) {
            vendorSource = loadVendorSource();
        }
        return vendorSource;
    }

    ///////////////////// GooglePlay Install Referrer /////////////////////
    /**
     * Saves the vendor code taken from an install referrer to shared prefs.
     * @param referrer The vendor code from the referrer
     */
    public void saveInstallReferrer(String referrer) {
        SharedPreferences sp = Browser.getSharedPrefs();

        if (sp != null) {
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("gp_install_referrer_hv_code", referrer);
            edit.apply();
            Log.d(tag, "Install referrer " + referrer + "saved to shared prefs");
        } else {
            Log.e(tag, "Failed to get shared prefs");
        }
    }

    /**
     * Extracts a vendor code from the referrer and, if one is found, applies it as the
     * vendor code.
     * @param referrer The referrer
     */
    public void handleReferrer(String referrer) {
        // Null and empty referrers are ignored and leave the current vendor code untouched.
        if (referrer == null || referrer.length() == 0) return;

        if (isValidVendorCode(referrer)) {
            // if the referrer is a vendor code, set it as the vendor code
            applyVendorCode(referrer);
        } else {
            // if referrer is not a vendor code, extract vendor code from it
            String[] params = referrer.split("%26");
            for (String param : params) {
                if (param.startsWith("vend%3D")) {
                    String code = param.substring("vend%3D".length());
                    if (isValidVendorCode(code)) {
                        applyVendorCode(code);
                        return;
                    }
                }
            }
            // if a vendor code can't be inferred from the parameters or referrer,
            // check the referrer_to_hv.json and determine.
            String fileContents = FileStorage.readAsset(Browser.getContext(), "referrer_to_hv.json");
            Gson g = new Gson();
            // Assumes the asset is a JSON array of objects with pattern and code; an empty or
            // missing asset gives null, which the next check handles.
            List<ReferrerPattern> patterns = g.fromJson(fileContents, new ReferrerPatternListType().getType());
            if(patterns!=null && patterns.size() > 0){
                for (ReferrerPattern pattern : patterns) {
                    // Patterns must match the whole encoded referrer, not a substring; the first
                    // match wins.
                    if(Pattern.compile(pattern.pattern).matcher(referrer).matches()){
                        // pattern.code is not checked here; an invalid one is stored but then
                        // skipped by resolveVendorCode.
                        applyVendorCode(pattern.code);
                        return;
                    }
                }

            }
        }
    }

    /**
     * Stores and saves the referrer and applies the code as vendor code. After resolving the
     * vendor code, updated info is stored to the persistent storage and an event is posted
     * on the bus.
     *
     * @param code to set as our vendor code
     */
    void applyVendorCode(final String code) {
        // Saving first is required: resolveVendorCode reads the referrer back from shared prefs.
        // Higher-priority sources still override it.
        saveInstallReferrer(code);
        // 1. set and save the vendor code
        resolveVendorCode();
        // 2. notify about the new vendor code
        Browser.getBus().post(new VendorCodeChangedEvent());
    }

    /**
     * Saves the current vendor code and its source to shared preferences and to the
     * vendorCode.properties file.
     */
    private void saveVendorCode() {
        SharedPreferences sp = Browser.getSharedPrefs();
        long t = System.currentTimeMillis();
        if (sp != null) {
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("miteno.vendor", vendorCode);
            edit.putString("miteno.vendor.src", vendorSource);
            edit.putLong("miteno.vendor.timestamp", t);
            edit.apply();
            Log.d(tag, "Vendor code " + vendorCode + " from source " + vendorSource + " saved to shared prefs");
            EventLog.log("vendor code " + vendorCode + " from " + vendorSource);
        } else {
            Log.e(tag, "Failed to get shared prefs");
        }

        // Plain key=value lines; getBytes uses the platform default charset.
        String codeData = "vendorCode="             +  vendorCode +
                "\nvendorCodeSource="       +  vendorSource +
                "\nvendorCodeTimestamp="    +  t;

        FileOutputStream outputStream = null;

        try {
            outputStream = Browser.getContext().openFileOutput("vendorCode.properties", Context.MODE_PRIVATE);
            outputStream.write(codeData.getBytes());
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the vendor code currently saved to SharedPrefs or NULL if the value ( or
     * the SharedPrefs) are not available
     */
    private String loadVendorCode() {
        SharedPreferences sp = Browser.getSharedPrefs();
        String ret = null;
        if (sp != null) {
            ret = sp.getString("miteno.vendor", null);
        } else {
            Log.e(tag, "Failed to get shared prefs");
        }
        return ret;
    }

    private String loadVendorSource() {
        SharedPreferences sp = Browser.getSharedPrefs();
        String ret = null;
        if (sp != null) {
            ret = sp.getString("miteno.vendor.src", null);
        } else {
            Log.e(tag, "Failed to get shared prefs");
        }
        return ret;
    }

    /* private methods */

    /**
     * Updates our vendorCode to the highest-priority valid vendor code available in the local
     * storage and saves it.
     * <p>
     * The priority of the sources is (highest to lowest):
     * 1. System property
     * 2. Vendor code bundled in the APK resources
     * 3. File in the external storage
     * 4. A GooglePlay Install Referrer, if one was saved
     * 5. Default vendor code
     */
    private synchronized void resolveVendorCode() {
        // Primary source: the system property
        String fromSysProp = readSystemProperty();
        if (isValidVendorCode(fromSysProp)) {
            vendorCode = fromSysProp;
            vendorSource = "buildProp";
            saveVendorCode();
            return; // no need to try any other sources
        }

        // Secondary source: the bundled APK with the configuration file
        String fromAPK = getBundledVendorCode();
        if (isValidVendorCode(fromAPK)) {
            vendorCode = fromAPK;
            vendorSource = "apk";
            saveVendorCode();
            return; // no need to try any other sources
        }

        // Tertiary source: external storage file
        String fromExtStorage = readExternalVendorCode();
        if (isValidVendorCode(fromExtStorage)) {
            vendorCode = fromExtStorage;
            vendorSource = "extStorageFile";
            saveVendorCode();
            return; // no need to try any other sources
        }
        // Fourth source: Google Play install referrer
        String fromReferrer = getInstallReferrerCode();
        if (isValidVendorCode(fromReferrer)) {
            vendorCode = fromReferrer;
            vendorSource = "installReferrer";
            saveVendorCode();
            return; // no need to try any other sources
        }

        // Fifth source: set the vendor code directly to the default
        vendorCode = "hv02001003";
        vendorSource = "defaultSource";
        saveVendorCode();
    }

    /**
     * Tries to read a system property containing the vendor info. Returns it, if available.
     * @return referrer, if available, null otherwise
     */
    public String readSystemProperty() {
        Process process = null;
        BufferedReader bufferedReader;
        String buffer;

        String ret = null;
        try {
            ProcessBuilder processBuilder = new ProcessBuilder("/system/bin/getprop",
                    "miteno.vendor");

            processBuilder.redirectErrorStream(true);
            process = processBuilder.start();

            // read the command output
            bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));

            // Grab the results
            while ((buffer = bufferedReader.readLine()) != null) {
                ret = buffer;
            }

            process.destroy();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // getprop prints an empty line for an unset property; treat that as absent.
        if ("".equals(ret)) {
            ret = null;
        }
        return ret;
    }

    /**
     * Returns the bundled vendor code in the APK file
     */
    public String getBundledVendorCode() {
        Resources res = Browser.getContext().getResources();
        String ret = res.getString(R.string.vendor_code);
        // An empty resource string means no bundled code, so the last one seen is used.
        if ("".equals(ret)) {
            // if no vendor code is bundled, fall back to the saved one:
            ret = loadBundledVendorCode();
        }
        else {
            // remember this value as the last known bundled vendor code
            // saves it to SharedPrefs
            saveBundledVendorCode(ret);
        }
        return ret;
    }

    private String readExternalVendorCode() {
        return ExternalVendorStore.getInstance().getVendorCode();
    }

    /**
     * Returns the install referrer in shared prefs or NULL if it is not available
     */
    public String getInstallReferrerCode() {
        SharedPreferences sp = Browser.getSharedPrefs();
        String ret = null;
        if (sp != null) {
            ret = sp.getString("gp_install_referrer_hv_code", null);
        } else {
            Log.e(tag, "Failed to get shared prefs");
        }
        return ret;
    }

    /**
     * Stores the "bundled" vendor code (the one inside the APK) into shared preferences, so it
     * can be used when the APK has no bundled code.
     * @param code The new, bundled vendor code
     */
    public void saveBundledVendorCode(String code) {
        SharedPreferences sp = Browser.getSharedPrefs();

        if (sp != null) {
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("apkVendorCode", code);
            edit.apply();
            Log.d(tag, "Code " + code + " from APK conf saved to shared prefs");
        } else {
            Log.e(tag, "Failed to get shared prefs");
        }
    }

    /**
     * Returns the bundled vendor code that was saved during the last APK parse
     */
    public String loadBundledVendorCode() {
        SharedPreferences sp = Browser.getSharedPrefs();
        String ret = null;
        if (sp != null) {
            ret = sp.getString("apkVendorCode", null);
        } else {
            Log.e(tag, "Failed to get shared prefs");
        }
        return ret;
    }

    /** Returns true if the code seems to be a valid vendor code */
    public static boolean isValidVendorCode(String code) {

        boolean validVendorCode = false;

        // The length check rejects wrong-sized input before compiling the regex, which itself
        // requires exactly 10 characters.
        if ((code != null) && (code.length() == 10) ) {
            Pattern p = Pattern.compile(VENDOR_CODE_REGEX);
            Matcher m  = p.matcher(code);
            validVendorCode = m.matches();
        }

        return validVendorCode;
    }

}
