/*
 * A home page view with a search box, a voice-search button, a bookmarks dialog button, legal
 * links, a horizontal ad list and a popular-searches list. A non-empty search entry becomes an
 * ACTION_SEARCH intent for the BrowserController. The constructor wires the views, and then
 * loadContent starts an ad request and shows the cached popular searches. It also fetches fresh
 * ones when the cache is older than the configured timeout. While FirstRunHelper has no tc, it
 * loads a homepage web view as well. Fetched results are cached to a file, stamped in AppSettings
 * and posted on the bus. showPopularItems, which receives them once the adapter registers this
 * view, hands them to PopularSearchesView. onShow requests ads and popular searches again when
 * they are due.
 */
package com.miteno.browser.hs.hometab;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.miteno.browser.AppSettings;
import com.miteno.browser.BrowserController;
import com.miteno.browser.BrowserHost;
import com.miteno.browser.Browser;
import com.miteno.browser.R;
import com.miteno.browser.hs.Analytics;
import com.miteno.browser.hs.DebugLog;
import com.miteno.browser.hs.FileStorage;
import com.miteno.browser.hs.FirstRunHelper;
import com.miteno.browser.hs.UiRefreshEvent;
import com.miteno.browser.hs.VendorCodeChangedEvent;
import com.miteno.browser.hs.VendorCodeManager;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class HomeTabView extends RelativeLayout implements HomeTabPage {
    @SuppressWarnings("unused")
    private final String tag = getClass().getSimpleName();

    private PopularSearchesView popularSearchesView;

    private View contentView;

    Context context;
    ImageView micButton;
    RecyclerView adsList;
    EditText searchBox;

    AdCardAdapter adsAdapter;
    List<PopularSearchItem> popularItems;
    BrowserController controller;

    /**
     * Read by showPopularItems and written by fetchPopulars, but only after a non-empty response.
     */
    private final String popularCacheFile = "popular_now.json";

    private com.duapps.ad.b.b_2 adsLoader;
    private TextView popularTodayText;
    private TextView trendingAppsText;

    /**
     * An ad request made at time T is repeated by onShow only after T + 3000 ms.
     */
    final long refreshIntervalMs = 3000;

    boolean refreshPending;
    boolean visible;
    /**
     * Stays true until ads arrive or the error branch runs once. The error branch clears it before
     * retrying, so it retries at most once.
     */
    boolean adsNeedRetry = true;
    /**
     * Set by requestAds and cleared by both listener branches, so onShow starts no second request
     * while one is outstanding.
     */
    boolean adsRequested = false;
    
    OkHttpClient httpClient = new OkHttpClient();
    LinkedList<com.duapps.ad.entity.a.a_2> ads = new LinkedList<com.duapps.ad.entity.a.a_2>();
    long lastLoadTime;


    com.duapps.ad.b.a_2 adsListener = new com.duapps.ad.b.a_2() {

        private com.duapps.ad.entity.a.a_2 ad;

        // Replaces the held ads with the non-null entries of the list, passing adClickListener to
        // each, and then installs a fresh RecyclerView adapter over them.
        @Override
        public void a(List list) {
            if (!ads.isEmpty()) {
                ads.clear();
            }
            for (int i = 0; i < list.size(); i++) {
                ad = (com.duapps.ad.entity.a.a_2) list.get(i);
                if (ad != null) {
                    ads.add(ad);
                    ad.a(adClickListener);
                }
            }

            // Set up the RecyclerView
            adsAdapter = new AdCardAdapter(context, ads, R.layout.ad_card_small, AdCardOptions.create());
            adsList.setAdapter(adsAdapter);

            adsNeedRetry = false;
            Answers.getInstance().logCustom(new CustomEvent("Ads_loaded_Home"));
            Analytics.logEvent("Ads_loaded_Home", null);
            adsRequested = false;
        }

        // Logs the error and clears adsRequested. It requests again only while adsNeedRetry is
        // still true.
        @Override
        public void a(com.duapps.ad.a_2 error) {
            DebugLog.log("Ad: " + error.a());
            adsRequested = false;
            if (adsNeedRetry) {
                adsNeedRetry = false;
                requestAds();
            }
        }
    };

    final com.duapps.ad.c_2 adClickListener = new com.duapps.ad.c_2() {

        public void a() {
            Answers.getInstance().logCustom(new CustomEvent("Ad_clicked"));
            Analytics.logEvent("Ad_clicked", null);
        }

        public void a(com.duapps.ad.a_2 ad) {
        }
    };



    public HomeTabView(Context context, BrowserHost host) {
        super(context);

        this.context = context;

        // The host must be a BrowserController, or this cast throws ClassCastException.
        this.controller = (BrowserController) host;

        initViews();
        // initViews must run first, because loadContent and its callbacks use adsList and
        // popularSearchesView.
        loadContent();
    }

    public void initViews() {

        // Inflated with attachToRoot true, so the layout joins this view and contentView is this
        // view itself.
        contentView = LayoutInflater.from(context).inflate(R.layout.main_home_subtab, this, true);

        searchBox = (EditText) contentView.findViewById(R.id.search_et);

        // submit text event
        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener(){

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the IME search action is handled. Empty text sends no intent but still
                // hides the keyboard, clears the box and consumes the event.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchKey = searchBox.getText().toString();
                    if ((searchKey != null) && (!"".equals(searchKey))) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEARCH);
                        intent.putExtra(SearchManager.QUERY, searchBox.getText().toString());
                        controller.handleIntent(intent);
                    }
                    hideKeyboard();

                    searchBox.setText("");
                    searchBox.clearFocus();

                    handled = true;
                }
                return handled;
            }

        });

        popularTodayText = (TextView) contentView.findViewById(R.id.popular_today_tv);
        trendingAppsText = (TextView) contentView.findViewById(R.id.trending_apps_tv);

        Typeface tf = Typeface.createFromAsset(context.getAssets(),
                "fonts/Neutra2Display-Bold.otf");

        popularTodayText.setTypeface(tf);
        trendingAppsText.setTypeface(tf);

        micButton = (ImageView) contentView.findViewById(R.id.hometab_mic);
        micButton.setVisibility(controller.isVoiceSearchEnabled() ? View.VISIBLE : View.GONE);
        micButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                controller.startVoiceSearch();
            }
        });

        popularSearchesView = (PopularSearchesView) contentView.findViewById(R.id.popular);
        popularSearchesView.setController(controller);

        View fab = contentView.findViewById(R.id.fab);
        fab.bringToFront();
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Assumes the context is an AppCompatActivity; the cast throws otherwise.
                android.support.v4.app.FragmentManager fm = ((AppCompatActivity) context).getSupportFragmentManager();
                HexaFavDialog.newInstance(controller).show(fm, "bookmarks_fragment");
            }
        });

        // Add ad content
        adsList = (RecyclerView)contentView.findViewById(R.id.ads_list);

        LinearLayoutManager horizLm = new LinearLayoutManager(context);
        horizLm.setOrientation(LinearLayoutManager.HORIZONTAL);
        adsList.setLayoutManager(horizLm);

        final TextView privacyPolicy
                = (TextView) contentView.findViewById(R.id.privacy_policy_link);
        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String privacyPolicyUrl = getResources().getString(R.string.privacy_policy_url);
                controller.getCurrentTab().loadUrl(privacyPolicyUrl, null);
            }
        });

        final TextView termsOfUse = (TextView) contentView.findViewById(R.id.terms_of_use_link);
        termsOfUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String termsOfUseUrl = getResources().getString(R.string.terms_of_use_url);
                controller.getCurrentTab().loadUrl(termsOfUseUrl, null);
            }
        });

        // Covers the whole inflated tree, so touching anything but a text field dismisses the
        // keyboard.
        setupUIForKeyboard(contentView);
    }

    /**
     * Recursively gives every view that is not an EditText a touch listener that hides the
     * keyboard and clears focus. The listener returns false, so the touch still reaches the view's
     * own handling.
     */
    public void setupUIForKeyboard(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard();
                    clearFocus();
                    return false;
                }
            });
        }

        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i ++) {
                View innerView = ((ViewGroup) view).getChildAt(i);

                setupUIForKeyboard(innerView);
            }
        }
    }

    void loadContent() {
        adsLoader = new com.duapps.ad.b.b_2(
                context.getApplicationContext(),
                14274,
                3);

        adsLoader.a(adsListener);
        requestAds();

        // Populared searches
        // If there is cached populars data, show it now
        showPopularItems(null);
        // Check if it's time to update it
        if (isPopularStale()) {
            fetchPopulars();
        }

        // The web view's page-finished handler is what stores the tc, so it loads only while none
        // is set.
        if (!FirstRunHelper.getInstance().isTcSet()) {
            loadHomepageWebView();
        }
    }

    /**
     * Stamps lastLoadTime and sets adsRequested for the refresh check in onShow.
     */
    void requestAds() {
        adsLoader.a();
        lastLoadTime = System.currentTimeMillis();
        adsRequested = true;
    }

    void fetchPopulars() {

        String url = getPopularsUrl();

        Request request = new Request.Builder()
                .url(url)
                .build();

        Call call = httpClient.newCall(request);

        // The callbacks run on an OkHttp background thread. On a failure, or an empty or
        // unparsable response, the cache and timestamp stay unchanged, so the next staleness check
        // fetches again.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                return;
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    com.google.gson.Gson gson = new com.google.gson.Gson();
                    String respStr = response.body().string();
                    PopularSearchesResp resp = gson.fromJson(respStr, PopularSearchesResp.class);

                    if (resp == null || resp.items == null || resp.items.size() == 0) {
                        return;
                    }

                    // The raw JSON string is cached rather than the parsed object, so
                    // showPopularItems parses it again on a later start.
                    FileStorage.writeFile(context, respStr, popularCacheFile);
                    AppSettings.getInstance().setPopularsUpdateTime(System.currentTimeMillis());
                    popularItems = resp.items;
                    // Delivers the parsed response to bus subscribers such as showPopularItems.
                    Browser.getBus().post(new PopularSearchesEvent(resp));

                } catch (Exception e) {
                    return;
                }
            }
        });
    }


    @Override
    public void onHide() {
        visible = false;
    }

    @Override
    public void onShow() {
        visible = true;

        if (refreshPending) {
            refreshPending = false;
        }

        long currentTime = System.currentTimeMillis();
        // Check if ads need refresh
        if (!adsRequested && (ads == null || ads.size() == 0 || currentTime > lastLoadTime + refreshIntervalMs)) {
            requestAds();
        }

        // Check if it's time to update populars
        if (isPopularStale()) {
            fetchPopulars();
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

    /**
     * Only marks a refresh as pending while hidden; onShow clears the flag.
     */
    @com.squareup.otto.Subscribe
    public void updateVendorCode(VendorCodeChangedEvent event) {
        if (!visible) {
            refreshPending = true;
        }
    }

    /**
     * loadContent calls it directly with null to show the cached file, and the bus calls it with
     * fetched data. A null parse result or any read error throws inside the try and leaves the
     * list unchanged.
     */
    @com.squareup.otto.Subscribe
    public void showPopularItems(PopularSearchesEvent event) {
        try {
            PopularSearchesResp resp;

            if (event == null || event.response == null) {
                String popFile = FileStorage.readFile(context, popularCacheFile);
                if (popFile == null || "".equals(popFile)) {
                    return;
                }

                com.google.gson.Gson gson = new com.google.gson.Gson();
                resp = gson.fromJson(popFile, PopularSearchesResp.class);
            } else {
                resp = event.response;
            }

            popularItems = resp.items;
            popularSearchesView.setData(popularItems);
        } catch(Exception e) {
            return;
        }
    }

    /**
     * Rebuilds both lists from the items and ads already held, without fetching anything.
     */
    @com.squareup.otto.Subscribe
    public void refreshUi(UiRefreshEvent event) {
        popularSearchesView.setData(popularItems);

        // Set up the RecyclerView
        adsAdapter = new AdCardAdapter(context, ads, R.layout.ad_card_small, AdCardOptions.create());
        adsList.setAdapter(adsAdapter);
    }

    void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    /**
     * Adds a WebView to the tc_webview_wrapper container, if the layout has one, and loads the
     * homepage base URL with the vendor code appended. When a page finishes, a non-empty
     * serp_params_tc parameter from its URL is stored through FirstRunHelper, but only if no tc is
     * set yet.
     */
    public void loadHomepageWebView() {
        WebView webView = new WebView(context);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                if (!FirstRunHelper.getInstance().isTcSet()) {
                    String tc = FirstRunHelper.getInstance().getUrlParameter(url, "serp_params_tc");
                    if (tc != null && !"".equals(tc)) {
                        FirstRunHelper.getInstance().setTc(tc);
                    }
                }
            }
        });

        FrameLayout tcContainer = (FrameLayout) contentView.findViewById(R.id.tc_webview_wrapper);
        if (tcContainer != null) {
            tcContainer.addView(webView);
            webView.loadUrl(context.getResources().getString(R.string.homepage_base)
                    + VendorCodeManager.getInstance().getVendorCode());
        }
    }

    /**
     * Builds base?vend=...&gl=...&lang=... with &tc=... added when a tc exists. For example, the
     * locale en_US with no tc ends in &gl=us&lang=en-US.
     */
    private String getPopularsUrl() {
        String tc = FirstRunHelper.getInstance().getTc();
        
        return getResources().getString(R.string.popular_searches_url)
                + "?vend=" + VendorCodeManager.getInstance().getVendorCode()
                + "&gl=" + getCountry()
                + "&lang=" + getLanguage()
                + (tc == null ? "" : "&tc=" + tc);
    }

    private String getLanguage() {
        Locale l = Locale.getDefault();

        return l.getLanguage().toLowerCase() + "-" + l.getCountry().toUpperCase();
    }

    private String getCountry() {
        Locale l = Locale.getDefault();
        
        return l.getCountry().toLowerCase();
    }

    /**
     * Stale when more than the configured number of minutes has passed since the stored update
     * time. For example, a 60-minute setting gives a limit of 3,600,000 ms.
     */
    private boolean isPopularStale() {
        long staleLimit = context.getResources().getInteger(R.integer.populars_timeout_minutes) * 60 * 1000L;
        long invalidationTime = System.currentTimeMillis() - AppSettings.getInstance().getPopularsUpdateTime();
        
        return invalidationTime > staleLimit;
    }
}
