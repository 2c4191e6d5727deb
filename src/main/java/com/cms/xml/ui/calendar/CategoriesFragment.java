/*
 * Lists RSS categories from a paged web API in a grid, with pull-to-refresh and a tap that opens
 * the category's news screen. loadCategories requests the page at offset. Each reply appends to
 * the categories list the adapter was built on, takes offset and totalCount from the server, and
 * chains the next request until offset reaches totalCount. The scroll listener, the refresh
 * listener and the reply handler share loading and offset. Scrolling near the end asks for a page
 * only when no request is pending, and a refresh resets offset to 0 so that a reply for an older
 * offset is dropped.
 */
package com.cms.xml.ui.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cms.xml.R;
import com.cms.xml.RecyclerItemClickListener;
import com.cms.xml.adapter.CategoryAdapter;
import com.cms.xml.customviews.CustomProgressView;
import com.cms.xml.data.CategoryItem;
import com.cms.xml.data.RssCategoryResponse;
import com.cms.xml.listener.Refreshable;
import com.cms.xml.ui.RssNewsActivity;
import com.cms.xml.utils.AppLog;
import com.cms.xml.utils.AppUtils;
import com.cms.xml.utils.DeviceUtils;
import com.cms.xml.utils.NetworkUtils;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

public class CategoriesFragment extends Fragment {

    private CustomProgressView progressView;
    private RecyclerView recyclerView;
    public static String TAG = CategoriesFragment.class.getSimpleName();
    private List<CategoryItem> categories;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Number of grid columns, computed once per view creation.
     */
    private int columnCount;
    /**
     * True from a request's start until its reply is used; the scroll listener asks for no page
     * while it is set.
     */
    private boolean loading = false;
    /**
     * Offset of the next page to request: 0 before the first reply and after a refresh, then the
     * server's offset from each used reply.
     */
    private int offset = 0;
    /**
     * Item count reported by the server; scroll loads stop once offset reaches it.
     */
    private int totalCount = 0;

    private CategoryAdapter adapter;


