package com.miteno.browser.hs.hometab;

/** Conditions of the popular searches answer. */
public class SearchConditions {
}
