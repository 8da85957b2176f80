package com.miteno.browser.hs;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Captures the generic list type for Gson; the manager field is not read by the code here.
 */
class ReferrerPatternListType extends TypeToken<ArrayList<ReferrerPattern>> {
    final VendorCodeManager manager;

    ReferrerPatternListType(VendorCodeManager manager) {
        super();
        this.manager = manager;
    }
}
