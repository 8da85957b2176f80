/*
 * A home tab page that also takes back and forward presses and can be released.
 */
package com.miteno.browser.hs.hometab;

public interface HomeSubTab extends HomeTabPage {
    boolean onBackPressed();

    boolean onForwardPressed();

    void release();
}
