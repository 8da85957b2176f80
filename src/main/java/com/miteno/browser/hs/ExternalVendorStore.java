package com.miteno.browser.hs;

import android.os.Environment;

import com.miteno.browser.imported.FileUtil;

import java.io.File;

/**
 * Reads a vendor code left in a text file in the external storage.
 */
public class ExternalVendorStore {
    private static ExternalVendorStore instance;

    public static ExternalVendorStore getInstance() {
        if (instance == null) {
            instance = new ExternalVendorStore();
        }
        return instance;
    }

    /** The code in the file, or null when there is none. */
    public String getVendorCode() {
        // The file is read anew on every call, so edits to it take effect without a restart.
        String text = FileUtil.readFile(new File(Environment.getExternalStorageDirectory(), "miteno/vendor.txt"));
        // Gives null when the file is missing or unreadable. Otherwise surrounding whitespace,
        // such as a trailing newline, is removed.
        return text == null ? null : text.trim();
    }
}
