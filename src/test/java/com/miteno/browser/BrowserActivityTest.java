package com.miteno.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {
    @Test
    public void startShowsHomeTab() {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.homeTab.getVisibility());
        assertEquals(View.GONE, activity.tab.getVisibility());
        TextView popular = activity.findViewById(R.id.popular_today_tv);
        assertEquals("Popular today", popular.getText().toString());
        assertTrue(activity.findViewById(R.id.search_et).isShown());
    }
}
