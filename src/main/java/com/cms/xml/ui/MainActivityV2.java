/*
 * Runs the home screen: a four-tab pager, a floating button that opens and closes a full-schedule
 * overlay with a circular reveal, a navigation drawer whose entries launch other screens, and
 * banner and interstitial ads. onCreate wires these up in order: the toolbar and drawer, then the
 * views and tabs, then the Play Services check and GCM registration, any pending notification
 * dialog, and ad loading. isScheduleVisible, currentTabIndex and backPressedOnce are shared by
 * toggleSchedule, the tab listener and onBackPressed, which closes one layer per press before
 * leaving through the interstitial or finish().
 */
package com.cms.xml.ui;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cms.xml.AppController;
import com.cms.xml.NepaliLocalizer;
import com.cms.xml.R;
import com.cms.xml.ScheduleLoaderTask;
import com.cms.xml.SettingPreference;
import com.cms.xml.adapter.TabPagerAdapter;
import com.cms.xml.customviews.CustomScheduleView;
import com.cms.xml.customviews.LEDFlashlight;
import com.cms.xml.customviews.TopBannerMessageView;
import com.cms.xml.data.MenuItem2;
import com.cms.xml.listener.Refreshable;
import com.cms.xml.network.AdTask;
import com.cms.xml.network.GcmRegistrationTask;
import com.cms.xml.sync.ScheduleSync;
import com.cms.xml.utils.AdRequestFactory;
import com.cms.xml.utils.AppLog;
import com.cms.xml.utils.AppUtils;
import com.cms.xml.utils.NetworkUtils;
import com.cms.xml.widget.CustomScrollView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import io.codetail.animation.SupportAnimator;
import io.codetail.animation.ViewAnimationUtils;

/**
 * Implements AdTask.AdListener2 to receive an ad unit id, Refreshable so another component can ask
 * it to close the schedule overlay, and the drawer callbacks that send menu picks to other
 * screens.
 */
