// Stand-in for the ad network SDK (an ad service, not rebuilt): a native ad.
package com.duapps.ad.entity.a;

import android.view.View;

import com.duapps.ad.c_2;

public class a_2 {
    private final String title;
    private final String description;
    private final String iconUrl;
    private final String buttonText;
    private final float rating;
    private c_2 clickListener;

    public a_2(String title, String description, String iconUrl, String buttonText, float rating) {
        this.title = title;
        this.description = description;
        this.iconUrl = iconUrl;
        this.buttonText = buttonText;
        this.rating = rating;
    }

    public void a(c_2 listener) {
        this.clickListener = listener;
    }

    /** The icon's url. */
    public String b() {
        return iconUrl;
    }

    /** The button's text. */
    public String c() {
        return buttonText;
    }

    /** The description. */
    public String d() {
        return description;
    }

    /** The title. */
    public String e() {
        return title;
    }

    /** The rating. */
    public float f() {
        return rating;
    }

    /** Registers the view that shows the ad: a click on it reaches the click listener. */
    public void a(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.a();
                }
            }
        });
    }
}
