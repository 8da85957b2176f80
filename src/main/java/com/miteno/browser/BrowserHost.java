package com.miteno.browser;

/**
 * What the home tab's views are given to reach the browser.
 */
public interface BrowserHost {
    /**
     * Every request from the home tab's views goes through the controller returned here.
     */
    BrowserController getController();
}