@SuppressWarnings("deprecation")
public class MainActivityV2 extends AppCompatActivity
        implements AdTask.AdListener2, Refreshable, NavigationDrawerFragment.NavigationDrawerCallbacks {

    private AppBarLayout appBarLayout;
    private TabPagerAdapter pagerAdapter;

    LinearLayout adContainer;
    InterstitialAd interstitialAd;
    AdView adView;
    AdRequest adRequest;
    private TopBannerMessageView topBannerMessageView;

    private final String tag = MainActivityV2.class.getSimpleName();
    /**
     * Only logged at the start of loadBannerAd, and nothing in this class changes it from zero.
     */
    int retryCount = 0;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FloatingActionButton fab;
    /**
     * True while the schedule overlay is shown. It is set as soon as an opening reveal starts, but
     * toggleSchedule clears it only in the closing animation's end callback.
     */
    private boolean isScheduleVisible = false;
    private CustomScrollView customScheduleView;
    /**
     * Reveal centre. Both values are overwritten with the overlay's width and height on every
     * toggle, so their starting values never reach an animation.
     */
    private int revealCenterX = 0;
    private int revealCenterY;
    /**
     * Position of the last selected tab, kept by the tab listener. onBackPressed uses it to return
     * to tab 0 before taking the exit path.
     */
    private int currentTabIndex = 0;

    private NavigationDrawerFragment navigationDrawer;
    private Toolbar toolbar;

    GoogleCloudMessaging cloudMessaging;
    String registrationId;

    @Override
    protected void onCreate( Bundle bundle ) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main_activity_v2);
        // layout without limits and translucent navigation bar
        if ( Build.VERSION.SDK_INT >= 19 ) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // Runs before initViews, which picks each tab title through
        // NepaliLocalizer.selectIntByLanguage.
        NepaliLocalizer.applyLocale(this);

        AppController.getInstance().trackScreenView("Home Screen");
        // Order matters here. setupToolbar sets navigationDrawer and appBarLayout, and initViews
        // sets fab, adContainer and customScheduleView. loadBannerAd then fills adContainer, and
        // the fab listener below can only be attached once initViews has run.
        setupToolbar();
        initViews();
        checkPlayServices(); //for GCM
        showSplashMessage();
        AppUtils.checkVersionUpgrade(getApplicationContext());
        try {
            loadBannerAd();
        }catch ( Exception e ) {
            e.printStackTrace();
        }

        AppUtils.loadCustomFont(this);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSchedule();

            }
        });
    }

    // this toggles the opening/closing of the full schedule
    // in the form of a circular animation
    private void toggleSchedule() {

        // The reveal is centred on the overlay's bottom-right corner (x = width, y = height). It
        // is measured at tap time, so a change in size is picked up.
        revealCenterY = customScheduleView.getHeight();
        revealCenterX = customScheduleView.getWidth();

        AppLog.i(tag, "height ::" + toolbar.getHeight());

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
            // The end radius is the diagonal, the distance from that corner to the top-left one,
            // so the circle covers the whole view. For a 300 by 400 view it is hypot(300, 400) =
            // 500.
            Animator anim = android.view.ViewAnimationUtils.createCircularReveal(customScheduleView, revealCenterX, revealCenterY, 0,
                    (float) Math.hypot(customScheduleView.getWidth(), customScheduleView.getHeight()));

            // Opening expands the app bar and makes the overlay visible before the animation
            // starts, so the reveal is drawn. Only then is the overlay enabled for touches.
            if ( !isScheduleVisible ) {
                appBarLayout.setExpanded(true, true);
                customScheduleView.setVisibility(View.VISIBLE);
                anim.setInterpolator(new AccelerateDecelerateInterpolator());
                anim.setDuration(100);
                anim.start();
                customScheduleView.setEnabled(true);
                isScheduleVisible = true;
            } else {
                // Closing reuses the same 0-to-diagonal animator with ReverseInterpolator, so the
                // circle shrinks from full size to nothing over 100 ms.
                anim.setInterpolator(new ReverseInterpolator());
                anim.setDuration(100);
                anim.start();
                anim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart( Animator animation ) {

                    }

                    @Override
                    public void onAnimationEnd( Animator animation ) {
                        // Hidden only after the shrink finishes, because hiding it earlier would
                        // cut the animation off.
                        customScheduleView.setVisibility(View.INVISIBLE);
                        isScheduleVisible = false;
                    }

                    @Override
                    public void onAnimationCancel( Animator animation ) {

                    }

                    @Override
                    public void onAnimationRepeat( Animator animation ) {

                    }
                });
            }
        } else {
            // Below Lollipop the io.codetail back-port is used with the same centre and radius.
            float finalRadius = (float) Math.hypot(customScheduleView.getWidth(), customScheduleView.getHeight());
            SupportAnimator circularReveal = ViewAnimationUtils.createCircularReveal(customScheduleView, revealCenterX, revealCenterY, 0, finalRadius);
            if ( !isScheduleVisible ) {
                appBarLayout.setExpanded(true, true);
                customScheduleView.setVisibility(View.VISIBLE);
                circularReveal.setInterpolator(new AccelerateDecelerateInterpolator());
                circularReveal.setDuration(100);
                circularReveal.start();
                customScheduleView.setEnabled(true);
                isScheduleVisible = true;
            } else {
                // On the back-port, closing uses reverse() instead of ReverseInterpolator, so the
                // reveal runs from the final radius back to zero. The view is then hidden in the
                // end callback, as on Lollipop.
                SupportAnimator reverseCircularReveal = circularReveal.reverse();
                reverseCircularReveal.start();
                reverseCircularReveal.addListener(new SupportAnimator.AnimatorListener() {
                    @Override
                    public void onAnimationStart() {

                    }

                    @Override
                    public void onAnimationEnd() {
                        customScheduleView.setVisibility(View.INVISIBLE);
                        isScheduleVisible = false;
                    }

                    @Override
                    public void onAnimationCancel() {

                    }

                    @Override
                    public void onAnimationRepeat() {

                    }

                });

            }
        }

    }

    @Override
    protected void onNewIntent( Intent intent ) {
        super.onNewIntent(intent);
    }

    // initialize the views
    private void initViews() {
        // The ad container starts hidden. It becomes visible only when the banner loads or when a
        // tab other than the fourth is selected.
        adContainer = (LinearLayout) findViewById(R.id.linearlayout_adview_container_main_page);
        adContainer.setVisibility(View.GONE);
        adView = (AdView) findViewById(R.id.adView);
        topBannerMessageView = (TopBannerMessageView) findViewById(R.id.layout_top_banner_message_view);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // Each title takes the English or Nepali string resource. The index 3 check in the tab
        // listener below depends on the order in which these four tabs are added.
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(NepaliLocalizer.selectIntByLanguage(R.string.todayTab, R.string.nepTodayTab))));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(NepaliLocalizer.selectIntByLanguage(R.string.todayInNepalTab, R.string.neptodayInNepalTab))));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(NepaliLocalizer.selectIntByLanguage(R.string.categoriesTab, R.string.nepcategoriesTab))));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(NepaliLocalizer.selectIntByLanguage(R.string.showTimeTab, R.string.nepshowTimeTab))));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        viewPager = (ViewPager) findViewById(R.id.pager);
        // The adapter receives the tab count, which is four at this point because all tabs have
        // been added.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), this);
        viewPager.setAdapter(pagerAdapter);
        // This makes a two-way link. Swiping the pager moves the tab indicator through this
        // listener, and the tab listener below moves the pager when a tab is tapped.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                currentTabIndex = tab.getPosition();
                // Position 3 is the fourth, show-time tab. Every other tab makes the container
                // visible again, even if no banner has loaded.
                if ( tab.getPosition() == 3 ) {
                    // hide the banner ad on ShowTime tab
                    adContainer.setVisibility(View.GONE);
                } else {
                    adContainer.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Starts invisible and disabled, and toggleSchedule switches both when it opens the
        // overlay.
        customScheduleView = (CustomScheduleView) findViewById(R.id.customScheduleView);
        customScheduleView.setVisibility(View.INVISIBLE);
        customScheduleView.setEnabled(false);

    }

    private void showSplashMessage() {
        // A pending notification's title and message arrive in static fields of Splashscreen. The
        // flag is cleared after the dialog is shown, so later calls do not show it again.
        if ( Splashscreen.hasGcmNotification ) {
            AppUtils.showCustomDialog(MainActivityV2.this, Splashscreen.gcmTitle, Splashscreen.gcmMessage);
            Splashscreen.hasGcmNotification = false;
        }
    }

    /**
     * Each drawer entry maps to one screen or task. Values not listed reach default and do
     * nothing.
     */
    @Override
    public void onNavigationDrawerItemSelected( MenuItem2.Screen itemType ) {
        AppLog.i(tag, "itemType ::" + itemType);
        switch ( itemType ) {
            case ABOUT_APP:
                startActivity(new Intent(this, AboutApp.class));
                break;
            case FLASH_TORCH:
                startActivity(new Intent(this, LEDFlashlight.class));
                break;
            case MAP:
                // If no activity matches, the exception is caught and logged, so the drawer pick
                // ends without leaving this screen.
                try {
                    Intent mapIntent = new Intent(this, MapRoutes.class);
                    mapIntent.putExtra("name", "");
                    mapIntent.putExtra("flag", 0);
                    mapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(mapIntent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } catch ( ActivityNotFoundException e ) {
                    AppLog.i(LocationListActivity.class.getName(), "Map failed" + e.toString());
                }
                break;
            case SEARCH_GROUP:
                // Locations are loaded by ScheduleLoaderTask in view-locations mode. It is given
                // this activity and the text to show while loading.
                new ScheduleLoaderTask(ScheduleLoaderTask.MODE_VIEW_LOCATIONS, this, "Loading Locations Info...").execute();
                break;
            case SETTINGS:
                startActivity(new Intent(this, SettingPreference.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case SMS_SCHEDULE:
                startActivity(new Intent(this, SMS.class));
                break;
            case BEST_DEALS:
                openBestDeals();
                break;
            case POPULAR_APPS:
                openPopularApps();
                break;
            case PODCASTS:
                openPodcasts();
                break;
            default:
                break;
        }
    }

    /**
     * Opens only when NetworkUtils reports a connection; otherwise a toast is shown and the user
     * stays here. openBestDeals and openPopularApps follow the same pattern.
     */
    private void openPodcasts() {
        if ( NetworkUtils.isNetworkAvailable(MainActivityV2.this) ) {
            startActivity(new Intent(MainActivityV2.this, PodcastActivity.class));
        } else {
            AppUtils.showToast(MainActivityV2.this, "Try Again Later! Internet Error!");
        }
    }

    /**
     * Both dashboard entries open DashboardBaseActivity. They differ only in the label stored
     * under DashboardFragment.argInApp.
     */
    private void openBestDeals() {
        if ( NetworkUtils.isNetworkAvailable(MainActivityV2.this) ) {
            AppController.getInstance().trackEvent("Home Screen", "Best Deals", "Clicked on Best Deals");
            Bundle dashboardExtras = new Bundle();
            dashboardExtras.putString(DashboardFragment.argInApp, DashboardFragment.bestDealsLabel);
            startActivity(new Intent(MainActivityV2.this, DashboardBaseActivity.class).putExtras(dashboardExtras));
        } else {
            AppUtils.showToast(MainActivityV2.this, "Try Again Later! Internet Error!");
        }
    }

    private void openPopularApps() {
        if ( NetworkUtils.isNetworkAvailable(MainActivityV2.this) ) {
            AppController.getInstance().trackEvent("Home Screen", "Best Deals", "Clicked on Best Deals");
            Bundle dashboardExtras = new Bundle();
            dashboardExtras.putString(DashboardFragment.argInApp, DashboardFragment.popularAppsLabel);
            startActivity(new Intent(MainActivityV2.this, DashboardBaseActivity.class).putExtras(dashboardExtras));
        } else {
            AppUtils.showToast(MainActivityV2.this, "Try Again Later! Internet Error!");
        }
    }

    /**
     * The drawer is set up only when the layout has a toolbar; otherwise navigationDrawer stays
     * null. onCreateOptionsMenu and onBackPressed call it without a null check.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if ( toolbar != null ) {
            setSupportActionBar(toolbar);
            navigationDrawer = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
            navigationDrawer.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
        }
        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
    }

    private void openFullSchedule() {
        AppController.getInstance().trackEvent("Home Screen", "Full Schedule", "Viewed Full Schedule");
        startActivity(new Intent(MainActivityV2.this, ScheduleActivity.class));
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        // if navigation is open, show no menu items
        if ( !navigationDrawer.isDrawerOpen() ) {
            getMenuInflater().inflate(R.menu.main, menu);
        }
        // The base call still runs when nothing is inflated, so while the drawer is open the
        // toolbar shows no items.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        switch ( item.getItemId() ) {
            case R.id.action_full_schedule:
                openFullSchedule();
                break;
            default:
                break;
        }
        // Only the full-schedule action is handled here, and the base class still receives every
        // item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        AppLog.i(tag, "onBackPressed");

        // Back closes one layer per press: first the drawer, then the schedule overlay, then a tab
        // other than the first, and only then the exit path.
        if ( navigationDrawer.isDrawerOpen() ) {
            navigationDrawer.closeDrawer();
        } else if ( isScheduleVisible ) {
            toggleSchedule();
            // Cleared here at once as well, because toggleSchedule by itself clears it only when
            // the closing animation ends.
            isScheduleVisible = false;
        } else if ( currentTabIndex != 0 ) {
            // The switch to the first tab is posted with a 100 ms delay. Selecting it runs the tab
            // listener, which updates currentTabIndex and the ad container.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if ( tabLayout.getTabCount() > 0 ) {
                        tabLayout.getTabAt(0).select();
                    }
                }
            }, 100);
        } else {
            // A second press within 2 seconds of the first goes to the default back behaviour. The
            // runnable posted below resets the flag after that window.
            if ( backPressedOnce ) {
                super.onBackPressed();
            } else {
                backPressedOnce = true;
                Toast.makeText(this, "press back button again to exit.", Toast.LENGTH_SHORT)
                        .show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressedOnce = false;
                    }
                }, 2000);
                try {
                    // On the first press, the interstitial is shown if it is ready; otherwise the
                    // activity finishes at once. Any exception is only printed.
                    showInterstitialOrFinish();
                } catch ( Exception e ) {
                    e.printStackTrace();
                }
            }
        }
    }

    // show the interstitial ad or just finish() the activity
    private void showInterstitialOrFinish() {
        // interstitialAd is set in loadBannerAd. An exception raised here goes to the catch in
        // onBackPressed.
        if ( interstitialAd.isLoaded() ) {
            AppLog.i(tag, "interstitial already loaded");
            try {
                interstitialAd.show();
            } catch ( Exception e ) {
                e.printStackTrace();
                finish();
            }
        } else {
            AppLog.i(tag, "interstitial already NOT loaded");
            finish();
        }
    }

    /**
     * Set on the first back press on tab 0 and reset 2 seconds later by a posted runnable.
     */
    private boolean backPressedOnce;

    public void checkPlayServices() {
        AppLog.i(tag, "check play service");

        // Registration goes ahead only when Play Services report SUCCESS. The stored id is read
        // through ScheduleSync, and a GcmRegistrationTask runs only when that id is empty.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if ( resultCode == ConnectionResult.SUCCESS ) {
            cloudMessaging = GoogleCloudMessaging.getInstance(MainActivityV2.this);
            AppLog.d("inside checkplayservices block:::");
            registrationId = ScheduleSync.getRegistrationId(MainActivityV2.this);
            AppLog.d("Reg ID. CHECKGoogleServices. from shared pref " + registrationId);
            if ( TextUtils.isEmpty(registrationId) ) {
                AppLog.d("REGIstration id empty");
                new GcmRegistrationTask(MainActivityV2.this).execute();
            } else {
                AppLog.d("REGIstration id NOT empty");
                AppLog.i(tag, "RegistrationGCM: " + ScheduleSync.getRegistrationId(MainActivityV2.this));
            }

        } else {
            AppUtils.showToast(this, "Google Play Service Error " + resultCode);
            // A recoverable code shows the Play Services error dialog with request code 9000. Any
            // other failure finishes the activity.
            if ( GooglePlayServicesUtil.isUserRecoverableError(resultCode) ) {

                GooglePlayServicesUtil.getErrorDialog(resultCode, this, 9000).show();
            } else {
                AppLog.d("This device is not supported.");
                finish();
            }

        }
    }

    @Override
    public void onAdUnitReady( String adUnitId ) {
        // Stored in a static field that loadBannerAd reads as the interstitial unit id, so it
        // affects only interstitials created after this call.
        AdRequestFactory.nativeAdUnitId = adUnitId;
    }

    @Override
    public void onAdFinished() {

        AppLog.i(tag, "onStartLoadingAd");
    }

    /**
     * Called from onCreate after initViews, since it needs adContainer. It also creates the
     * interstitial that onBackPressed later shows.
     */
    public void loadBannerAd() {

        AppLog.i("Test the value of i", String.valueOf(retryCount));
        // Replaces the AdView found in initViews with a new one, and empties adContainer first so
        // the container holds only this banner.
        adView = new AdView(MainActivityV2.this);
        adView.setAdUnitId(getResources().getString(R.string.admob_banner_id));
        adView.setAdSize(AdSize.SMART_BANNER);
        adContainer.removeAllViews();
        adContainer.addView(adView);
        adRequest = AdRequestFactory.createAdRequest();
        adView.loadAd(adRequest);
        // The interstitial that back shows, from the same request.
        interstitialAd = new InterstitialAd(MainActivityV2.this);
        // The unit id is whatever AdRequestFactory.nativeAdUnitId holds at this moment, and the
        // banner's request object is reused to load it.
        interstitialAd.setAdUnitId(AdRequestFactory.nativeAdUnitId);
        interstitialAd.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                AppLog.i(tag, "onAdLoaded");
                AppController.getInstance().trackEvent("Home Screen", "Banner Ad Load", "Loaded Banner Ad");
                // The container is shown once a banner arrives. Failures are only logged and leave
                // the container as it was.
                adContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad( int errorCode ) {
                AppLog.i(tag, "onAdFailedToLoad" + errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                AppLog.i(tag, "Banner onAdLeftApp");
                AppController.getInstance().trackEvent("Home Screen", "Banner Ad Click", "Clicked on Banner Ad");
            }
        });

        // Published in a static field of AppController, and nothing in this class reads it back.
        AppController.topBannerAdUnitId = getResources().getString(R.string.admob_top_banner_id);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Errors from the ad view are logged and swallowed, so they never stop the lifecycle call.
        // onPause and onDestroy handle errors the same way.
        try {
            adView.resume();
            AppLog.i(tag, "Resuming adView");
        } catch ( Exception e ) {
            AppLog.i(tag, "Error While Resuming adView");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            adView.pause();
            AppLog.i(tag, "Pausing adView");
        } catch ( Exception e ) {
            AppLog.i(tag, "Error While Pausing adView");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            adView.destroy();
            AppLog.i(tag, "Destroying adView");
        } catch ( Exception e ) {
            AppLog.i(tag, "Error destroying adView: " + e);
        }

    }

    @Override
    public void onRefresh() {
        // Refresh only closes the overlay when it is visible, and does nothing while it is hidden.
        if ( customScheduleView.getVisibility() == View.VISIBLE ) {
            toggleSchedule();
        }
    }

    /**
     * Used by toggleSchedule on Lollipop and later to play the opening reveal backwards.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private class ReverseInterpolator implements TimeInterpolator {

        @Override
        public float getInterpolation( float v ) {
            // Returns |v - 1|, which for inputs from 0 to 1 equals 1 - v. So 0 gives 1, 0.25 gives
            // 0.75 and 1 gives 0, which makes the reveal radius go from full to zero.
            return Math.abs(v - 1f);
        }
    }
}
