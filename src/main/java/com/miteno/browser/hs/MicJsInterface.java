package com.miteno.browser.hs;

import android.content.Context;

/**
 * The object that pages in the tab reach as window.Micinterface.
 */
public class MicJsInterface {
    final Context context;

    public MicJsInterface(Context context) {
        this.context = context;
    }
}
