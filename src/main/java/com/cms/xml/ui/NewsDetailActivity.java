/*
 * Shows one news item from a list passed as JSON in the launching intent, hosting a
 * NewsDetailFragment that starts at the given position. A banner ad is added only when the network
 * is up, and its container stays hidden until the ad loads. The same connection check also starts
 * AdTask and DashboardTask, and AdTask's ad unit id comes back through onAdUnitReady. The adView
 * lifecycle calls are wrapped in try blocks because adView stays null when no ad view was created.
 */
package com.cms.xml.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.cms.xml.AppController;
import com.cms.xml.NepaliLocalizer;
import com.cms.xml.R;
import com.cms.xml.data.NewsItem;
import com.cms.xml.network.AdTask;
import com.cms.xml.network.DashboardTask;
import com.cms.xml.sync.ScheduleSync;
import com.cms.xml.utils.AdRequestFactory;
import com.cms.xml.utils.AppLog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class NewsDetailActivity extends BaseActivity implements DashboardTask.DashboardListener, AdTask.AdListener2 {

	AdView adView;
	AdRequest adRequest;
	LinearLayout adContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_detail);


		// The translucent navigation flag exists from API 19 on, so older versions keep the
		// default window.
		if (Build.VERSION.SDK_INT >= 19) {
			Window w = getWindow();
			w.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

		}

		AppController.getInstance().trackScreenView("News Detail");
		setTitleText(getResources().getString(NepaliLocalizer.selectIntByLanguage(R.string.news_title, R.string.news_title_nep)));
		showTitleOnly();

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		adContainer = (LinearLayout)findViewById(R.id.linearlayout_adview_container_news_detail_page);
		// Stays hidden until onAdLoaded reports a filled banner; a failed load leaves it hidden.
		adContainer.setVisibility(View.GONE);
		loadAds();

		// Without extras, no fragment is added to news_container.
		if (getIntent().getExtras() != null) {
			String newsListJson = getIntent().getExtras().getString("newsList");
			// Gson needs a TypeToken to recover the element type of List<NewsItem>, which erasure
			// would otherwise drop.
			Type listType = new TypeToken<List<NewsItem>>() {
			}.getType();
			List<NewsItem> newsList = new Gson().fromJson(newsListJson, listType);
			// Bundle.getInt gives 0 when the key is missing, so the first item is shown by
			// default.
			int newsPosition = getIntent().getExtras().getInt("position");

			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.news_container, NewsDetailFragment.newInstance(newsList, newsPosition))
					.commit();
		}
	}

	private void loadAds() {
		// Offline, nothing is created or started, which leaves adView null for the lifecycle
		// methods below.
		if (ScheduleSync.isNetworkConnected(NewsDetailActivity.this)) {
			try{
				// A failure here is logged and does not stop the two background tasks that follow.
				initAdView();
			}catch (Exception e){
				AppLog.e("NewsDetail","Error While Loading Ad");
				e.printStackTrace();
			}

			new AdTask(NewsDetailActivity.this).execute();

			new DashboardTask(NewsDetailActivity.this, this).execute();
		}
	}

	@Override
	public void onAdUnitReady(String adUnitId) {
		AppLog.i("NewsDetail","onSetInterstitialAdId::" + adUnitId);	
		// Stored in a static field of AdRequestFactory, so the id is shared with later ad requests
		// built there.
		AdRequestFactory.nativeAdUnitId = adUnitId;
	}

	@Override
	public void onAdFinished() {
		AppLog.i("NewsDetail","onStartLoadingAd");
	}

	@Override
	public void showTextAd(String text, String webURL) {
	}

	@Override
	public void showBannerAd(String adImageURL, String linkToOpen) {
	}

	@Override
	public void showHouseAd() {
	}

	public void initAdView() {

		// Initializing view
		adView = new AdView(this);		
		adView.setAdUnitId(getResources().getString(R.string.admob_banner_id));
		// A smart banner sizes itself to the screen width.
		adView.setAdSize(AdSize.SMART_BANNER);
		adContainer.addView(adView);	

		// Loading Ad into view
		adRequest = AdRequestFactory.createAdRequest();
		adView.loadAd(adRequest);	

		adView.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				AppLog.i("NewsDetail","onAdLoaded");
				AppController.getInstance().trackEvent("News Detail", "Banner Ad Load",
						"Loaded Banner Ad");
				// Only a successful load reveals the container.
				adContainer.setVisibility(View.VISIBLE);

			}			

			@Override
			public void onAdFailedToLoad(int errorCode) {
				AppLog.i("NewsDetail","onAdFailedToLoad");
			}

			@Override
			public void onAdLeftApplication() {
				AppController.getInstance().trackEvent("News Detail", "Banner Ad Click",
						"Clicked on Banner Ad");
				super.onAdLeftApplication();
			}			
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// adView is null when loadAds skipped it offline, so the exception is caught and only
			// logged.
			adView.resume();
		} catch (Exception e) {
			AppLog.i("NewsDetail","Error While Resuming adView");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			adView.pause();
		} catch (Exception e) {
			AppLog.i("NewsDetail","Error While Pausing adView");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();		
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		try {
			adView.destroy();
		} catch (Exception e) {
			AppLog.i("NewsDetail","Error destory adView");
		}
	}
}
