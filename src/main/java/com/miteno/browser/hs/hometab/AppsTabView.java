/*
 * Home sub-tab that shows a vertical list of ad cards. On creation it builds an ad loader,
 * registers a listener and starts a load. Each successful load replaces the contents of ads and
 * installs a fresh AdCardAdapter. The loadingAds, waitingForAds and lastLoadTime fields are shared
 * between the listener callbacks and onShow to decide when a new load may start. The click
 * listener attached to each ad only logs analytics events.
 */
package com.miteno.browser.hs.hometab;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.duapps.ad.entity.a.a_2;
import com.miteno.browser.BrowserController;
import com.miteno.browser.BrowserHost;
import com.miteno.browser.R;
import com.miteno.browser.hs.Analytics;
import com.miteno.browser.hs.DebugLog;

import java.util.LinkedList;
import java.util.List;

public class AppsTabView extends RelativeLayout implements HomeSubTab{

    private final String tag = getClass().getSimpleName();

    public AppsTabView(Context context, BrowserHost h) {
        super(context);
        this.context = context;
        // The host must be a BrowserController, or this cast throws.
        this.controller = (BrowserController) h;

        // Java runs the field initializers below (ads, loadListener, clickListener) before this
        // constructor body. They therefore already exist when init registers the listener and
        // starts loading.
        init();
    }

    private void init() {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View root = layoutInflater.inflate(R.layout.apps_subtab, this, true);
        recyclerView = (RecyclerView) root.findViewById(R.id.recyclerView);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);


        loader = new com.duapps.ad.b.b_2(context.getApplicationContext(), 14275, 10);
        loader.a(loadListener);

        loadAds();

    }

    private com.duapps.ad.b.b_2 loader;
    BrowserController controller;
    Context context;
    RecyclerView recyclerView;
    AdCardAdapter adapter;
    boolean visible;
    long lastLoadTime;
    final long refreshIntervalMs = 3000;
    boolean waitingForAds = true;
    boolean loadingAds = false;

    final void loadAds() {
        loader.a();
        // Recorded when the request starts, not when ads arrive, so onShow's interval counts from
        // the start of the last request.
        lastLoadTime = System.currentTimeMillis();
        loadingAds = true;
    }


    LinkedList<a_2> ads = new LinkedList<a_2>();

    com.duapps.ad.b.a_2 loadListener = new com.duapps.ad.b.a_2() {

        a_2 ad;

        // The list is raw, so each element is cast to a_2 and null elements are skipped. The
        // shared ads list is cleared first, so a reload replaces the cards rather than appending
        // to them.
        @Override
        public void a(List adItems) {
            if (!ads.isEmpty()) {ads.clear();}

            for(int i = 0; i < adItems.size(); i += 1) {
                ad = (a_2) adItems.get(i);
                if (ad != null) {
                    ads.add(ad);
                    ad.a(clickListener);
                }
            }

            // A new adapter is built on every successful load instead of notifying the old one.
            adapter = new AdCardAdapter(context, ads, R.layout.ad_card_big);
            recyclerView.setAdapter(adapter);
            waitingForAds = false;
            Answers.getInstance().logCustom(new CustomEvent("Ads_loaded_Apps"));
            Analytics.logEvent("Ads_loaded_Apps", null);
            loadingAds = false;
        }

        @Override
        public void a(com.duapps.ad.a_2 ex) {
            DebugLog.log("Ad: " + ex.a());
            loadingAds = false;
            // Retries only once, and only before the first success. Either outcome sets
            // waitingForAds to false, so later failures just end the load.
            if (waitingForAds) {
                waitingForAds = false;
                loadAds();
            }
        }
    };

    final com.duapps.ad.c_2 clickListener = new com.duapps.ad.c_2() {
        @Override
        public void a(com.duapps.ad.a_2 ex) {

        }

        @Override
        public void a() {
            Answers.getInstance().logCustom(new CustomEvent("Ad_clicked"));
            Analytics.logEvent("Ad_clicked", null);
        }

    };

    @Override
    public void onHide() {
        visible = false;
    }

    @Override
    public void onShow() {
        visible = true;
        long now = System.currentTimeMillis();
        // Reloads when no load is running and either the list is empty or the last request began
        // more than refreshIntervalMs ago. With a load at t = 0, showing the tab at 2000 ms does
        // nothing, while showing it at 5000 ms reloads.
        if (!loadingAds && (ads == null || ads.size() == 0 || now > (lastLoadTime + refreshIntervalMs))) {
            loadAds();
        }
    }

    @Override
    public boolean canHandleBack() {
        return true;
    }

    @Override
    public boolean isRefreshPending() {
        return false;
    }

    @Override
    public void refresh() {
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean onForwardPressed() {
        return false;
    }

    @Override
    public void release() {

    }
}
