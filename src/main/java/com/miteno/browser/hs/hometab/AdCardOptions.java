package com.miteno.browser.hs.hometab;

public class AdCardOptions {
    /** The width that the home tab's small cards share: the screen width. */
    public static int create() {
        // Comes from the system display metrics, so it is the full screen width in pixels, not the
        // window's.
        return DisplayUtils.getScreenWidth();
    }
}
