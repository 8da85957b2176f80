// Stand-in for the ad network SDK (an ad service, not rebuilt): a native ad's click listener.
package com.duapps.ad;

public interface c_2 {
    /** The ad was clicked. */
    void a();

    /** The click failed. */
    void a(a_2 error);
}
