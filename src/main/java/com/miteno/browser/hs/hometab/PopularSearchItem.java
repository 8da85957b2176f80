/*
 * Holds a popular search's title, its id and the URL path that PopularSearchesView appends to the
 * API root.
 */
package com.miteno.browser.hs.hometab;

public class PopularSearchItem {
    String title;
    String url;
    String id;
}
