/*
 * An empty package-private class with no members or behaviour.
 */
package com.miteno.browser.hs.hometab;

class HomeTabMarker {
}
