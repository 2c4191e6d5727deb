/*
 * Shows one dashboard section, chosen by a label passed in the fragment arguments, as a list
 * fetched with Ion and parsed by Gson. For the best-deals label it requests a product feed, first
 * bookable items and then non-bookable ones if none come back, and shows them through
 * InAppAdapter. For the news label it requests news pages, or reads the local NewsDao store when
 * offline. News paging shares the offset, retried, adapter and feedUrl fields between loadData,
 * loadMore and the news callback. The show-more button opens an app by package name, or its store
 * page.
 */
package com.cms.xml.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cms.xml.R;
import com.cms.xml.adapter.InAppAdapter;
import com.cms.xml.adapter.NewsListAdapter;
import com.cms.xml.customviews.CustomProgressView;
import com.cms.xml.data.NewsDao;
import com.cms.xml.data.NewsItem;
import com.cms.xml.data.NewsResponse;
import com.cms.xml.data.ProductListResponse;
import com.cms.xml.data.ProductResponse;
import com.cms.xml.utils.AppLog;
import com.cms.xml.utils.NetworkUtils;
import com.cms.xml.widget.EndlessScrollListener;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.util.List;

public class DashboardFragment extends Fragment implements View.OnClickListener {

    /**
     * Argument key under which newInstance stores the section label and onCreate reads it back.
     */
    protected static String argInApp = "arg_in_app";
    /**
     * selectedSection is compared with these English labels to pick which feed loadData requests
     * and what a button click does.
     */
    protected static String bestDealsLabel = "Best Deals";
    protected static String newsLabel = "News";
    protected static String popularAppsLabel = "Popular Apps";

    protected static String altLabelBestDeals = "बेस्ट डिल्स";
    protected static String altLabelNews = "समाचार";
    protected static String altLabelPopularApps = "लोकप्रिय एप्स";


    protected CustomProgressView progressView;
    protected Button showMoreButton;

    /**
     * Holds the URL of the last request; the product callback compares it with the bookable query
     * to decide whether to fall back to non-bookable items.
     */
    protected String feedUrl;

    protected List<NewsItem> items;

    public void setItems(List<NewsItem> newsItems) {
        this.items = newsItems;
    }


    protected RecyclerView recyclerView;


    private String selectedSection;
    protected LinearLayoutManager layoutManager;

    /**
     * Kept only for news lists, so loadData can clear it and later pages can be appended; product
     * lists use an adapter that is not stored here.
     */
    private NewsListAdapter adapter;

    /**
     * Next news offset to request: loadData resets it to 10, each loadMore raises it by 10, and a
     * failed page lowers it by 10 before the retry.
     */
    private int offset = 0;
    // Set once a failed news page has been asked for again
    private boolean retried;

