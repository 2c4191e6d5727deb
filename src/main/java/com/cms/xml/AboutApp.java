/*
 * Shows an about screen with the installed version and four buttons: one emails the developers a
 * bug report prefilled with the device name, SDK level and version; one opens the app's store
 * listing; one opens NLSDialogue for the changelog; one shows the disclaimer through
 * ScheduleFragmentTabsPager.showIAgree. onCreate reads versionName once, and onClick reuses it in
 * the email body, so the lookup must run before any click. The report and rate buttons finish this
 * activity before launching the other app.
 */
package com.cms.xml;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;

public class AboutApp extends SherlockActivity implements View.OnClickListener{

	Button email, like, disclaimer, version;
	
	String versionName = "Unknown";
	String deviceModel = "Unknown";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutapp);

		email = (Button) findViewById(R.id.reportabug);
		like = (Button) findViewById(R.id.ratethisapp);
		disclaimer = (Button) findViewById(R.id.disclaimer);
		version = (Button) findViewById(R.id.allversion);

		email.setOnClickListener(this);
		like.setOnClickListener(this);
		disclaimer.setOnClickListener(this);
		version.setOnClickListener(this);

		// If the package lookup throws NameNotFoundException, versionName becomes "UnKnown" and
		// the screen shows "Version : UnKnown".
		try {
			versionName = getApplicationContext().getPackageManager()
					.getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;

		} catch (PackageManager.NameNotFoundException e) {
			versionName="UnKnown";
			e.printStackTrace();
		}
		
		deviceModel = android.os.Build.MODEL;
		
		((TextView)findViewById(R.id.version)).setText("Version : " + versionName);
	}

	// Standard Back button event
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		Intent selectIntent;

		switch (v.getId()) {
		case R.id.reportabug: // Report A BUG
			// Finishing first means this screen is not kept under the email app once it closes.
			this.finish();
			// it's just possible you haven't installed an email client
			try {
				Intent i = new Intent(Intent.ACTION_SEND);
				// The message/rfc822 type limits the chooser to apps that handle email messages.
				// With none installed, the catch below shows a toast instead.
				i.setType("message/rfc822");
				i.putExtra(Intent.EXTRA_EMAIL, new String[] { "dev.one@mail.example", "dev.two@mail.example"});
				i.putExtra(Intent.EXTRA_SUBJECT, "Nepal Loadshedding Schedule");
        		// For manufacturer "samsung", model "GT-I9300", SDK 16 and version "1.2", the line
        		// after the greeting reads "Samsung GT-I9300 / 16 / 1.2".
        		i.putExtra(Intent.EXTRA_TEXT   , "Hi Alex/Sam \n" + getDeviceName() 
        				+ " / " + android.os.Build.VERSION.SDK_INT + " / " + versionName + "\n\n");
				startActivity(Intent.createChooser(i, "Send Email To Developers"));
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(getApplicationContext(),
						"There are no email clients installed.",
						Toast.LENGTH_SHORT).show();
			}

			break;

		case R.id.ratethisapp: // Rate This Application
			this.finish();
			selectIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=com.cms.xml"));
			selectIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// If no app handles the market: scheme, the same details id is opened over http
			// instead.
			try {
				startActivity(selectIntent);
			} catch (ActivityNotFoundException ex) {
				// No store app: the store's web page opens instead.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.cms.xml"))
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
			break;
		case R.id.allversion: // Complete Changelog
			// This screen stays open here, unlike the report and rate cases, so back returns to
			// it.
			selectIntent = new Intent(AboutApp.this, NLSDialogue.class);
			selectIntent.putExtra("NLS_DIALOGUE_KEY", "WHATSNEW");
			startActivity(selectIntent);
			break;
		case R.id.disclaimer: // Disclaimer
			ScheduleFragmentTabsPager.showIAgree(this);
			break;
		
			default:
				break;
		}
	}
	
	
	/**
	 * Get the Name of the device
	 * @return manufacturer and model of the device
	 */
	public String getDeviceName() {
	  // The startsWith check is case-sensitive and avoids repeating the maker: "HTC" with "HTC
	  // One" gives "HTC One", while "samsung" with "GT-I9300" gives "Samsung GT-I9300".
	  String manufacturer = Build.MANUFACTURER;
	  String model = Build.MODEL;
	  if (model.startsWith(manufacturer)) {
	    return capitalize(model);
	  } else {
	    return capitalize(manufacturer) + " " + model;
	  }
	}


	/**
	 * Returns "" for null or empty input and upper-cases only the first character, leaving the
	 * rest as is, so "samsung" becomes "Samsung".
	 */
	private String capitalize(String s) {
	  if (s == null || s.length() == 0) {
	    return "";
	  }
	  char first = s.charAt(0);
	  if (Character.isUpperCase(first)) {
	    return s;
	  } else {
	    return Character.toUpperCase(first) + s.substring(1);
	  }
	} 
}
