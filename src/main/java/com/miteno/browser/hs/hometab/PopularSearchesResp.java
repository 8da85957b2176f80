/*
 * Represents a popular-searches response: the item list plus a SearchConditions value.
 */
package com.miteno.browser.hs.hometab;

import java.util.List;

public class PopularSearchesResp {
    public List<PopularSearchItem> items;
    public SearchConditions conditions;
}
