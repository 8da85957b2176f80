/*
 * File helpers for the extensions: reading text, writing bytes, clearing a directory and
 * extracting a zip. Text is read as UTF-8 in 8 KB chunks. Writing and extracting create missing
 * parent directories. readFile reports a failure as null, while writeFile and unzip throw
 * IOException.
 */
package com.miteno.browser.imported;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File helpers for the extensions' files.
 */
public class FileUtil {

    /** Returns the whole text of the file, line breaks kept, or null when it can't be read. */
    public static String readFile(File file) {
        StringBuilder text = new StringBuilder();
        char[] buffer = new char[8192];
        try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
            int n;
            while ((n = reader.read(buffer)) != -1) {
                text.append(buffer, 0, n);
            }
        } catch (IOException e) {
            // Any read failure, a missing file included, gives null rather than partial text.
            return null;
        }
        return text.toString();
    }

    public static String readFile(String path) {
        return readFile(new File(path));
    }

    public static void writeFile(File file, byte[] data) throws IOException {
        // Creates missing parent directories first. An existing file is overwritten, not appended
        // to.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    /** Deletes everything inside the directory, keeping the directory itself. */
    public static void clearDirectory(File dir) {
        File[] files = dir.listFiles();
        // listFiles gives null when dir is not a directory or can't be listed, which leaves
        // nothing to do.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Children are emptied first, because delete removes a directory only once it is
                // empty.
                clearDirectory(file);
            }
            file.delete();
        }
    }

    public static void unzip(File zip, File targetDir) throws IOException {
        byte[] buffer = new byte[8192];
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(targetDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // A file entry may come without its directory entries, so parents are created for
                // each file.
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    int n;
                    // Reads end at the end of the current entry, so each file gets only its own
                    // bytes.
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
    }
}
