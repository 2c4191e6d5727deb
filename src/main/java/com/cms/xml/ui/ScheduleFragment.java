/*
 * Shows one group's schedule as a vertical list of day rows from Splashscreen.groupEntries,
 * scrolled to today's weekday in Nepal time, and hosts a banner ad. A single BroadcastReceiver
 * redraws the list on each minute tick, clock change or NLS_USER_PREFERENCE_CHANGED broadcast. The
 * banner is created only when AdTask reports through onAdFinished; until then adView is null, so
 * its lifecycle calls sit in try blocks.
 */
package com.cms.xml.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cms.xml.R;
import com.cms.xml.adapter.ScheduleAdapter;
import com.cms.xml.config.DateTimeUtils;
import com.cms.xml.network.AdTask;
import com.cms.xml.utils.AdRequestFactory;
import com.cms.xml.utils.AppLog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;

public class ScheduleFragment extends Fragment
implements AdTask.AdListener2 {

	private static String TAG = "Main Fragment";

	private AdView adView;

	private AdRequest adRequest;

	private ScheduleAdapter scheduleAdapter;

	/**
	 * One-based group number read from the arguments; onViewCreated uses groupId - 1 as the array
	 * index.
	 */
	public int groupId = -1;

	private RecyclerView scheduleList;

	private LinearLayout adContainer;

	String className = ScheduleFragment.class.getName();

	public static ScheduleFragment newInstance(int groupId) {
		ScheduleFragment fragment = new ScheduleFragment();
		Bundle args = new Bundle();
		args.putInt("GroupId", groupId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments must be non-null here, as it is when the fragment comes from newInstance.
		groupId = getArguments().getInt("GroupId");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_main_list, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Show the schedule list with the help of RecyclerView
		scheduleList = (RecyclerView) view
				.findViewById(R.id.schedule_recycler_view);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
				getActivity().getBaseContext());
		scheduleList.setLayoutManager(linearLayoutManager);
		scheduleList.setHasFixedSize(true);
		try {
			// An out-of-range groupId makes the array access throw; the outer catch logs it and
			// the list stays without an adapter.
			scheduleAdapter = new ScheduleAdapter(getActivity(),
					R.layout.list_schedule_row,
					Splashscreen.groupEntries[groupId - 1].dayLabels,
					groupId);
			scheduleList.setAdapter(scheduleAdapter);

			try {
				AppLog.i(TAG,
						"current position::"
								+ DateTimeUtils.nowInNepal().get(
										Calendar.DAY_OF_WEEK));
				// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the list scrolls to row
				// 0 through 6; a Wednesday gives 4 - 1 = 3.
				scheduleList.scrollToPosition(DateTimeUtils.nowInNepal()
						.get(Calendar.DAY_OF_WEEK) - 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			AppLog.i(TAG, "Error: adapter error");
		}

		// Initialize the Ad Container
		adContainer = (LinearLayout) view
				.findViewById(R.id.linearlayout_adview_container_schedule_page);
		// The container stays hidden until a banner actually loads.
		adContainer.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		AppLog.i(className, "On Resume");

		try {
			// adView is null until loadBannerAd runs, so an exception here is expected early on
			// and only logged.
			adView.resume();
		} catch (Exception e) {
			AppLog.i(TAG, "Error While Resuming adView");
		}

		try {
			scheduleAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
			AppLog.i(className,
					"Error in scheduleArrayAdapter.notifyDataSetChanged");
		}

		registerTimeReceivers();
	}

	/**
	 * Registers the same receiver under three separate filters; the single unregisterReceiver call
	 * in onPause removes all of them.
	 */
	public void registerTimeReceivers() {
		getActivity().registerReceiver(timeReceiver,
				new IntentFilter(Intent.ACTION_TIME_TICK));
		getActivity().registerReceiver(timeReceiver,
				new IntentFilter(Intent.ACTION_TIME_CHANGED));
		getActivity().registerReceiver(timeReceiver,
				new IntentFilter("NLS_USER_PREFERENCE_CHANGED"));
	}

	/** BroadcastReceiver to get notify time changes on Activity when it's running. */
	private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Redraws the rows so that time-dependent content follows the clock.
				scheduleAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				AppLog.i(TAG, "scheduleArrayAdapter error in onReceive");
			}
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(timeReceiver);

		try {
			adView.pause();
		} catch (Exception e) {
			AppLog.i(TAG, "Error While Pausing adView");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		try {
			AppLog.i(TAG,
					"current position::"
							+ DateTimeUtils.nowInNepal()
									.get(Calendar.DAY_OF_WEEK));
		} catch (Exception e) {
			e.printStackTrace();
		}

		registerTimeReceivers();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			adView.destroy();
		} catch (Exception e) {
			AppLog.i(TAG, "Error destory adView");
		}
	}

	@Override
	public void onAdUnitReady(String adId) {
		AppLog.i(TAG, "onSetInterstitialAdId::" + adId);
		// Stores the unit id in a static field of AdRequestFactory; this fragment's own banner
		// uses bannerAdUnitId instead.
		AdRequestFactory.nativeAdUnitId = adId;
	}

	@Override
	public void onAdFinished() {
		AppLog.i(TAG, "onStartLoadingAd");
		try {
			loadBannerAd();
		} catch (Exception e) {
			AppLog.e(TAG, "Error While Loading Ad");
			e.printStackTrace();
		}
	}

	/**
	 * Requires the view to exist, since the ad is added to adContainer. The container becomes
	 * visible only in onAdLoaded, so a failed load leaves it hidden.
	 */
	public void loadBannerAd() {
		adView = new AdView(getActivity());
		adView.setAdUnitId(AdRequestFactory.bannerAdUnitId);
		adView.setAdSize(AdSize.SMART_BANNER);
		adContainer.addView(adView);
		adRequest = AdRequestFactory.createAdRequest();
		adView.loadAd(adRequest);

		adView.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				AppLog.i(TAG, "onAdLoaded");
				adContainer.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdFailedToLoad(int error) {
				AppLog.i(TAG, "onAdFailedToLoad");
			}
		});
	}

}
