/*
 * Reads and writes whole text files for the app: readAsset loads a bundled asset as UTF-8,
 * writeFile replaces a file in the app's private storage, and readFile reads such a file back.
 * Both readers join lines without their line breaks, so a file holding "a" and "b" on two lines
 * comes back as "ab". Both return an empty string instead of throwing when the file can't be
 * opened or read.
 */
package com.miteno.browser.hs;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class FileStorage {

    public static String readAsset(Context context, String file) {

        StringBuilder returnString = new StringBuilder();
        InputStream fIn;
        InputStreamReader isr;
        BufferedReader input = null;
        try {
            fIn = context.getAssets()
                    .open(file);

            isr = new InputStreamReader(fIn, "UTF-8") ;
            input = new BufferedReader(isr);
            String line;
            while ((line = input.readLine()) != null) {
                // readLine strips each terminator and none is added back, so line structure is
                // lost in the result.
                returnString.append(line);
            }
            input.close();
        } catch (IOException e) {
            return "";
        } finally {
            if (input != null) {
                try {
                    input.close();
                }
                catch (IOException e) {
                    //do nothing
                }
            }
        }
        return returnString.toString();
    }


    public static void writeFile(Context context, String data, String filename) {
        // MODE_PRIVATE replaces any existing file instead of appending, and try-with-resources
        // closes the writer even when write throws. A failure is only logged, so callers can't
        // tell that the write failed.
        try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(filename, Context.MODE_PRIVATE))) {
            outputStreamWriter.write(data);
        } catch (IOException e) {
            Log.e("Utils", "Error writing to file: " + e.toString());
        }
    }

    public static String readFile(Context context, String filename) {
        String ret = "";

        InputStream inputStream = null;
        try {
            // openFileInput throws for a missing file; the empty catch leaves inputStream null, so
            // the method falls through and returns "".
            try {
                inputStream = context.openFileInput(filename);
            }catch(Exception e){
            }

            if ( inputStream != null ) {
                // No charset is given, so bytes decode with the platform default, unlike
                // readAsset's explicit UTF-8.
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();
                ret = stringBuilder.toString();
            }
        }
        catch (Exception e) {
        }
        finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    //do nothing
                }
            }
        }

        return ret;
    }

}