    /**
     * Run on each scroll-state change of the list; when null, nothing is run.
     */
    private Refreshable loadMoreListener;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_categories, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_categories);
        progressView = (CustomProgressView) view.findViewById(R.id.progress_layout);

        //add grid view
        float catInDp = 100 * getResources().getDisplayMetrics().density;

        // Columns are how many 100dp cells fit across the screen, capped at 3. A 480 px wide
        // screen at density 2 gives 480 / 200 = 2.4, truncated to 2; 1440 px at density 2 gives
        // 7.2, capped to 3.
        columnCount = (int) (DeviceUtils.getScreenWidth(getContext()) / catInDp);

        if (columnCount > 3)
            columnCount = 3;

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), columnCount);
        recyclerView.setLayoutManager(gridLayoutManager);

        //initial List
        categories = new ArrayList<>();
        // Built on the empty categories list, which the reply handler later fills and the refresh
        // listener clears; each change is followed by notifyDataSetChanged.
        adapter = new CategoryAdapter(getContext(), categories, columnCount);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshNews);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Offset returns to 0 before the list is cleared and the first page is asked for
                // again as a first load, so failures show in the progress view rather than as a
                // toast.
                offset = 0;
                if (categories != null) {
                    categories.clear();
                }

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                loadCategories(true);


            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // The position indexes categories directly, in the order items were appended.
                CategoryItem item = categories.get(position);
                AppLog.i(TAG, "selected RSS::" + item.getName());
                Intent detailIntent = new Intent(getActivity(), RssNewsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("rssCategory", item);
                detailIntent.putExtras(bundle);
                // The category is sent as a Parcelable under "rssCategory". The screen opens only
                // when the network is available; otherwise a toast is shown.
                boolean b = NetworkUtils.isNetworkAvailable(getActivity());

                if (b) {
                    startActivity(detailIntent);
                } else {
                    AppUtils.showToast(getContext(), "Try again later! Internet Error!");
                }


            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                AppLog.i(TAG, "onScrolled recyclerView::");


                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                // Position of the last visible item.
                int pastVisibleItems = layoutManager.findLastVisibleItemPosition();

                if (!loading) {

                    AppLog.i(TAG, "!isLoading");


                    AppLog.i(TAG, "offset::" + offset);
                    if (offset < totalCount) {
                        // A page is requested when one of the last three items is visible: with 20
                        // items, a last visible position of 17, 18 or 19 triggers
                        // loadCategories(false).
                        if (pastVisibleItems == categories.size() - 1
                                || pastVisibleItems == categories.size() - 2
                                || pastVisibleItems == categories.size() - 3) {
                            AppLog.i(TAG, "offset::" + offset);
                            loadCategories(false);
                        }
                    }


                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                super.onScrollStateChanged(recyclerView, newState);
                // Runs the listener on every scroll-state change, whether or not a page is
                // loading.
                if (loadMoreListener != null) {
                    loadMoreListener.onRefresh();
                }



            }
        });


        // First load for this view; its failures show in the progress view.
        loadCategories(true);


    }

    /**
     * Sets the listener run on scroll-state changes; null runs none.
     */
    public void setLoadMoreListener(Refreshable loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }


    /**
     * When offline, nothing is requested, the refresh spinner stops, a first load or refresh says
     * so, and loading is left unchanged.
     */
    private void loadCategories(boolean isInitialLoad) {
        boolean networkAvailable = NetworkUtils.isNetworkAvailable(getContext());
        if (networkAvailable) {
            progressView.hideMessage();

            // Set before the request goes out, so the scroll listener does not start a second one
            // meanwhile.
            loading = true;
            // A reply is used only while the offset is still the one it was asked for, so a page
            // that a refresh overtook is dropped.
            final int requestOffset = offset;

            // The page at the current offset is requested as JSON and parsed by Gson into
            // RssCategoryResponse. The callback receives either an exception or the parsed
            // response.
            Ion.with(getContext())
                    .load("http://nls-app.example/feature/api/app/getActiveRss?offset=" + offset)
                    .setHeader("Accept", "application/json")
                    .as(new TypeToken<RssCategoryResponse>() {
                    })
                    .setCallback(new FutureCallback<RssCategoryResponse>() {


                        @Override
                        public void onCompleted(Exception e, RssCategoryResponse response) {
                            handleResponse(e, response);
                        }

                        public void handleResponse(Exception ex, RssCategoryResponse response) {
                            if (requestOffset != offset) {
                                return;
                            }
                            // Cleared on every used reply, errors included, so a failed page does not
                            // block later loads; cleared first, so the next page's load keeps it set.
                            loading = false;
                            refreshLayout.setRefreshing(false);
                            // There are four outcomes: an exception, "success" with items,
                            // "success" with no items, and any other status. All but the second
                            // end in a message, shown in the progress view when isInitialLoad is
                            // true and as a toast otherwise.
                            if (ex == null) {
                                if (TextUtils.equals("success", response.getStatus())) {
                                    AppLog.i(TAG, "rssCategoryList size:" + categories.size());
                                    if (!response.getCategories().isEmpty()) {

                                        addCategories(response.getCategories());

                                        System.out.println("setting datss");
                                        // Both values come from the reply, not from local
                                        // counting. Example: a first page of 20 with reply offset
                                        // 20 and totalCount 45 leads to a request at 20, then one
                                        // at whatever offset that reply returns, until it is no
                                        // longer below 45.
                                        totalCount = response.getTotalCount();
                                        offset = response.getOffset();
                                        // On each page with items, the list is shown and the
                                        // progress view hidden.
                                        recyclerView.setVisibility(View.VISIBLE);
                                        progressView.setVisibility(View.GONE);
                                        adapter.notifyDataSetChanged();
                                        // Chains page requests until offset reaches totalCount, so
                                        // every page loads without scrolling. The inner call sets
                                        // loading to true until that request completes.
                                        if (totalCount > offset) {
                                            loadCategories(false);

                                        }


                                    } else {
                                        System.out.println("not setting datss");
                                        // isInitialLoad is the argument of the call that sent this
                                        // request. Chained and scroll loads pass false, so their
                                        // empty or failed replies show a toast.
                                        if (isInitialLoad) {
                                            progressView.showMessage("No news categories.");

                                        } else {
                                            AppUtils.showToast(getContext(), "Some problem occured. Please try again later");

                                        }

                                    }
                                } else if (TextUtils.equals("error", response.getStatus())) {
                                    // An "error" status and an unknown status are handled the same
                                    // way.
                                    AppLog.d("News List Error " + response.toString());
                                    if (isInitialLoad) {
                                        showError();
                                    } else {
                                        AppUtils.showToast(getContext(), "Some problem occured. Please try again later");
                                    }
                                } else {
                                    AppLog.d("News List Error " + response.toString());
                                    if (isInitialLoad) {
                                        showError();
                                    } else {
                                        AppUtils.showToast(getContext(), "Some problem occured. Please try again later");
                                    }
                                }

                            } else {
                                if (isInitialLoad) {
                                    showError();
                                } else {
                                    AppUtils.showToast(getContext(), "Some problem occured. Please try again later");
                                }
                            }


                        }

                    });

        } else {
            refreshLayout.setRefreshing(false);
            if (isInitialLoad) {
                progressView.showMessage("Internet connection is not available.");
            }
        }


    }

    /**
     * Appends in reply order and keeps duplicates; the caller notifies the adapter.
     */
    private void addCategories(List<CategoryItem> categoryItems) {
        for (CategoryItem item : categoryItems) {
            categories.add(item);
        }
    }

    /**
     * Shows the generic failure text in the progress view; called only for first loads.
     */
    private void showError() {
        progressView.showMessage("Some problem occured. Please try again later");

    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog.i(TAG, "onResume");
    }
}
