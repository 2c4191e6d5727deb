/*
 * Hosts one of three dashboard screens, news list, more apps or best deals, chosen by a label in
 * the launching intent, and shows a matching toolbar title. It also runs the ad flow: with a
 * network available, AdTask is started with this activity as its listener, onAdUnitReady stores
 * the interstitial unit id, and onAdFinished builds a banner in the hidden ad container and then
 * loads an interstitial with that id. Leaving through Up or Back shows the interstitial if it has
 * loaded, or else finishes with a slide animation.
 */
package com.cms.xml.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.cms.xml.AppController;
import com.cms.xml.NepaliLocalizer;
import com.cms.xml.R;
import com.cms.xml.network.AdTask;
import com.cms.xml.network.DashboardTask;
import com.cms.xml.sync.ScheduleSync;
import com.cms.xml.utils.AdRequestFactory;
import com.cms.xml.utils.AppLog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class DashboardBaseActivity extends BaseActivity implements DashboardTask.DashboardListener, AdTask.AdListener2 {

    /**
     * Created when the banner is built and reused by the interstitial, so both ads can share one
     * request.
     */
    AdRequest adRequest;
    InterstitialAd interstitialAd;
    AdView bannerAdView;
    AdView secondBannerAdView;
    /**
     * Analytics label for the hosted screen, set in onCreate with a trailing space so that
     * screenName + "Interstitial" reads e.g. "News List Interstitial".
     */
    String screenName;
    LinearLayout adContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dashboard);
        // From API 19 the window may lay out beyond the screen limits, with a translucent
        // navigation bar.
        if (Build.VERSION.SDK_INT >= 19) {
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        Intent intent = getIntent();
        Bundle extra = intent.getExtras();
        // The launching intent must carry extras with a string under DashboardFragment.argInApp;
        // without extras this line throws, and without the string the equals calls below throw.
        String fragmentToOpen = extra.getString(DashboardFragment.argInApp);

        // setting up the toolbar title
        setupToolbar(fragmentToOpen);

        adContainer = (LinearLayout) findViewById(R.id.linearlayout_adview_container_schedule_page);
        // The container stays hidden until the banner reports onAdLoaded, so a failed ad takes no
        // space.
        adContainer.setVisibility(View.GONE);
        fetchAdConfig();
        AppLog.d("Nepali Language :: " + NepaliLocalizer.nepaliEnabled);
        // A label matching none of the three branches leaves the container empty and screenName
        // null.
        if (fragmentToOpen.equals(DashboardFragment.newsLabel)) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, NewsListFragment.openPackage(fragmentToOpen))
                    .commit();
            AppController.getInstance().trackScreenView("News List");
            screenName = "News List ";
        } else if(fragmentToOpen.equals(DashboardFragment.popularAppsLabel)) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, MoreAppsFragment.newInstance())
                    .commit();
            AppController.getInstance().trackScreenView("More Apps");
            screenName = "More Apps ";
        } else if(fragmentToOpen.equals(DashboardFragment.bestDealsLabel)) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, DashboardFragment.newInstance(fragmentToOpen))
                    .commit();
            AppController.getInstance().trackScreenView("Best Deals");
            screenName = "Best Deals ";
        }

    }

    private void fetchAdConfig() {
        if (ScheduleSync.isNetworkConnected(this)) {
            new AdTask(this).execute();
        }
    }

    private void setupToolbar(String passedFragment) {
        toolbar = (Toolbar) findViewById(R.id.toolbar_base);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            /* set the toolbar title for the passed fragment type */
            if (passedFragment.equals(DashboardFragment.newsLabel)) {
               // The alternate label is shown when NepaliLocalizer.nepaliEnabled is set; the plain
               // label is also what the intent value is compared against.
               setTitleText(NepaliLocalizer.nepaliEnabled?DashboardFragment.altLabelNews:DashboardFragment.newsLabel);
            } else if(passedFragment.equals(DashboardFragment.popularAppsLabel)) {
              setTitleText(NepaliLocalizer.nepaliEnabled?DashboardFragment.altLabelPopularApps:DashboardFragment.popularAppsLabel);
            } else if(passedFragment.equals(DashboardFragment.bestDealsLabel)) {
               setTitleText(NepaliLocalizer.nepaliEnabled?DashboardFragment.altLabelBestDeals:DashboardFragment.bestDealsLabel);
            }
            // Hides the subtitle so only the chosen title remains.
            showTitleOnly();
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //respond the action bar clicks.
        switch (item.getItemId()) {
            case android.R.id.home:
                showInterstitialOrFinish();
                break;
        }
        // Every item is reported as handled and the superclass is never called.
        return true;
    }

    @Override
    public void showTextAd(String text, String actionURI) {

    }

    @Override
    public void showBannerAd(String imageURL, String actionURL) {

    }

    @Override
    public void showHouseAd() {

    }

    @Override
    public void onAdUnitReady(String interstitialUnitId) {
        AppLog.i("Dashboard", "onSetInterstitialAdId::" + interstitialUnitId);
        // Kept in the static AdRequestFactory.nativeAdUnitId, which loadInterstitialAd reads as
        // the interstitial's unit id, so this callback has to come before onAdFinished for the
        // interstitial to get it.
        AdRequestFactory.nativeAdUnitId = interstitialUnitId;
    }

    @Override
    public void onAdFinished() {
        AppLog.i("Dashboard", "onStartLoadingAd");
        Log.e("Dashboard", "Current screen: " + screenName);
        try {
            // A failure while building the banner is logged and does not stop the interstitial
            // from loading.
            initViews();
        } catch (Exception e) {
            AppLog.e("Dashboard", "Error While Loading Ad");
            e.printStackTrace();
        }
        loadInterstitialAd();
    }

    /**
     * Separate from BaseActivity's private initViews, which the base class keeps calling itself.
     * Builds a smart banner with AppController.bannerAdUnitId, adds it to the container and loads
     * it; the request created here is kept in adRequest for the interstitial.
     */
    public void initViews() {

        bannerAdView = new AdView(this);
        bannerAdView.setAdUnitId(AppController.bannerAdUnitId);
        bannerAdView.setAdSize(AdSize.SMART_BANNER);
        adContainer.addView(bannerAdView);
        adRequest = AdRequestFactory.createAdRequest();
        bannerAdView.loadAd(adRequest);
        bannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                AppLog.i("Dashboard", "Dashboard onAdLoaded");
                AppController.getInstance().trackEvent(screenName, "Banner Ad Load", "Loaded Banner Ad");
                // The container is shown only once an ad has arrived.
                adContainer.setVisibility(View.VISIBLE);


            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                AppLog.i("Dashboard", "Dashboard onAdFailedToLoad");

            }

            @Override
            public void onAdLeftApplication() {
                // Logged when a tap on the banner leaves the app.
                AppController.getInstance().trackEvent(screenName, "Banner Ad Click", "Clicked on Banner Ad");
                super.onAdLeftApplication();
            }

        });
    }

    public void loadInterstitialAd() {
        // A new interstitial is built on each call, replacing any earlier one.
        interstitialAd = new InterstitialAd(DashboardBaseActivity.this);
        interstitialAd.setAdUnitId(AdRequestFactory.nativeAdUnitId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                AppController.getInstance().trackEvent(screenName, "Interstitial Ad Load", "Loaded Interstitial Ad");
                AppLog.i("Dashboard", "interstial LOADED");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                AppLog.i("Dashboard", "interstial add FAILED to load:");
            }

            @Override
            public void onAdLeftApplication() {
                AppLog.i("Dashboard", "onAdLeftApplication");
                AppController.getInstance().trackEvent(screenName, "Interstitial Ad Click", "Clicked on Interstitial Ad");
                super.onAdLeftApplication();
            }
        });

        // Reuses the banner's request when one exists; if banner setup failed before creating it,
        // a new request is built and stored.
        if (adRequest != null) {
            interstitialAd.loadAd(adRequest);
        } else {
            adRequest = AdRequestFactory.createAdRequest();
            interstitialAd.loadAd(adRequest);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // bannerAdView stays null until onAdFinished runs, so each lifecycle call is wrapped and a
        // failure is only logged; the same holds in onPause and onDestroy.
        try {
            bannerAdView.resume();
        } catch (Exception e) {
            AppLog.i("Dashboard", "Error While Resuming adView");
        }
        try {
            secondBannerAdView.resume();
        } catch (Exception e) {
            AppLog.i("Dashboard", "Error While Resuming adView");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        try {
            bannerAdView.pause();
        } catch (Exception e) {
            AppLog.i("Dashboard", "Error While Pausing adView");
        }
        try {
            secondBannerAdView.pause();
        } catch (Exception e) {
            AppLog.i("Dashboard", "Error While Pausing adView");
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            bannerAdView.destroy();
        } catch (Exception e) {
            AppLog.i("Dashboard", "Error destory adView");
        }
        try {
            secondBannerAdView.destroy();
        } catch (Exception e) {
            AppLog.i("Dashboard", "Error destory adView");
        }


    }

    @Override
    public void onBackPressed() {
        // Default Back handling runs first, then the same interstitial-or-finish step as the Up
        // button; an exception from that step is printed.
        super.onBackPressed();
        AppLog.i("Dashboard", "onbackpressed");
        try {
            showInterstitialOrFinish();
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    private void showInterstitialOrFinish() {
        // interstitialAd is null until loadInterstitialAd runs and isLoaded is false until its
        // request completes; in either case the activity just finishes.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            AppLog.i("Dashboard", "interstitial already loaded");
            try {
                interstitialAd.show();
                // If show throws, the activity finishes with the same slide animation as the
                // branch below.
                AppController.getInstance().trackScreenView(screenName + "Interstitial");
            } catch (Exception e) {
                e.printStackTrace();
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        } else {
            AppLog.i("Dashboard", "interstitial already NOT loaded");
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }
}
