package com.miteno.browser.hs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the install referrer that the store broadcasts after installing the app.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // getStringExtra gives null when the broadcast carries no referrer, and that null is
        // passed on.
        VendorCodeManager.getInstance().handleReferrer(intent.getStringExtra("referrer"));
    }
}