    /**
     * The section label reaches the fragment only through the arguments Bundle, which the
     * framework keeps when it recreates the fragment.
     */
    public static DashboardFragment newInstance(String inAppSection) {
        DashboardFragment fragment = new DashboardFragment();
        Bundle arg = new Bundle();
        arg.putString(argInApp, inAppSection);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            selectedSection = getArguments().getString(argInApp);
            AppLog.d("arg from fragment is show time selected :: " + selectedSection);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_dashboard_base, container, false);
        progressView = (CustomProgressView) view.findViewById(R.id.progress_layout);
        showMoreButton = (Button) view.findViewById(R.id.button_show_more);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_in_app);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(view.getContext());
        recyclerView.setLayoutManager(layoutManager);

        showMoreButton.setOnClickListener(this);

        // Reset on every view creation, so the product feed starts from the bookable query even
        // after the fallback has changed it.
        feedUrl = "http://www.shop.example/api/post?page=1&limit=3&is_bookable=1";

        loadData();

        // Only the news section loads more pages; in the product section loadMore does nothing.
        recyclerView.setOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                AppLog.d("LoadMore");
                loadMore();

            }
        });
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Starts a fresh load for the current section: it clears the message and any news adapter, and
     * resets offset to 10 so the news callback treats the next success as the first page.
     */
    void loadData() {
        progressView.hideMessage();
        AppLog.d("Get Data");
        offset = 10;

        if (adapter != null) {
            adapter.clearItems();
        }


        // The product request goes out only when a network is available; otherwise nothing is
        // requested for this section.
        if (selectedSection.equals(bestDealsLabel) && NetworkUtils.isNetworkAvailable(getActivity())) {

            AppLog.d("url of sample market :: " + feedUrl);
            ((Builders.Any.B) Ion.with(this)
                    .load(feedUrl))
                    .as(new TypeToken<ProductListResponse>() {
                    })
                    .setCallback(feedCallback);

        } else if (selectedSection.equals(newsLabel)) {

            // The first news page is requested without a number after offset=; paging with
            // explicit offsets begins in loadMore.
            feedUrl = "http://nls-app.vendor.example/feature/api/app/getNewsNew?offset=";

            if (NetworkUtils.isNetworkAvailable(getActivity())) {


                ((Builders.Any.B) ((Builders.Any.B) Ion.with(this).load(feedUrl))
                        .setHeader("Accept", "application/json"))
                        .as(new TypeToken<NewsResponse>() {
                        })
                        .setCallback(newsCallback);

            } else {
                // Offline: fall back to the locally stored news
                NewsDao newsDao = new NewsDao(getActivity());

                // Stored news is shown only if the store has rows; otherwise the generic error
                // message appears.
                if (!newsDao.isEmpty()) {
                    showNews(newsDao.loadAll());
                } else {
                    showError();
                }

            }

        }

    }

    /**
     * Called by the scroll listener and by the news retry. Example: after the first scroll has
     * left offset at 20, the next call requests offset=20 and leaves 30, and the callback, seeing
     * an offset other than 10, appends that page.
     */
    public void loadMore() {

        if(selectedSection.equals(newsLabel) && NetworkUtils.isNetworkAvailable(getActivity())){

            // The page at the current offset is asked for, then the offset is raised, so the
            // first scroll-triggered page asks for offset 10.
            feedUrl = "http://nls-app.vendor.example/feature/api/app/getNewsNew?offset=" + offset;

            offset = offset + 10;
            AppLog.i("See the current offset", String.valueOf(offset));

            ((Builders.Any.B) ((Builders.Any.B) Ion.with(this).load(feedUrl))
                    .setHeader("Accept", "application/json"))
                    .as(new TypeToken<NewsResponse>()
                    {
                    })
                    .setCallback(newsCallback);

        }

    }


    /**
     * Shared by loadData and loadMore; it chooses between replacing and appending by reading
     * offset after the request has already moved it.
     */
    FutureCallback<NewsResponse> newsCallback = new FutureCallback<NewsResponse>() {
        @Override
        public void onCompleted(Exception e, NewsResponse result) {
            handleResponse(e, result);
        }

        public void handleResponse(Exception e, NewsResponse result) {
            if (e == null) {
                // A successful reply clears the retry flag, so each later failure gets its own
                // single retry.
                retried = false;
                AppLog.d("Get Response :: " + result.getStatus());
                if (TextUtils.equals("success", result.getStatus())) {
                    // offset is exactly 10 only after the first page (from loadData or its retry),
                    // so this replaces the list.
                    // Every later page is appended to the current adapter.
                    if (offset == 10) {
                        showNews(result.getNews());
                    } else {
                        adapter.addItems(result.getNews());
                    }
                } else if (TextUtils.equals("error", result.getStatus())) {
                    AppLog.d("Movie List Error " + result);
                    // For an error status, the status text itself is shown as the message.
                    progressView.showMessage(result.getStatus());
                } else {
                    AppLog.d("Movie List Error " + result);
                    showError();
                }

            } else {
                AppLog.d("Movie List Error with exception " + e + result);
                showError();

                // A failed page is asked for once more, from the same offset; a second failure
                // ends there.
                if (!retried) {
                    retried = true;
                    // Worked case: a page requested at offset=20 leaves offset at 30, a failure
                    // drops it to 20, and loadMore requests 20 again. If the first load fails,
                    // offset goes to 0, loadMore requests 0 and leaves 10, so the retried reply
                    // still replaces the list.
                    offset = offset - 10;
                    loadMore();
                }
            }
        }
    };



    /**
     * Handles the product feed reply; a list is shown only for a success status with a non-empty
     * product list.
     */
    FutureCallback<ProductListResponse> feedCallback = new FutureCallback<ProductListResponse>() {
        @Override
        public void onCompleted(Exception e, ProductListResponse result) {
            handleFeedResponse(e, result);
        }


        public void handleFeedResponse(Exception e, ProductListResponse result) {

            if (e == null) {

                if ((TextUtils.equals("success", result.getStatus())) && result.getProducts() != null && !result.getProducts().isEmpty()) {
                    showFeedItems(result.getProducts());

                } else if(feedUrl.equals("http://www.shop.example/api/post?page=1&limit=3&is_bookable=1")){

                    // No bookable items: retry with non-bookable ones
                    feedUrl = "http://www.shop.example/api/post?page=1&limit=3&is_bookable=0";
                    // loadData clears state and requests again with the new URL. Since feedUrl no
                    // longer equals the bookable query, an empty reply to this second request
                    // falls through to the messages below instead of repeating the fallback.
                    loadData();

                } else if (TextUtils.equals("error", result.getStatus())) {

                    AppLog.d("Sample Market feed List Error " + result);
                    progressView.showMessage(result.getMessage());
                }

                else {
                    AppLog.d("Sample Market feed list Error " + result);
                    progressView.showMessage("Internet connection is not available.");

                }

            } else {
                // A request that ends in an exception shows the no-deals message instead of a
                // list.
                progressView.showMessage("There are no best deals right now. Please try again later.");
            }
        }
    };

    private void showError() {

        progressView.showMessage("Some problem occured. Please try again later");

    }

    /**
     * An empty list shows a message and keeps the progress view; a non-empty list gets a new
     * InAppAdapter and hides the progress view.
     */
    public void showFeedItems(List<ProductResponse.Product> items) {
        if (items.isEmpty()) {
            progressView.showMessage("Sorry ! there are no items to list out");
        } else {
            this.recyclerView.setAdapter(new InAppAdapter(items));
            this.progressView.setVisibility(View.GONE);
        }
    }

    protected void showNews(List<NewsItem> inAppItems) {

        if (inAppItems.isEmpty()) {
            progressView.showMessage("Sorry ! there are no news to list out.");
        } else {

            setItems(inAppItems);
            // A new adapter replaces any earlier one, and the field keeps it so the news callback
            // can append later pages.
            adapter = new NewsListAdapter(getActivity(), inAppItems);
            this.recyclerView.setAdapter(adapter);

            this.progressView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        // The button acts only in the best-deals section; in other sections clicks are ignored.
        if (selectedSection.equals(bestDealsLabel)) {
            openPackage("com.classifiad.android");
        }
    }

    /**
     * Tries three targets in order: the app's launch intent if the package is installed, then a
     * market: URI, then the store web page when no activity handles market:. Other exceptions
     * raised by the store fallbacks are caught and ignored.
     */
    private void openPackage(String packageName) {
        boolean isPackageInstalled = isPackageInstalled(packageName);

        if (isPackageInstalled) {
            try {
                Intent i = getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
                startActivity(i);
            } catch (Exception e) {

                e.printStackTrace();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                } catch (Exception ex) {
                }
            }
        } else {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Presence is tested by asking PackageManager for the package info, which throws
     * NameNotFoundException when no such package is installed; the GET_ACTIVITIES flag only widens
     * what is returned.
     */
    private boolean isPackageInstalled(String packageName) {
        PackageManager pm = getActivity().getPackageManager();
        boolean installed;

        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }

        return installed;
    }
}
