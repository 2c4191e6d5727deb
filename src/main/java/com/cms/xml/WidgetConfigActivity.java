/*
 * Configures one home-screen widget. It takes the widget id from the launching intent and
 * preselects a group, first from this widget's saved preference, then from the app-wide
 * "groupselect" setting, and finally group 1. The user picks group 1 to 7 on a wheel. On OK it
 * saves the group and place under keys suffixed with the widget id, broadcasts an update for that
 * widget and returns RESULT_OK. groupID holds the zero-based wheel index, and the stored values
 * are one-based.
 */
package com.cms.xml;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelClickedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class WidgetConfigActivity extends Activity {
	private final String TAG = WidgetConfigActivity.class.getName();
	private int widgetID;
	WheelView group;
	TextView smsGrouop;
	int groupID = 0; // default
	private boolean timeChanged = false;
	private boolean timeScrolled = false;
	private int color;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Extract the widget id that the user clicked on
		widgetID = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
				AppWidgetManager.INVALID_APPWIDGET_ID);
		if (widgetID == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
		}

		// Setup the user interface
		setResult(RESULT_CANCELED);
		setContentView(R.layout.widgetconfig);
		try {
			SharedPrefHelper.getPerfValue(this,
					"com.cms.xml.WIDGET_GROUP_PLACE_" + widgetID);
		} catch (Exception e) {
			Log.d(TAG, "Error in PLACE pref value");
		}
		try {
			// Stored values are one-based, so "3" becomes index 2. A missing key gives "", which
			// throws and falls back to "groupselect" (default "1", index 0); a failure there also
			// gives index 0.
			groupID = Integer.parseInt(SharedPrefHelper.getPerfValue(this,
					"com.cms.xml.WIDGET_GROUP_" + widgetID));
			groupID--;
		} catch (Exception e) {
			Log.d(TAG, "Error in PLACE pref value :com.cms.xml.WIDGET_GROUP_"
					+ widgetID);
			try {
				groupID = Integer.parseInt(PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext()).getString("groupselect", "1"));
				groupID--;
			} catch (Exception ee) {
				groupID = 0;
				Log.d(TAG, "Error in PrefScreen Group value");
			}

		}

		registerWheel();

	}

	@SuppressLint("NewApi")
	private int getViewColor(View view, int defColor) {
		Drawable back = view.getBackground();
		if (back instanceof PaintDrawable) {
			defColor = ((PaintDrawable) back).getPaint().getColor();
		} else if (back instanceof ColorDrawable) {
			defColor = ((ColorDrawable) back).getColor();
		}
		return defColor;
	}

	public void mainOk(View source) {
		Log.d("Bug check", "MaLuBuTestWidgetActivity.mainOk()");
		// Converts the zero-based wheel index back to the one-based group number that is stored.
		String group = (groupID + 1) + "";
		Log.d("mainOk", "called");

		SharedPrefHelper.savePerfValue(this, "com.cms.xml.WIDGET_GROUP_" + widgetID,
				group + "");
		Log.d(TAG, "com.cms.xml.WIDGET_GROUP_" + widgetID + " = " + group);

		String place = ((EditText) findViewById(R.id.et_place)).getText()
				.toString();

		SharedPrefHelper.savePerfValue(this, "com.cms.xml.WIDGET_GROUP_PLACE_" + widgetID,
				place);

		Log.d("Ok Button", "First onUpdate broadcast sending...");

		Intent intent = new Intent();
		// The id is sent as a string in this broadcast, while the result intent below carries it
		// as an int.
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID + "");
		intent.setAction("com.cms.xml.UPDATE_ONE_WIDGET");
		sendBroadcast(intent);

		Log.d("Ok Button", "First onUpdate broadcast sent");
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
		setResult(RESULT_OK, resultValue);
		finish();
	}

	public void registerWheel() {
		group = (WheelView) findViewById(R.id.hour);

		// The adapter shows 1 to 7, so wheel index 0 to 6 maps to groups 1 to 7.
		group.setViewAdapter(new NumericWheelAdapter(this, 1, 7));
		smsGrouop = (TextView) findViewById(R.id.smsgroup);
		smsGrouop.setText((groupID + 1) + "");

		group.setCurrentItem(groupID);
		addChangingListener(group, "min");

		// group changing listener
		OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Changes during a scroll are ignored; onScrollingFinished reads the final item
				// instead.
				if (!timeScrolled) {
					groupID = wheel.getCurrentItem();
					smsGrouop.setText((groupID + 1) + "");
				}
			}
		};
		group.addChangingListener(wheelListener);

		// item clicked listener
		OnWheelClickedListener click = new OnWheelClickedListener() {
			public void onItemClicked(WheelView wheel, int itemIndex) {
				wheel.setCurrentItem(itemIndex, true);
			}
		};
		group.addClickingListener(click);

		OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				timeScrolled = true;
			}

			public void onScrollingFinished(WheelView wheel) {
				timeScrolled = false;
				timeChanged = true;
				// The wheel's resting item becomes the selected group once scrolling stops.
				groupID = wheel.getCurrentItem();
				smsGrouop.setText((groupID + 1) + "");

				timeChanged = false;
			}
		};
		group.addScrollingListener(scrollListener);
	}

	private void addChangingListener(final WheelView wheel, final String label) {
		wheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			}
		});
	}

}
