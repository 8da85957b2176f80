package com.miteno.browser.hs.hometab;

import android.content.Context;
import android.support.v4.view.bk;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.miteno.browser.Browser;
import com.miteno.browser.R;

public class HomeTabAdapter extends bk {
    private Context context;
    final HomeTabPager pager;

    private android.support.v4.f.a_2<Integer, HomeTabPage> items;


    public HomeTabAdapter(HomeTabPager pager, Context context) {
        super();

        this.pager = pager;
        this.context = context;

        items = new android.support.v4.f.a_2<>();
        pager.currentPage = 0;
    }


    @Override
    public Object a(ViewGroup container, int position) {
        RelativeLayout view;

        if (position == 0) {
            view = new HomeTabView(context, pager.host);
        } else {
            view = new AppsTabView(context, pager.host);
        }

        container.addView(view);

        items.put(position, ((HomeTabPage) view));
        try {
            Browser.getBus().b(items.get(position));
        } catch (Throwable t) {
            // registration failures are ignored
        }

        return view;
    }

    @Override
    public void a(ViewGroup container, int position, Object object) {
        try {
            Browser.getBus().c(items.get(position));
        } catch (Throwable t) {
            // unregistration failures are ignored
        }

        container.removeView((View) object);
        items.remove(position);
    }

    @Override
    public int b() {
        return 2;
    }

    @Override
    public boolean a(View view, Object o) {
        return view == o;
    }

    @Override
    public CharSequence c(int position) {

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


    public android.support.v4.f.a_2<Integer, HomeTabPage> getItems() {
        return items;
    }
}
