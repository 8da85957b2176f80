package com.miteno.browser.hs;

/** Posted on the bus when the views must be laid out again, as on a configuration change. */
public class UiRefreshEvent {
}
