/*
 * Displays a news article in a WebView and decides, on each opening, whether leaving the screen
 * should show an interstitial ad. onCreate first bumps a shared counter in AppController when the
 * network is up. It then reads the article URL, title, logo URL and flags from the Intent, and
 * loads the URL. On every third counted opening it sets AppController.showInterstitial and starts
 * an AdTask with this activity as listener; onAdUnitReady stores the unit id and onAdFinished
 * builds and loads the interstitial. On back, the ad is shown if it has loaded, otherwise the
 * activity finishes with a slide transition. The options menu shows the news source logo, fetched
 * asynchronously with Ion.
 */
package com.cms.xml.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cms.xml.AppController;
import com.cms.xml.R;
import com.cms.xml.utils.NetworkUtils;
import com.cms.xml.network.AdTask;
import com.cms.xml.utils.AdRequestFactory;
import com.cms.xml.utils.AppLog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

/**
 * Shows a full news article in a WebView and, every few openings,
 * an interstitial ad when leaving.
 ***/

public class FullNewsActivity extends BaseActivity implements AdTask.AdListener2
{
	WebView webView;
	String newsUrl, sourceLogoUrl, newsTitle;
	public static final String TAG = FullNewsActivity.class.getSimpleName();
	AdRequest adRequest;
	InterstitialAd interstitialAd;
	/**
	 * Last logo bitmap delivered by Ion; null when the load failed.
	 */
	Bitmap sourceBitmap;
	/**
	 * When true, onCreate skips the title and the read event, and onCreateOptionsMenu hides the
	 * source item.
	 */
	private boolean shareToFacebook = false;
	private boolean isFromDashboard = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_full_news);

		Log.i(TAG, "Ads Counter: " + AppController.adsCounter);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}

		// Runs before readIntentExtras, so the counter moves even when the Intent carries no
		// extras.
		updateAdCounter();

		// Must precede the title and setUpWebView, since both read the fields filled here.
		readIntentExtras();

		AppController.getInstance().trackScreenView("Full News");
		if (!shareToFacebook) {
			setTitleText(newsTitle);
			AppController.getInstance().trackEvent("Full News", newsTitle, "Read Full News");
		}

		showTitleOnly();

		// Toolbar
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		setUpWebView();
	}

	private void setUpWebView() {
		webView = (WebView) findViewById(R.id.webViewNews);
		webView.getSettings().setJavaScriptEnabled(true); // enable javascript
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.e(TAG, "Processing webview url click...");
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.e(TAG, "Started Loading URL: " + url);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.e(TAG, "Finished loading URL: " + url);
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				Log.e(TAG, "Error: " + error);
				super.onReceivedError(view, request, error);
			}
		});

		webView.loadUrl(newsUrl);
	}

	/**
	 * Without extras, the three strings stay null and both flags keep their false defaults.
	 */
	private void readIntentExtras() {
		// read extras
		Intent callingIntent = getIntent();
		if (callingIntent.getExtras() != null) {
			sourceLogoUrl = callingIntent.getStringExtra("NewsSourceLogo");
			newsUrl = callingIntent.getStringExtra("NewsURL");
			newsTitle = callingIntent.getStringExtra("NewsTitle");

			shareToFacebook = callingIntent.getBooleanExtra("Share To Facebook", false);
			isFromDashboard = callingIntent.getBooleanExtra("isFromDashboard", false);
		} else {
			Log.e(TAG, "Missing Intent Data");
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return true;
	}

	// Counts how often a news page was opened and every third time requests an interstitial
	private void updateAdCounter() {
		// Offline openings neither count nor touch showInterstitial, which then keeps its value
		// from the previous opening.
		if(NetworkUtils.isNetworkAvailable(this)) {
			AppController.adsCounter++;                            // Increase Ad Counters
			Log.i(TAG, "Ads Counter++: " + AppController.adsCounter);
			// Example: the counter goes from 5 to 6, 6 % 3 == 0, so the flag is set and AdTask
			// starts; at 7 the flag is cleared.
			if (AppController.adsCounter % 3 == 0) {
				AppController.showInterstitial = true;                    // Set flag for interstitials
				new AdTask(this).execute();
			} else {
				AppController.showInterstitial = false;
			}
		}
	}

	// Load News Source icon to the menu item
	public void loadSourceIcon(final Menu menu) {
		// Without a logo URL nothing is fetched and the placeholder icon set in
		// onCreateOptionsMenu stays.
		if (!TextUtils.isEmpty(sourceLogoUrl)) {

			AppLog.i(TAG, "Getting source logo...");

			Ion.with(this).load(sourceLogoUrl).asBitmap().setCallback(new FutureCallback<Bitmap>() {
				@Override
				public void onCompleted(Exception e, Bitmap result) {

					setSourceIcon(e, result);
				}

				public void setSourceIcon(Exception e, Bitmap result) {

					// A null result gets the placeholder icon; the exception argument is not
					// inspected.
					sourceBitmap = result;

					if (sourceBitmap != null) {
						menu.findItem(R.id.action_news_source).setIcon(new BitmapDrawable(getResources(), sourceBitmap));

					} else {
						menu.findItem(R.id.action_news_source).setIcon(R.drawable.ic_action_full_schedule);
					}
				}
			});
		}
	}

	@Override
	public void onAdUnitReady(String adUnitId) {
		AppLog.i(TAG, "onSetInterstitialAdId::"+adUnitId );
		// Kept in a static field that initViews reads, so it has to be set before onAdFinished for
		// the interstitial to get this unit id.
		AdRequestFactory.nativeAdUnitId = adUnitId;
	}

	@Override
	public void onAdFinished() {
		AppLog.i(TAG, "onStartLoadingAd");
		try {
			// Any exception while building or requesting the ad is logged and swallowed, so the
			// article screen keeps working.
			initViews();
		}
		catch (Exception e) {
			AppLog.e(TAG, "Error While Loading Ad");
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		AppLog.i(TAG, "onBackpressed");

		try {
			// The interstitial is only attempted when this opening set the flag in
			// updateAdCounter; an exception from showing it finishes the activity.
			if(AppController.showInterstitial) {
				showInterstitialAd();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_news_detail, menu);

		menu.findItem(R.id.action_share_facebook).setVisible(false);
		menu.findItem(R.id.action_share_twitter).setVisible(false);

		// The source item appears only for regular openings; share and dashboard openings hide it.
		// The placeholder icon is set first so the item has an icon while Ion loads the logo.
		if (!shareToFacebook && !isFromDashboard) {
			menu.findItem(R.id.action_news_source).setIcon(R.drawable.ic_action_full_schedule);
			loadSourceIcon(menu);

		} else {
			menu.findItem(R.id.action_news_source).setVisible(false);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Builds a new InterstitialAd on each call, bound to the unit id last stored by onAdUnitReady,
	 * and starts loading it; the listener only logs and tracks load and click events.
	 */
	public void initViews() {
		// interstitial
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(AdRequestFactory.nativeAdUnitId);
		interstitialAd.setAdListener(new AdListener() {

			@Override
			public void onAdClosed() {
				super.onAdClosed();
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				AppLog.i(TAG, "interstial LOADED");

				AppController.getInstance().trackEvent("Full News", "Interstitial Ad Load", "Loaded Interstitial Ad");
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				AppLog.i(TAG, "interstial add FAILED to load:");
			}

			@Override
			public void onAdLeftApplication() {
				AppLog.i(TAG, "onAdLeftApplication");

				AppController.getInstance().trackEvent("Full News", "Interstitial Ad Click", "Clicked on Interstitial Ad");
				super.onAdLeftApplication();
			}
		});

		// The AdRequest is created on the first call and reused for later ones in this activity.
		if (adRequest != null) {
			interstitialAd.loadAd(adRequest);
		} else {
			adRequest = AdRequestFactory.createAdRequest();
			interstitialAd.loadAd(adRequest);
		}
	}

	/**
	 * Shows the ad only if it finished loading; otherwise, or if show throws, the activity
	 * finishes with the slide-out transition instead.
	 */
	private void showInterstitialAd() {
		if (interstitialAd.isLoaded()) {
			AppLog.i(TAG, "interstitial already loaded");
			try {
				interstitialAd.show();
				AppController.getInstance().trackScreenView("Full News Interstitial");
			}
			catch (Exception e) {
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
