/*
 * Shows the launch screen: it reads the group count, sets the language's font and titles, shows
 * the app version and runs the intro animations. After one second it starts ScheduleViewer. It
 * runs an UPDATE when no schedule effective date is stored and the network is on; otherwise it
 * shows groups from the stored data. The static grps array and GROUPS_COUNTS are shared with
 * ScheduleViewer.loadGroups. onPause finishes the activity, so the splash does not stay in the
 * back stack.
 */
package com.cms.xml;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

public class Splashscreen extends SherlockActivity {
	static final String TAG = Splashscreen.class.getName();
	public static final String PREF_NAME = "MEDICAPP";

	/**
	 * Filled by ScheduleViewer.loadGroups, with one entry per group.
	 */
	public static Group[] grps;
	/**
	 * Sizes the grps array; onCreate replaces it with the stored "NLS_TOTAL_GROUPS" value.
	 */
	static int GROUPS_COUNTS = 7;
	public static String currentTab = "";

	/**
	 * Reset to zero on every launch.
	 */
	public static int failureCount = 0;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_activity);
		failureCount = 0;
		Bundle b = getIntent().getExtras();
		if (b != null)
			currentTab = b.getString("GOTO");
		Log.d(TAG, "GOTO : " + currentTab);
		try {
			// A missing key yields "", which throws in parseInt and falls back to 7; a negative
			// count also becomes 7, while 0 is kept and gives an empty grps array.
			GROUPS_COUNTS = Integer.parseInt(SharedPrefHelper.getPerfValue(
					getApplicationContext(), "NLS_TOTAL_GROUPS"));
			Log.d(TAG, "Total GROUPS_COUNTS : " + GROUPS_COUNTS);
			if (GROUPS_COUNTS < 0)
				GROUPS_COUNTS = 7;
		} catch (Exception e) {
			GROUPS_COUNTS = 7;
		}
		// Lang Init
		NLSHelper.initLanguagePrefs(PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext()));

		Typeface ty_np;
		if (NLSHelper.language_nepali)
			ty_np = Typeface.createFromAsset(getAssets(), "madan.ttf");
		else
			ty_np = Typeface.createFromAsset(getAssets(), "jennifer.ttf");
		TextView tv = (TextView) findViewById(R.id.title1);
		if (NLSHelper.language_nepali)
			tv.setTextSize(50);

		tv.setTypeface(ty_np);
		tv.setText(NLSHelper.fixUC(getString(NLSHelper.adjLang(R.string.title1,
				R.string.title1_nep))));

		TextView tv1 = (TextView) findViewById(R.id.title2);

		if (NLSHelper.language_nepali)
			tv1.setTextSize(50);
		tv1.setTypeface(ty_np);
		tv1.setText(NLSHelper.fixUC(getString(NLSHelper.adjLang(R.string.title2,
				R.string.title2_nep))));
		TextView tv2 = (TextView) findViewById(R.id.title3);
		if (NLSHelper.language_nepali)
			tv2.setTextSize(50);

		tv2.setTypeface(ty_np);
		tv2.setText(NLSHelper.fixUC(getString(NLSHelper.adjLang(R.string.title3,
				R.string.title3_nep))));
		String versionName = "";
		try {
			versionName = getApplicationContext()
					.getPackageManager()
					.getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
			versionName = NLSHelper.strToStringRes(versionName, this);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		TextView version = (TextView) findViewById(R.id.versionname);
		version.setTypeface(ty_np);
		// The version label is hidden when the package lookup failed and left the name empty.
		if (versionName.length() > 0) {
			version.setText(versionName);
		} else {
			version.setVisibility(View.GONE);
		}
		StartAnimations();
		try {
			new Handler().postDelayed(new Runnable() {
				public void run() {

					// "NA" stands for no stored effective date, meaning no schedule has been
					// loaded yet, so an update is attempted first.
					String skdlEffDate = getSharedPreferences("PREF_NLS",
							MODE_PRIVATE).getString("EFFDATE",
							"NA");
					if (skdlEffDate.equalsIgnoreCase("NA")) {
						if (NLSUtil.isInternetOn(Splashscreen.this)) {
							Log.d(Splashscreen.class.getName(), "if : update");
							// The splash is passed as the context, so ScheduleViewer skips its
							// slide transition for it.
							new ScheduleViewer(ScheduleViewer.UPDATE,
									Splashscreen.this,
									"Loading Schedule & Locations...")
									.execute();
							
						} else {
							// NO Internet Connection.. Using old Schedule
							Log.d(Splashscreen.class.getName(), "Else1 : View");
							new ScheduleViewer(ScheduleViewer.VIEW_GROUPS,
									Splashscreen.this, "").execute();
						}
					} else {
						// Current Schedule Viewer
						Log.d(Splashscreen.class.getName(), "Else2 : View");
						new ScheduleViewer(ScheduleViewer.VIEW_GROUPS,
								Splashscreen.this, "").execute();

					}

				}
			}, 1000);

		} catch (Exception e) {
			Log.d(Splashscreen.class.getName(), "Loading Error");
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Window window = getWindow();
		window.setFormat(PixelFormat.RGBA_8888);
	}

	private void StartAnimations() {
		// for Screen Opne + Logo
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.alpha);
		anim.reset();
		LinearLayout l = (LinearLayout) findViewById(R.id.lin_lay);
		l.clearAnimation();
		l.startAnimation(anim);
		// for Text
		anim = AnimationUtils.loadAnimation(this, R.anim.translate);
		anim.reset();
		LinearLayout iv = (LinearLayout) findViewById(R.id.slide);
		iv.clearAnimation();
		iv.startAnimation(anim);
	}

	/**
	 * Any pause, including the one caused by opening the schedule screen, finishes the splash.
	 */
	public void onPause() {
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		finish();
		super.onPause();
	}
}
