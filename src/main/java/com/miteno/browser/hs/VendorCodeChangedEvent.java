package com.miteno.browser.hs;

/** Posted on the bus when the vendor code was changed. */
public class VendorCodeChangedEvent {
}
