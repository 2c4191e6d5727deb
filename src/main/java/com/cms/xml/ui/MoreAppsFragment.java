/*
 * Fetches a JSON list of apps with Ion once the fragment's view exists and shows them as Featured
 * and Popular tabs over a ViewPager. onCreateView binds the tab strip, pager and progress view.
 * onViewCreated then calls fetchApps, whose asynchronous result goes to dataCallback. The callback
 * builds the pager adapter, refreshes its data, or puts a message into the progress view. Because
 * the callback touches the views bound in onCreateView, the request must start only after they are
 * bound, which is why it starts from onViewCreated.
 */
package com.cms.xml.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cms.xml.R;
import com.cms.xml.adapter.SectionPagerAdapter;
import com.cms.xml.customviews.CustomProgressView;
import com.cms.xml.data.AppsResponse;
import com.cms.xml.utils.AppLog;
import com.cms.xml.utils.NetworkUtils;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MoreAppsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MoreAppsFragment extends Fragment {

    /**
     * The callback compares this with 10 to choose between building a new pager adapter and
     * passing new data to the existing one.
     */
    private int initialLoadCode = 10;
    private SectionPagerAdapter appsAdapter;
    TabLayout tabLayout;
    ViewPager viewPager;
    CustomProgressView progressView;

    public static MoreAppsFragment newInstance() {
        return new MoreAppsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_apps, container, false);

        tabLayout = (TabLayout) view.findViewById(R.id.tabs_more_apps);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager_more_apps);
        progressView = (CustomProgressView) view.findViewById(R.id.progress_layout);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fetchApps();
    }

    private void fetchApps(){
        // Clears any earlier "no items" or error message before a new request starts.
        progressView.hideMessage();
        if (NetworkUtils.isNetworkAvailable(getActivity())){
            AppLog.d("Get Data");
            // Ion parses the JSON body into AppsResponse through the anonymous TypeToken and hands
            // the error or the parsed result to dataCallback.
            Ion.with(this)
                    .load("http://api.example/feature/api/app/getActiveApps")
                    .setHeader("Accept", "application/json")
                    .as(new TypeToken<AppsResponse>(){})
                    .setCallback(dataCallback);
        } else {
            // Offline, only a toast appears and no request is made, so the progress view keeps
            // whatever state it had.
            Toast.makeText(getActivity(), "No internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Kept in a field so that fetchApps can pass the same callback instance to Ion for every
     * request.
     */
    FutureCallback<AppsResponse> dataCallback = new FutureCallback<AppsResponse>() {
        @Override
        public void onCompleted(Exception e, AppsResponse result) {
            handleResponse(e, result);
        }

        public void handleResponse(Exception e, AppsResponse result){
            if (e == null){
                // Only a "success" status builds the tabs; the branch below shows the error
                // message for any other status except "error", which is logged nowhere and changes
                // nothing on screen.
                if (TextUtils.equals("success", result.getStatus())){
                    AppLog.d("Here are the data for more apps :: " + result.getApps().getFeatured().size());
                    tabLayout.setVisibility(View.VISIBLE);
                    // The tab strip is already visible when this runs; with both lists empty, the
                    // message shows in the progress view instead of any pages.
                    if (result.getApps().getFeatured().size() == 0 && result.getApps().getPopular().size() == 0){
                        progressView.showMessage("Sorry ! there are no items to list out");
                    } else {
                        if (initialLoadCode == 10){
                            // Pages are managed by this fragment's child manager, so they go with it.
                            appsAdapter = new SectionPagerAdapter(getChildFragmentManager(), getActivity(), result.getApps());
                            // The tabs are created from the adapter's pages by setupWithViewPager,
                            // so the custom tab views below must be set after this pair of calls.
                            viewPager.setAdapter(appsAdapter);
                            tabLayout.setupWithViewPager(viewPager);
                            // The first colour is for unselected tab text (black) and the second
                            // for the selected tab (white).
                            tabLayout.setTabTextColors(getResources().getColor(R.color.black), getResources().getColor(R.color.White));
                            // Hides the progress view only once real pages exist, so the empty and
                            // error messages stay on screen in their own branches.
                            progressView.setVisibility(View.GONE);
                            // Custom titles go on tabs 0 and 1 only when both lists have items;
                            // with one list empty, for example 3 featured and 0 popular, the tab
                            // strip is hidden and the pager shows the single page.
                            if (result.getApps().getFeatured().size() > 0 && result.getApps().getPopular().size() > 0) {
                                tabLayout.getTabAt(0).setCustomView(appsAdapter.createTabView("Featured"));
                                tabLayout.getTabAt(1).setCustomView(appsAdapter.createTabView("Popular"));
                                viewPager.setCurrentItem(0);
                            } else if (result.getApps().getFeatured().size() < 1 || result.getApps().getPopular().size() < 1) {
                                tabLayout.setVisibility(View.GONE);
                            }
                        } else {
                            appsAdapter.setPageData(result.getApps());
                        }
                    }
                } else if (!TextUtils.equals("error", result.getStatus())) {
                    AppLog.d(" News feed list Error " + result);
                    showError();
                }
            } else {
                AppLog.d("News feed list " + e);
                showError();

            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Shows the error inside the progress view, the same place the empty-list message uses.
     */
    private void showError(){
        progressView.showMessage("Some problem occured. Please try again later");

    }
}
