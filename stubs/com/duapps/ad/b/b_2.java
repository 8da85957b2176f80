// Stand-in for the ad network SDK (an ad service, not rebuilt): the native ads loader. It has no
// network behind it: it answers with the ads of INVENTORY, which only a test's own call fills,
// and with an error while that is empty, as a network with no fill does. It answers later on the
// main thread, as a network would.
package com.duapps.ad.b;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.duapps.ad.entity.a.a_2;

import java.util.ArrayList;
import java.util.List;

public class b_2 {
    /** The ads that the stand-in network has to give. */
    public static final List<a_2> INVENTORY = new ArrayList<a_2>();

    private final int count;
    private com.duapps.ad.b.a_2 listener;

    public b_2(Context context, int placementId, int count) {
        this.count = count;
    }

    public void a(com.duapps.ad.b.a_2 listener) {
        this.listener = listener;
    }

    /** Loads up to count ads. */
    public void a() {
        final List<a_2> ads = new ArrayList<a_2>(INVENTORY.subList(0, Math.min(count, INVENTORY.size())));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (ads.isEmpty()) {
                    listener.a(new com.duapps.ad.a_2("no fill"));
                } else {
                    listener.a(ads);
                }
            }
        });
    }
}
