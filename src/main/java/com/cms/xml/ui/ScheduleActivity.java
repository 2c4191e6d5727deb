/*
 * Hosts the full schedule screen: a ViewPager of group pages with a matching tab strip, plus an
 * AdMob banner and an interstitial. onCreate sets up the toolbar and tabs, may start a schedule
 * download when nothing is stored, and launches DashboardTask and AdTask with this activity as
 * their listener. It then loads the banner, which in turn starts the interstitial. The page to
 * show comes from Splashscreen.gotoTarget or the "groupselect" preference, and it is applied again
 * in every onResume. Leaving through Back or the home arrow shows the interstitial if it has
 * loaded, and otherwise finishes with a slide transition.
 */
package com.cms.xml.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.cms.xml.AppController;
import com.cms.xml.R;
import com.cms.xml.ScheduleLoaderTask;
import com.cms.xml.adapter.GroupPagerAdapter;
import com.cms.xml.config.DateTimeUtils;
import com.cms.xml.network.AdTask;
import com.cms.xml.network.DashboardTask;
import com.cms.xml.sync.ScheduleSync;
import com.cms.xml.utils.AdRequestFactory;
import com.cms.xml.utils.AppLog;
import com.cms.xml.utils.ConnectionCheck;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class ScheduleActivity extends BaseActivity implements TabLayout.OnTabSelectedListener,
        DashboardTask.DashboardListener, AdTask.AdListener2 {
    /**
     * These arrays are static, so every instance and any other class share them; each has seven
     * slots.
     */
    public static final String[] weekMonthNames = new String[7];
    public static final String[] weekDayNumbers = new String[7];
    public static final String[] weekYears = new String[7];
    public static final String[] fourthGroupTexts = new String[7];
    private final String TAG = ScheduleActivity.class.getSimpleName();
    LinearLayout adContainer;
    AdView bannerAdView;
    AdView extraAdView;
    AdRequest adRequest;
    InterstitialAd interstitialAd;
    /**
     * Holds the formatted day of the week for the current time from DateTimeUtils.nowInNepal(),
     * recomputed on every resume.
     */
    public String currentDay;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppController.getInstance().trackScreenView("Full Schedule");
        setContentView(R.layout.activity_shedule);
        // From API 19 the layout may extend under the system bars and the navigation bar becomes
        // translucent.
        if (Build.VERSION.SDK_INT >= 19) {
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        // Order matters here: setupTabs binds viewPager, which checkScheduleData uses to anchor
        // its Snackbar, and adContainer, which loadBannerAd adds the banner to.
        setupToolbar();
        setupTabs();
        checkScheduleData();
        // DashboardTask reports back through this activity's DashboardListener methods, and AdTask
        // reports through onAdUnitReady and the other AdListener2 methods below.
        new DashboardTask(this, this).execute();
        new AdTask(this).execute();
        // A failure while building or loading the banner is logged, so the screen still opens
        // without ads.
        try {
            loadBannerAd();
        } catch (Exception e) {
            AppLog.e(TAG, "Error While Loading Ad");
            e.printStackTrace();
        }
    }

    private void setupTabs() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter must be set before selectGroupTab, because setCurrentItem needs pages to
        // move to.
        GroupPagerAdapter pagerAdapter = new GroupPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(pagerAdapter);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setOnTabSelectedListener(this);
        selectGroupTab();
        adContainer = (LinearLayout) findViewById(R.id.linearlayout_adview_container_schedule_page);
        // Kept hidden until the banner's onAdLoaded makes it visible, so a failed ad leaves no
        // empty space.
        adContainer.setVisibility(View.GONE);
        currentDay = DateTimeUtils.formatDayOfWeek(DateTimeUtils.nowInNepal().getTime());
        // setupWithViewPager rebuilds the tabs from the adapter, so the custom views in the loop
        // are applied afterwards to the new tabs, one per adapter page.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(pagerAdapter.createTabView(i));
        }
        tabLayout.setTabTextColors(getResources().getColor(R.color.white_3), getResources().getColor(R.color.white_2));
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stores the selected tab index so that onRestoreInstanceState can move the pager back to
        // it.
        savedInstanceState.putInt("tab_position", tabLayout.getSelectedTabPosition());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        viewPager.setCurrentItem(savedInstanceState.getInt("tab_position"));
    }


    private void selectGroupTab() {
        // A null target, which happens when the launch intent had no "GOTO" extra, becomes "", so
        // later length() calls here and in onResume do not hit null.
        Splashscreen.gotoTarget = Splashscreen.gotoTarget == null ? "" : Splashscreen.gotoTarget;
        // Both sources hold one-based group numbers: a target of "3" opens page 2, and an empty
        // target with the preference absent uses the default "1" and opens page 0; a non-numeric
        // value makes parseInt throw.
        int i = Splashscreen.gotoTarget.length() > 0 ? Integer.parseInt(Splashscreen.gotoTarget) - 1 :
                Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).
                        getString("groupselect", "1")) - 1;
        viewPager.setCurrentItem(i);
    }

    private void setupToolbar() {
        // The toolbar field is inherited from BaseActivity; updateHeaderInfo runs whether or not
        // the view was found.
        toolbar = (Toolbar) findViewById(R.id.toolbar_base);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        updateHeaderInfo();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Keeps the pager in step when the user taps a tab.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    private void checkScheduleData() {
        AppLog.i(TAG, " Splashscreen.failureCount : " + Splashscreen.failureCount);
        // An absent EFFDATE reads as "NA", meaning no schedule has been stored yet. failureCount
        // starts at 0 on each splash launch, so the first pass tries to load (or opens
        // ConnectionCheck when offline) and the second consecutive pass shows the no-internet
        // Snackbar and resets the count to 0.
        if (getSharedPreferences("PREF_NLS", MODE_PRIVATE).getString("EFFDATE", "NA").equalsIgnoreCase("NA")) {
            Splashscreen.failureCount++;
            if (Splashscreen.failureCount > 1) {
                Snackbar.make(viewPager, R.string.nointernet, Snackbar.LENGTH_SHORT).show();
                Splashscreen.failureCount = 0;
            } else {
                if (ScheduleSync.isNetworkConnected(this)) {
                    new ScheduleLoaderTask(ScheduleLoaderTask.MODE_UPDATE_SCHEDULE, this, "Loading Schedule & Locations...").execute();
                } else {
                    startActivity(new Intent(this, ConnectionCheck.class));
                }
            }
        }
    }


    @Override
    public void onAdUnitReady(String interstitialAdId) {
        AppLog.i(TAG, "onSetInterstitialAdId::" + interstitialAdId);
        // loadInterstitialAd reads this static field when it creates an interstitial, so a new id
        // applies only to interstitials built after this call.
        AdRequestFactory.nativeAdUnitId = interstitialAdId;
    }

    @Override
    public void onAdFinished() {
        AppLog.i(TAG, "onStartLoadingAd");
    }

    /**
     * Builds a SMART_BANNER inside the still-hidden container. The container is shown only from
     * onAdLoaded, and a failed load just logs, leaving it hidden. The request made here is saved
     * in adRequest for the interstitial to reuse.
     */
    public void loadBannerAd() {
        bannerAdView = new AdView(this);
        bannerAdView.setAdUnitId(getResources().getString(R.string.admob_banner_id));
        bannerAdView.setAdSize(AdSize.SMART_BANNER);
        adContainer.addView(bannerAdView);
        adRequest = AdRequestFactory.createAdRequest();
        bannerAdView.loadAd(adRequest);
        bannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                AppLog.i(TAG, "Schedule onAdLoaded");
                AppController.getInstance().trackEvent("Full Schedule",
                        "Banner Ad Load", "Loaded Banner Ad");
                adContainer.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                AppLog.i(TAG, "Schedule onAdFailedToLoad");

            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
                AppController.getInstance().trackEvent("Full Schedule",
                        "Banner Ad Click", "Clicked on Banner Ad");
            }
        });
        // The interstitial starts loading as soon as the banner request has been made, so it can
        // be ready by the time the user leaves.
        loadInterstitialAd();
    }

    public void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        //start loading interstial
        interstitialAd.setAdUnitId(AdRequestFactory.nativeAdUnitId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                AppController.getInstance().trackEvent("Full Schedule",
                        "Interstitial Ad Load", "Loaded Interstitial Ad");
                AppLog.i(TAG, "interstial LOADED");

            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                AppLog.i(TAG, "interstial add FAILED to load:");

            }

            @Override
            public void onAdLeftApplication() {
                AppLog.i(TAG, "onAdLeftApplication");
                AppController.getInstance().trackEvent("Full Schedule",
                        "Interstitial Ad Click", "Clicked on Interstitial Ad");
                super.onAdLeftApplication();
            }
        });

        // Reuses the banner's request when one exists, and otherwise creates one and keeps it in
        // adRequest.
        if (adRequest != null) {
            interstitialAd.loadAd(adRequest);
        } else {
            adRequest = AdRequestFactory.createAdRequest();
            interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * No-op, as are showBannerAd and showHouseAd, so these ad callbacks from the listener change
     * nothing on this screen.
     */
    @Override
    public void showTextAd(String title, String message) {

    }

    @Override
    public void showBannerAd(String image, String url) {

    }

    @Override
    public void showHouseAd() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputed in case the day changed while the activity was in the background.
        currentDay = DateTimeUtils.formatDayOfWeek(DateTimeUtils.nowInNepal().getTime());
        // Applies the same one-based rule as selectGroupTab on every resume, so this page choice
        // replaces any position set earlier, including one restored from saved state.
        int i = Splashscreen.gotoTarget.length() == 0 ?
                Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                        .getString("groupselect", "1")) - 1
                :
                Integer.parseInt(Splashscreen.gotoTarget) - 1;
        viewPager.setCurrentItem(i);
        // Each ad view is resumed in its own try block, so a failure with one view does not stop
        // the other from resuming.
        try {
            bannerAdView.resume();
        } catch (Exception e) {

            AppLog.i(TAG, "Error While Resuming adView");

        }

        try {
            extraAdView.resume();
        } catch (Exception e) {

            AppLog.i(TAG, "Error While Resuming adView");

        }
    }

    @Override
    public void onPause() {
        // If an AdView is paused when it's visible, call this method to move to
        // the appropriate state. This will ensure that the AdView doesn't
        // continue loading ads while it's in the paused state
        super.onPause();
        // Each view is paused separately for the same reason, and errors are only logged.
        try {
            bannerAdView.pause();
        } catch (Exception e) {

            AppLog.i(TAG, "Error While Pausing adView");

        }
        try {
            extraAdView.pause();
        } catch (Exception e) {

            AppLog.i(TAG, "Error While Pausing adView");

        }

    }

    @Override
    public void onDestroy() {
        // Destroy the AdView object before your app exits.
        super.onDestroy();
        try {
            bannerAdView.destroy();
        } catch (Exception e) {

            AppLog.i(TAG, "Error destory adView");

        }
        try {
            extraAdView.destroy();
        } catch (Exception e) {

            AppLog.i(TAG, "Error destory adView");

        }

        // Sets the slide-out transition used as this activity closes.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first, and the interstitial-or-finish step then follows; any
        // exception falls back to a plain finish.
        super.onBackPressed();
        AppLog.i(TAG, "onbackpressed");
        try {
            showInterstitialThenFinish();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home arrow is handled, but true is returned for every item, so no menu item
        // falls through to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                try {

                    showInterstitialThenFinish();

                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                }
                break;
            default:
        }
        return true;
    }

    /**
     * When the interstitial has loaded, it is shown and finish is not called here. When it has not
     * loaded, or show throws, the activity finishes with the same slide transition as onDestroy.
     */
    private void showInterstitialThenFinish() {

        if (interstitialAd.isLoaded()) {
            //show full screen ad and finish
            AppLog.i(TAG, "interstitial already loaded");
            try {
                interstitialAd.show();
                AppController.getInstance().trackScreenView("Full Schedule Interstitial");
            } catch (Exception e) {
                e.printStackTrace();
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }

        } else {
            AppLog.i(TAG, "interstitial already NOT loaded");
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }

    }

}
