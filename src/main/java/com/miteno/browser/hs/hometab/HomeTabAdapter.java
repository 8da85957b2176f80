/*
 * Supplies the pager's two pages: position 0 builds a HomeTabView and any other position an
 * AppsTabView. Each page it builds is stored by position and registered on the app event bus until
 * destroyItem unregisters it and drops it. HomeTabPager reads that map through getItems to forward
 * show, hide, back and refresh calls.
 */
package com.miteno.browser.hs.hometab;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.miteno.browser.Browser;
import com.miteno.browser.R;

public class HomeTabAdapter extends PagerAdapter {
    private Context context;
    final HomeTabPager pager;

    /**
     * An entry exists only between instantiateItem and destroyItem for its position.
     */
    private android.support.v4.util.ArrayMap<Integer, HomeTabPage> items;


    public HomeTabAdapter(HomeTabPager pager, Context context) {
        super();

        this.pager = pager;
        this.context = context;

        items = new android.support.v4.util.ArrayMap<>();
        // Starts the pager's shared index on the home page at position 0.
        pager.currentPage = 0;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        RelativeLayout view;

        if (position == 0) {
            view = new HomeTabView(context, pager.host);
        } else {
            view = new AppsTabView(context, pager.host);
        }

        container.addView(view);

        // The cast requires every page view to implement HomeTabPage.
        items.put(position, ((HomeTabPage) view));
        try {
            Browser.getBus().register(items.get(position));
        } catch (Throwable t) {
            // registration failures are ignored
        }

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        try {
            Browser.getBus().unregister(items.get(position));
        } catch (Throwable t) {
            // unregistration failures are ignored
        }

        container.removeView((View) object);
        items.remove(position);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the view itself, so comparing identity is enough.
        return view == o;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // Positions outside 0 and 1 fall through the switch and keep this empty title.
        String title = "";

        switch (position) {
            case 0:
                title = pager.getResources().getString(R.string.hometab_title_home);
            break;
            case 1:
                title = pager.getResources().getString(R.string.hometab_title_apps);
            break;

        }

        return title;
    }


    public android.support.v4.util.ArrayMap<Integer, HomeTabPage> getItems() {
        return items;
    }
}
