/*
 * Pairs a bookmark URL with its favicon as encoded image bytes, which HexaFavDialog decodes with
 * BitmapFactory.
 */
package com.miteno.browser.hs.hometab;

public class FavoriteEntry {
    public String url;
    public byte[] favicon;
}
