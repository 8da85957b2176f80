package com.miteno.browser.hs;

/**
 * An entry of assets/referrer_to_hv.json: a referrer matching the pattern gets the code.
 */
public class ReferrerPattern {
    /**
     * The field names must match the keys of the JSON entries.
     */
    public String pattern;
    public String code;
}
