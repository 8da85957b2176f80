/*
 * A ViewPager that shows the home tab's pages through a HomeTabAdapter, which init creates; init
 * also replaces the static webViewFactory. The field currentPage is shared with the adapter, which
 * resets it to 0, and each page selection updates it. Back, refresh-pending and refresh queries go
 * to the page stored under that index. A selection also tells each stored page to show or hide,
 * hides the chrome overlay, updates the title bar and logs an analytics event. pause and resume
 * switch a paused flag so each runs once per transition.
 */
package com.miteno.browser.hs.hometab;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.flurry.android.FlurryAgent;
import com.miteno.browser.BrowserChrome;
import com.miteno.browser.BrowserHost;
import com.miteno.browser.hs.Analytics;

public class HomeTabPager extends ViewPager {
    Context context;
    BrowserHost host;
    BrowserChrome ui;
    HomeTabAdapter adapter;
    int currentPage;
    boolean paused;

    /**
     * Static, so building any new pager replaces the factory held here for every reader of this
     * field.
     */
    public static HomeWebViewFactory webViewFactory;


    public HomeTabPager(Context context, BrowserHost host) {
        super(context);
        this.context = context;
        this.host = host;

        init();
    }

    void init() {
        webViewFactory = new HomeWebViewFactory(context);

        adapter = new HomeTabAdapter(this, context);
        setAdapter(adapter);

        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Recorded first, so updateUi and later forwarded calls see the new index.
                currentPage = position;

                String eventString;

                if (adapter != null) {
                    // The page just selected gets onShow and every other stored page gets onHide.
                    // The null check skips null entries.
                    HomeTabPage last = adapter.getItems().get(position);

                    for (HomeTabPage tabPage : adapter.getItems().values()) {
                        if (tabPage != null) {
                            if (last == tabPage) {
                                tabPage.onShow();
                            } else {
                                tabPage.onHide();
                            }
                        }
                    }
                }

                // setUi must have been called before the first page selection, or this dereference
                // throws.
                ui.getOverlayView().setVisibility(View.GONE);
                updateUi();
                if(position == 0) {
                    eventString = "Swipe_to_Home";
                } else {
                    eventString = "Swipe_to_Apps";
                }

                Answers.getInstance().logCustom(new CustomEvent(eventString));
                Analytics.logEvent(eventString, null);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void setUi(BrowserChrome ui) {
        this.ui = ui;
    }

    public void updateUi() {
        if (ui == null) {
            return;
        }

        if (currentPage == 2) {
            ui.setTitleBarVisible(false);
        } else {
            ui.setTitleBarVisible(true);
        }
    }

    public boolean canHandleBack() {
        // Returns false when the map holds fewer entries than currentPage + 1. For example,
        // currentPage 1 with one stored page gives size 1 < 2.
        if (adapter == null || adapter.getItems() == null || adapter.getItems().size() < currentPage + 1) {
            return false;
        }

        return adapter.getItems().get(currentPage).canHandleBack();
    }

    public boolean isRefreshPending() {
        if (adapter == null) {
            return false;
        }

        return adapter.getItems().get(currentPage).isRefreshPending();
    }

    public void refreshCurrent() {
        if (adapter == null) {
            return;
        }

        adapter.getItems().get(currentPage).refresh();
    }

    /**
     * Acts only on a paused-to-running change: each stored page gets onHide and the flag clears,
     * so a repeated call does nothing.
     */
    public void resume() {
        if (paused) {
            if (adapter != null) {
                for (HomeTabPage tabPage : adapter.getItems().values()) {
                    tabPage.onHide();
                }
            }

            paused = false;
        }
    }

    /**
     * Acts once per pause: only the page at currentPage gets onShow, the flag is set so a repeated
     * call does nothing, and a display event is logged.
     */
    public void pause() {
        if (!paused) {
            if (adapter != null && adapter.getItems().size() != 0) {
                HomeTabPage last = adapter.getItems().get(currentPage);

                for (HomeTabPage tabPage : adapter.getItems().values()) {
                    if (last == tabPage) {
                        tabPage.onShow();
                    }
                }
            }

            if (currentPage == 2 && ui != null) {
                ui.setTitleBarVisible(false);
            }

            paused = true;

            logDisplayed();
        }
    }

    /**
     * If the Flurry session is not active yet, the same two events are posted to run 1000 ms later
     * through this view instead of now.
     */
    private void logDisplayed() {
        if (FlurryAgent.isSessionActive()) {
            Answers.getInstance().logCustom(new CustomEvent("Hometab_displayed"));
            Analytics.logEvent("Hometab_displayed", null);
        } else {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    Answers.getInstance().logCustom(new CustomEvent("Hometab_displayed"));
                    Analytics.logEvent("Hometab_displayed", null);
                }
            }, 1000);
        }
    }
}
