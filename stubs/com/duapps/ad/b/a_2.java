// Stand-in for the ad network SDK (an ad service, not rebuilt): the loader's listener.
package com.duapps.ad.b;

import java.util.List;

public interface a_2 {
    /** Ads were loaded: a list of native ads. */
    void a(List ads);

    /** No ads could be loaded. */
    void a(com.duapps.ad.a_2 error);
}
