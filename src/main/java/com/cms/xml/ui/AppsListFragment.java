/*
 * Shows one tab of an app list in a RecyclerView, with a banner ad below it. newInstance packs the
 * AppGroups as a JSON string and a tab position into the fragment arguments. onViewCreated parses
 * them back and shows the featured list for position 0 or the popular list for position 1. The ad
 * container starts hidden and becomes visible only after the banner reports a load; that banner is
 * built by loadBannerAd once the AdTask callback onAdFinished arrives. The resume, pause and
 * destroy lifecycle hooks are forwarded to that AdView.
 */
package com.cms.xml.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cms.xml.R;
import com.cms.xml.adapter.MoreAppsAdapter;
import com.cms.xml.config.DateTimeUtils;
import com.cms.xml.data.AppGroups;
import com.cms.xml.network.AdTask;
import com.cms.xml.utils.AdRequestFactory;
import com.cms.xml.utils.AppLog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;

public class AppsListFragment extends Fragment implements AdTask.AdListener2 {

    String className = AppsListFragment.class.getName();
    private static String TAG = "Apps Fragment";
    int position;
    AppGroups appGroups;
    RecyclerView recyclerView;
    private MoreAppsAdapter adapter;
    private AdView adView;
    private AdRequest adRequest;
    LinearLayout adContainer;


    /**
     * The group is stored as Gson JSON under "apps_item", so AppGroups must survive a Gson round
     * trip; the position decides which of its lists the tab shows.
     */
    public static AppsListFragment newInstance(int position, AppGroups appsList) {
        AppsListFragment appsListFragment = new AppsListFragment();
        Bundle appsListArgs = new Bundle();
        appsListArgs.putString("apps_item", new Gson().toJson(appsList));
        appsListArgs.putInt("position", position);
        appsListFragment.setArguments(appsListArgs);
        appsListFragment.setArguments(appsListArgs);
        return appsListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_list, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.schedule_recycler_view);
        adContainer = (LinearLayout) rootView.findViewById(R.id.linearlayout_adview_container_schedule_page);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity()
                .getBaseContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);

        if (getArguments() != null) {
            position = getArguments().getInt("position");
            String newsItemDetail = getArguments().getString("apps_item");

            // The TypeToken gives Gson AppGroups as the target type when it turns the argument
            // string back into an object.
            Type type = new TypeToken<AppGroups>() {
            }.getType();
            appGroups = new Gson().fromJson(newsItemDetail, type);
            AppLog.d("Get the news item  :: " + appGroups.getFeatured().size() + "  ");
            try {
                // Positions other than 0 and 1 match no case and leave adapter as it was, which is
                // null on a fresh fragment, so the RecyclerView gets no items. Both lists are cast
                // to a raw ArrayList; the catch only logs if that cast or the adapter constructor
                // throws.
                switch (position) {
                    case 0:
                        adapter = new MoreAppsAdapter(getActivity(), (ArrayList) appGroups.getFeatured());
                        break;
                    case 1:
                        adapter = new MoreAppsAdapter(getActivity(), (ArrayList) appGroups.getPopular());
                        break;
                }
                recyclerView.setAdapter(adapter);
            } catch (Exception e) {
                AppLog.i(TAG, "Error: adapter error");
            }
        }

        // The container stays hidden until the banner's onAdLoaded makes it visible, so a failed
        // load leaves it hidden.
        adContainer.setVisibility(View.GONE);

    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog.i(className, "On Resume");
        // adView is assigned only in loadBannerAd, so before onAdFinished has run this call throws
        // and the catch logs it instead of crashing; onPause and onDestroy rely on the same guard.
        try {
            adView.resume();
        } catch (Exception e) {
            AppLog.i(TAG, "Error While Resuming adView");
        }

    }

    @Override
    public void onPause() {
        super.onPause();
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
            // Only logs the current weekday in Nepal time, which Calendar.DAY_OF_WEEK gives as 1
            // for Sunday through 7 for Saturday.
            AppLog.i(TAG, "current position::" + DateTimeUtils.nowInNepal().get(Calendar.DAY_OF_WEEK));
        } catch (Exception e) {
            e.printStackTrace();
        }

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
        // The unit id goes into a static field of AdRequestFactory, so every user of that class
        // shares it rather than each fragment keeping its own.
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
     * Builds a smart-banner AdView for AdRequestFactory.bannerAdUnitId, adds it to the hidden
     * container and starts the request. It needs onCreateView to have run first, because
     * adContainer is assigned there.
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
                // success
                AppLog.i(TAG, "onAdLoaded");
                adContainer.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAdFailedToLoad(int i) {
                AppLog.i(TAG, "onAdFailedToLoad");
            }
        });
    }
}
