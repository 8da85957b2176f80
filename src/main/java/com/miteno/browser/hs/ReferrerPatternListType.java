package com.miteno.browser.hs;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Captures the generic list type for Gson.
 */
class ReferrerPatternListType extends TypeToken<ArrayList<ReferrerPattern>> {
}
