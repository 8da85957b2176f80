// Stand-in for the ad network SDK (an ad service, not rebuilt): an error answered by the loader.
package com.duapps.ad;

public class a_2 {
    private final String message;

    public a_2(String message) {
        this.message = message;
    }

    /** The error message. */
    public String a() {
        return message;
    }
}
