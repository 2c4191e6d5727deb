/*
 * Lets the user pick a group number from 1 to 7 on a wheel and shares a text message about that
 * group through the messaging app. The wheel index, 0 to 6, is kept in selectedGroup and shown in
 * groupText as index plus one, and the listeners keep both in step during clicks and scrolls.
 * Pressing send builds the message from that group's summary and a saved date, hands it to the
 * messaging app and closes the screen.
 */
package com.cms.xml.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cms.xml.AppController;
import com.cms.xml.R;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelClickedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class SMS extends BaseActivity {
	
	WheelView hourWheel;
	Button sendButton;
	Button cancelButton;
	TextView groupText;
	
	
	static final String TAG = SMS.class.getName();
	String message="";
	/**
	 * Zero-based index into the wheel and into Splashscreen.groupEntries; the label shows one
	 * higher.
	 */
	int selectedGroup=2;//Default grp 3 is selected
	private boolean suppressUpdates = false;
	/**
	 * True between the start and end of a scroll, so the change listener leaves the update to the
	 * scroll-finished callback.
	 */
	private boolean scrolling = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms);
		
		AppController.getInstance().trackScreenView("SMS");
		
		sendButton  = (Button) findViewById(R.id.smsOK);
		cancelButton =  (Button) findViewById(R.id.smsCancle);
		
		hourWheel = (WheelView) findViewById(R.id.hour);
		// The adapter shows the values 1 through 7 at indices 0 through 6.
		hourWheel.setViewAdapter(new NumericWheelAdapter(this, 1, 7));
		
		groupText = (TextView) findViewById(R.id.smsgroup);
		groupText.setText(""+(selectedGroup+1));
		hourWheel.setCurrentItem(selectedGroup);
		initWheel(hourWheel, "min");
		
		OnWheelChangedListener changedListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Changes that arrive while a scroll is running are ignored, and the
				// scroll-finished callback records the final index.
				if (!scrolling) {
					selectedGroup = wheel.getCurrentItem();
					groupText.setText(""+(selectedGroup+1));}
			}
		};
		hourWheel.addChangingListener(changedListener);

		OnWheelClickedListener clickedListener = new OnWheelClickedListener() {
			public void onItemClicked(WheelView wheel, int itemIndex) {
				// Tapping an item animates the wheel to it, and the listeners above then record
				// the new index.
				wheel.setCurrentItem(itemIndex, true);
			}
		};
		hourWheel.addClickingListener(clickedListener);

		OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				suppressUpdates = true;
				selectedGroup = wheel.getCurrentItem();
				groupText.setText(""+(selectedGroup+1));
				suppressUpdates = false;
			}
		};
		hourWheel.addScrollingListener(scrolledListener);
		

		
		
		sendButton = (Button) findViewById(R.id.smsOK);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// For example, index 4 gives a message that starts with Group:5, then From: and
				// the saved EFFDATE preference, which reads NA if it was never stored. The chosen
				// group's buildSummary text and a store link follow.
				message ="Group:"+(selectedGroup+1)+"\n";
				message += "From:" + getApplicationContext().getSharedPreferences("PREF_NLS", Context.MODE_PRIVATE).getString("EFFDATE", "NA") + "\n";
				
				message += Splashscreen.groupEntries[selectedGroup].buildSummary();
				
				message += "\nplay.google.com/store/apps/details?id=com.cms.xml";
				
				// From API 19 the text is sent as a plain-text share aimed at the default SMS app
				// when one is set, and otherwise at any matching app. Older versions open the
				// messaging screen with sms_body prefilled.
				if (Build.VERSION.SDK_INT >= 19) {
				    String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(SMS.this);
				    Intent sendIntent = new Intent(Intent.ACTION_SEND);
				    sendIntent.setType("text/plain");
				    sendIntent.putExtra(Intent.EXTRA_TEXT, message);
				    if (defaultSmsPackageName != null){
				            sendIntent.setPackage(defaultSmsPackageName);
				    }
				    startActivity(sendIntent);
				}else{
				Intent sendIntent = new Intent(Intent.ACTION_VIEW);
				sendIntent.putExtra("sms_body", message);
				sendIntent.setType("vnd.android-dir/mms-sms");
				startActivity(sendIntent);
				}
				// The screen closes right after handing off the message, whether or not the
				// message is then sent.
				finish();
				
			}
		});
		cancelButton = (Button) findViewById(R.id.smsCancle);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}


	private void initWheel(WheelView wheel, String lebel) {
		wheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
    @Override
    public void onBackPressed() {
        finish();
    }
}
