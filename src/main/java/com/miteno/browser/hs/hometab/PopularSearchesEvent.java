/*
 * Carries a fetched popular-searches response over the event bus to showPopularItems.
 */
package com.miteno.browser.hs.hometab;

public class PopularSearchesEvent {
    PopularSearchesResp response;

    public PopularSearchesEvent(PopularSearchesResp response) {
        this.response = response;
    }
}
