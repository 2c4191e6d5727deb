/*
 * Configuration screen shown when a widget is placed. The user picks a group from 1 to 7 on a
 * wheel and types a place name. Both are saved as NLS strings keyed by the widget id. The group
 * starts from the value saved for this widget, else from the "groupselect" preference, else from
 * group 1. selectedGroup holds a zero-based wheel index throughout and is shifted by one only for
 * display and storage. On OK, the screen broadcasts an update action and returns the widget id so
 * the host keeps the widget.
 */
package com.cms.xml.homescreenwidget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cms.xml.NepaliLocalizer;
import com.cms.xml.R;
import com.cms.xml.data.SettingsPrefs;
import com.cms.xml.utils.AppLog;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelClickedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class WidgetConfigActivity extends Activity {
	private final String logTag = WidgetConfigActivity.class.getName();
	private int appWidgetId;

	@Override
	public void onCreate(Bundle savedintancestate) {
		super.onCreate(savedintancestate);
		NepaliLocalizer.applyLocale(this);
		appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
				AppWidgetManager.INVALID_APPWIDGET_ID);

		if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
		}
		// The host discards a newly placed widget when the result stays canceled, so leaving
		// without OK removes it.
		setResult(RESULT_CANCELED);
		setContentView(R.layout.widgetconfig);
		try {
			String groupPlace = SettingsPrefs.getNlsString(this, "com.cms.xml.WIDGET_GROUP_PLACE_" + appWidgetId);
		} catch (Exception ex) {
			AppLog.i(logTag, "Error in PLACE pref value");
		}

		try {
			String str = SettingsPrefs.getNlsString(this, "com.cms.xml.WIDGET_GROUP_" + appWidgetId);
			// Stored values are 1-based, so "3" becomes wheel index 2. A missing or non-numeric
			// value falls through to the global preference.
			selectedGroup = Integer.parseInt(str);
			selectedGroup--;
		} catch (Exception ex) {

			AppLog.i(logTag, "Error in PLACE pref value :" + "com.cms.xml.WIDGET_GROUP_" + appWidgetId);

			try {
				String str = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("groupselect",
						"1");
				selectedGroup = Integer.parseInt(str);
				selectedGroup--;
			} catch (Exception ex2) {
				selectedGroup = 0;
				AppLog.i(logTag, "Error in PrefScreen Group value");
			}
		}
		setupWheels();
	}

	int selectedGroup = 0;

	/**
	 * Saves the group as a 1-based string (index 2 is stored as "3") together with the place text.
	 * The broadcast carries the id as a string extra, while the result carries it as an int under
	 * EXTRA_APPWIDGET_ID.
	 */
	public void mainOk(View v) {
		AppLog.i("Bug check", "MaLuBuTestWidgetActivity.mainOk()");
		String mainNumber = (selectedGroup + 1) + "";
		AppLog.i("mainOk", "called");
		SettingsPrefs.putNlsString(this, "com.cms.xml.WIDGET_GROUP_" + appWidgetId, mainNumber + "");
		AppLog.i(logTag, "" + "com.cms.xml.WIDGET_GROUP_" + appWidgetId + " = " + mainNumber);

		String str = ((EditText) findViewById(R.id.et_place)).getText().toString();
		SettingsPrefs.putNlsString(this, "com.cms.xml.WIDGET_GROUP_PLACE_" + appWidgetId, str);

		AppLog.i("Ok Button", "First onUpdate broadcast sending...");
		Intent updateIntent = new Intent();
		updateIntent.putExtra("appWidgetId", "" + appWidgetId);
		updateIntent.setAction("com.cms.xml.UPDATE_ONE_WIDGET");
		sendBroadcast(updateIntent);
		AppLog.i("Ok Button", "First onUpdate broadcast sent");
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		setResult(RESULT_OK, resultValue);
		finish();
	}

	TextView groupLabel;
	
	/** The wheel that selects the group. */
	WheelView hourWheel;
	private boolean isUpdating = false;
	private boolean isScrolling = false;

	public void setupWheels() {
		hourWheel = (WheelView) findViewById(R.id.hour);
		// The adapter shows 1 to 7, so item index i displays i + 1 and the index fits
		// selectedGroup directly.
		hourWheel.setViewAdapter(new NumericWheelAdapter(this, 1, 7));
		groupLabel = (TextView) findViewById(R.id.smsgroup);
		groupLabel.setText("" + (selectedGroup + 1));
		hourWheel.setCurrentItem(selectedGroup);
		attachChangeListener(hourWheel, "min");

		OnWheelChangedListener minChangedListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Changes during a fling are ignored here; onScrollingFinished commits the final
				// item instead.
				if (!isScrolling) {
					selectedGroup = wheel.getCurrentItem();
					groupLabel.setText("" + (selectedGroup + 1));
				}
			}
		};

		// add changed listener
		hourWheel.addChangingListener(minChangedListener);

		OnWheelClickedListener MinClickedListener = new OnWheelClickedListener() {
			@Override
			public void onItemClicked(WheelView wheel, int itemIndex) {
				// A tap animates the wheel to the tapped item, which then fires the changing and
				// scrolling listeners.
				wheel.setCurrentItem(itemIndex, true);
			}
		};

		// add clicked listener
		hourWheel.addClickingListener(MinClickedListener);

		OnWheelScrollListener wheelMinScrollListener = new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				isScrolling = true;
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				isScrolling = false;
				isUpdating = true;
				selectedGroup = wheel.getCurrentItem();
				groupLabel.setText("" + (selectedGroup + 1));
				isUpdating = false;
			}
		};

		hourWheel.addScrollingListener(wheelMinScrollListener);

	}

	/**
	 * Attaches wheel changed listener to wheel.
	 */
	private void attachChangeListener(WheelView wheel, final String label) {

		// New value listener
		OnWheelChangedListener changedListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			}
		};

		// add changed listener
		wheel.addChangingListener(changedListener);
	}
}
