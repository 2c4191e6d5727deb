/*
 * Launch screen that fills shared static state, plays the splash animations, and after one second
 * starts a ScheduleLoaderTask in a mode chosen from stored data and connectivity. onCreate reads
 * stored calendar entries for one month, loads the language preferences, and records the "GOTO"
 * and gcm extras from the launch intent. A gcm message that starts with a market link opens that
 * link and finishes the splash instead. The static fields gotoTarget, failureCount, groupsCount
 * and the gcm values are read by other screens; ScheduleActivity, for example, reads gotoTarget
 * and failureCount.
 */
package com.cms.xml.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cms.xml.AppController;
import com.cms.xml.LoadSheddingSchedule;
import com.cms.xml.NepaliLocalizer;
import com.cms.xml.R;
import com.cms.xml.ScheduleLoaderTask;
import com.cms.xml.calendar.util.BsDateConverter;
import com.cms.xml.customviews.CustomTextView;
import com.cms.xml.data.TithiEntry;
import com.cms.xml.data.CalendarDao;
import com.cms.xml.data.SettingsPrefs;
import com.cms.xml.sync.ScheduleSync;
import com.cms.xml.utils.AppLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Splash Activity to perform required actions...
 **/

public class Splashscreen extends AppCompatActivity {

    static final String logTag = Splashscreen.class.getName();
    public static LoadSheddingSchedule[] groupEntries;
    /**
     * Falls back to 7 whenever NLS_TOTAL_GROUPS is missing, non-numeric or negative.
     */
    public static int groupsCount = 7;
    /**
     * A one-based group number as text; ScheduleActivity subtracts 1 from it to get the page
     * index.
     */
    public static String gotoTarget = "";
    /**
     * Reset to 0 on each launch and incremented by ScheduleActivity each time it finds no stored
     * schedule.
     */
    public static int failureCount = 0;
    public static boolean hasGcmNotification = false;
    public static boolean gcmPending = false;
    public static String gcmTitle = "";
    public static String gcmMessage = "";
    private CustomTextView versionNameView;
    /**
     * Filled in onCreate and checked by the delayed runnable to decide whether calendar data must
     * be downloaded.
     */
    private List<TithiEntry> storedItems;
    /**
     * Set when a market link was opened, so that onCreate finishes instead of running the splash
     * sequence.
     */
    boolean openedPlayStore = false;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppController.getInstance().trackScreenView("Splash Screen");
        // Loaded before the delayed check, which needs the result to choose a loader mode.
        loadStoredItems();
        // Preferences must be loaded before nepaliEnabled is read below and before localizeText
        // formats the version name.
        NepaliLocalizer.loadPreferences(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()));
        setContentView(R.layout.activity_splash);

        if (Build.VERSION.SDK_INT >= 19) {
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        // Resetting here lets ScheduleActivity's two-strike count start fresh on every launch.
        failureCount = 0;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Becomes null when the extras lack "GOTO"; ScheduleActivity.selectGroupTab turns that
            // null into "".
            gotoTarget = extras.getString("GOTO");
            //sample handle notification from gcm
            if (extras != null && extras.containsKey("gcm_title")) {

                try {
                    gcmTitle = getIntent().getStringExtra("gcm_title");

                    gcmMessage = getIntent().getStringExtra("gcm_message");
                    AppLog.d("gcm Title from gcm::" + gcmTitle);
                    AppLog.d("gcm message from gcm::" + gcmMessage);
                    //directly open play store if the gcm notification starts with link market://details?id=
                    if (gcmMessage.startsWith("market://details?id=")) {
                        // The message is used up by opening the store, so no notification is
                        // marked for later screens.
                        hasGcmNotification = false;
                        //start google play
                        openedPlayStore = true;

                        try {
                            // Opens the trimmed link and finishes. If starting the activity
                            // throws, for example because nothing can handle the link,
                            // openedPlayStore goes back to false and the normal splash continues.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(gcmMessage.trim())));
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                            openedPlayStore = false;

                        }


                    } else {
                        hasGcmNotification = true;
                        openedPlayStore = false;
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                AppLog.i(logTag, "normal launch");

            }

        }
        AppLog.i(logTag, "GOTO : " + gotoTarget);


        // For example, "5" gives 5 groups, while "-1", an empty value or text that is not a number
        // all give 7; a value of 0 is kept.
        try {
            groupsCount = Integer.parseInt(SettingsPrefs.getNlsString(
                    getApplicationContext(), "NLS_TOTAL_GROUPS"));
            AppLog.i(logTag, "Total GROUPS_COUNTS : " + groupsCount);
            if (groupsCount < 0) {
                groupsCount = 7;
            }
        } catch (Exception e) {
            groupsCount = 7;
        }

        Typeface font;
        int splashTextId;

        // The Nepali setting chooses both the font for the version label and the splash text
        // image.
        if (NepaliLocalizer.nepaliEnabled) {
            font = Typeface.createFromAsset(getAssets(), "madan.ttf");
            splashTextId = R.drawable.splash_text_nep;
        } else {
            font = Typeface.createFromAsset(getAssets(), "RobotoCondensed-Bold.ttf");
            splashTextId = R.drawable.splash_text;
        }


        ImageView splashTextView = (ImageView) findViewById(R.id.imageView_splash_text);
        splashTextView.setImageResource(splashTextId);

        String versionName = "";

        // If the package is not found, versionName stays "" and the label is hidden below.
        try {
            versionName =
                    getApplicationContext().getPackageManager()
                            .getPackageInfo(
                                    getApplicationContext().getPackageName(),
                                    0).versionName;
            versionName = NepaliLocalizer.localizeText(versionName, this);
        } catch (PackageManager.NameNotFoundException e) {
            AppLog.e(logTag, e.toString());
        }


        // update version name
        versionNameView = (CustomTextView) findViewById(R.id.versionname);
        versionNameView.setTypeface(font);
        if (versionName.length() > 0) {
            versionNameView.setText(versionName);
        } else {
            versionNameView.setVisibility(View.GONE);
        }
        // Runs only when no store link was opened; otherwise the else branch finishes the splash
        // at once.
        if (!openedPlayStore) {
            startSplashAnimations();
            try {
                final Handler handler = new Handler();
                // Runs after 1000 ms. With no stored schedule, it updates when online and
                // otherwise views. With a schedule but an empty calendar list, it loads everything
                // when online and views when offline. In every other case it views the stored
                // schedule.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (getSharedPreferences("PREF_NLS", MODE_PRIVATE).getString("EFFDATE", "NA").equalsIgnoreCase("NA")) {
                            // sync not done yet; go for sync...
                            if (ScheduleSync.isNetworkConnected(Splashscreen.this)) {
                                new ScheduleLoaderTask(
                                        ScheduleLoaderTask.MODE_UPDATE_SCHEDULE,
                                        Splashscreen.this,
                                        "Loading Schedule & Locations...").execute();
                            } else {
                                AppLog.i(Splashscreen.class.getName(), "Else1 : View");
                                new ScheduleLoaderTask(ScheduleLoaderTask.MODE_VIEW_SCHEDULE,
                                        Splashscreen.this, "").execute();
                            }
                        } else {
                            // A null list counts as data present and falls through to the view
                            // branch, the same as a non-empty list.
                            if (storedItems != null && storedItems.size() == 0) {
                                // no any calendar data
                                if (ScheduleSync.isNetworkConnected(Splashscreen.this)) {
                                    new ScheduleLoaderTask(ScheduleLoaderTask.MODE_MAIN,
                                            Splashscreen.this, "Loading required data...").execute();
                                } else {
                                    new ScheduleLoaderTask(ScheduleLoaderTask.MODE_VIEW_SCHEDULE,
                                            Splashscreen.this, "").execute();
                                }
                            } else {
                                AppLog.i(Splashscreen.class.getName(), "Else2 : View");
                                new ScheduleLoaderTask(ScheduleLoaderTask.MODE_VIEW_SCHEDULE,
                                        Splashscreen.this, "").execute();
                            }
                        }
                    }
                }, 1000);

            } catch (Exception e) {
                AppLog.e(logTag, "Loading Error::" + e.toString());
            }
        } else {
            AppLog.i(logTag, "should have opened playstore by now");
            try {
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * The month key is getDatePrefix() followed by "-12". The first ArrayList is replaced by
     * whatever the DAO returns for that key.
     */
    private void loadStoredItems() {
        storedItems = new ArrayList<>();
        String month = BsDateConverter.getDatePrefix();
        month += "-12";
        CalendarDao dao = new CalendarDao(Splashscreen.this);
        storedItems = dao.loadByMonth(month);

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        Window window = getWindow();

        // Requests a 32-bit RGBA pixel format for the window surface once it is attached.
        window.setFormat(PixelFormat.RGBA_8888);
    }

    private void startSplashAnimations() {
        Animation alpha = AnimationUtils.loadAnimation(this,
                R.anim.alpha);
        alpha.reset();
        LinearLayout fadeLayout = (LinearLayout) findViewById(R.id.lin_lay);
        // Any running animation is cleared first so that each call starts the fade and the slide
        // from the beginning.
        fadeLayout.clearAnimation();
        fadeLayout.startAnimation(alpha);

        Animation translate = AnimationUtils.loadAnimation(this,
                R.anim.translate);
        translate.reset();
        FrameLayout slideLayout = (FrameLayout) findViewById(R.id.slide);
        slideLayout.clearAnimation();
        slideLayout.startAnimation(translate);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // Sets the slide-in-right / slide-out-left transition before the activity pauses on its
        // way to the next screen.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        super.onPause();
    }
}
