/*
 * Visibility, back-handling and refresh calls that HomeTabPager forwards to its pages.
 */
package com.miteno.browser.hs.hometab;

public interface HomeTabPage {

    void onHide();

    void onShow();

    boolean canHandleBack();

    boolean isRefreshPending();

    void refresh();
}
