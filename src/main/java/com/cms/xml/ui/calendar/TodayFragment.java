/*
 * Shows a paged news feed in a two-column grid, fetching pages from a web endpoint and falling
 * back to a local NewsDao cache when offline. onViewCreated seeds newsList with one pinned header
 * item, wires span sizing, swipe refresh, item clicks and scroll paging, then calls loadNews for
 * the first page. loadNews and its callback share the offset and isLoading fields: each used reply
 * sets the next offset from the server and clears isLoading. showNews passes each page through
 * addNews, which sets every item's read flag to pick full or half width before appending it to
 * newsList.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.xml.AppController;
import com.cms.xml.R;
import com.cms.xml.adapter.NewsAdapter2;
import com.cms.xml.customviews.CustomProgressView;
import com.cms.xml.RecyclerItemClickListener;
import com.cms.xml.data.NewsDao;
import com.cms.xml.data.NewsItem;
import com.cms.xml.data.NewsResponse;
import com.cms.xml.listener.Refreshable;
import com.cms.xml.ui.NewsDetailActivity;
import com.cms.xml.utils.AppLog;
import com.cms.xml.utils.AppUtils;
import com.cms.xml.utils.NetworkUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

public class TodayFragment extends Fragment {

    private static String TAG = TodayFragment.class.getSimpleName();
    private RecyclerView recyclerView;
    /**
     * Backing list shared with the adapter; index 0 holds the header placeholder and addNews
     * appends to it, so the adapter must be notified after each change.
     */
    private List<NewsItem> newsList;
    private NewsAdapter2 adapter;
    private NewsDao newsDatabase;
    private CustomProgressView progressBar;
    private CustomProgressView loadMoreProgress;
    private TextView dayText, timeText,monthYearText;

    private LinearLayout todayLayout;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Offset of the next page to request; set from each successful reply and reset to 0 by swipe
     * refresh.
     */
    private int offset = 0;
    /**
     * True while a network page request is in flight; it keeps the scroll listener from starting a
     * second one.
     */
    private boolean isLoading = false;
    private int totalNews = 0;
    private Refreshable listener;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_today, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        dayText = view.findViewById(R.id.tv_today_day);
        monthYearText = view.findViewById(R.id.tv_today_month_year);
        timeText = view.findViewById(R.id.tv_today_day_time);
        todayLayout = view.findViewById(R.id.ll_today);
        loadMoreProgress = view.findViewById(R.id.pb_loading_more);

        recyclerView = view.findViewById(R.id.recycler_view_news);
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            // The read flag decides width: read items fill both columns and unread ones take one,
            // so addNews marks items unread only in pairs. Positions past the end of newsList span
            // the full width.
            @Override
            public int getSpanSize(int position) {

//                for sectioning grid layout
                if (newsList != null && newsList.size() > position) {
                    if (newsList.get(position).isRead())
                        return 2;
                    else
                        return 1;
                } else {
                    return 2;
                }
            }
        });

        recyclerView.setLayoutManager(mLayoutManager);
        newsList = new ArrayList<>();
        // Header placeholder: pinned keeps it out of the list passed to the detail screen, and
        // read makes it span both columns.
        NewsItem newsItem = new NewsItem();
        newsItem.setPinned(true);
        newsItem.setRead(true);
        newsList.add(newsItem);
        AppLog.i(TAG, "newsArrayList size::" + newsList.size());
        adapter = new NewsAdapter2(getActivity(), newsList, false);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        recyclerView.setVisibility(View.VISIBLE);
        progressBar = view.findViewById(R.id.progressbarNewsList);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshGridView);

        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.green),
                getResources().getColor(R.color.green_pressed),
                getResources().getColor(R.color.brightGreen));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Offline, the spinner is just stopped and the current list is kept.
                if (NetworkUtils.isNetworkAvailable(getActivity())) {


                    swipeRefreshLayout.setRefreshing(true);
                    // The list goes back to just the header before page 0 is fetched again;
                    // shouldReinitializeOffset resets offset and lets showNews stop the spinner
                    // once items arrive.
                    if (newsList != null)
                        newsList.clear();
                    NewsItem newsItem = new NewsItem();
                    newsItem.setPinned(true);
                    newsItem.setRead(true);
                    newsList.add(newsItem);
                    adapter.notifyDataSetChanged();
                    // isRefresh is false here, so no full-screen progress is shown, the cache is
                    // left alone and failures show a toast.
                    loadNews(false, true);
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Position 0 is the header and opens nothing.
                if (position > 0) {
                    Bundle mBundle = new Bundle();
                    // Only unpinned items are passed on, serialized with Gson under the "newsList"
                    // key.
                    List<NewsItem> unpinnedNews = new ArrayList<>();
                    for (NewsItem newsItem : newsList) {
                        if (!newsItem.isPinned()) {
                            unpinnedNews.add(newsItem);
                        }
                    }
                    AppLog.i(TAG, "newsArrayList size::" + newsList.size());
                    String news = new Gson().toJson(unpinnedNews);
                    mBundle.putString("newsList", news);
                    // unpinnedNews drops header items, so adapter position 1 maps to index 0 of the list
                    // passed on. This holds only while the single header sits at index 0.
                    mBundle.putInt("position", position - 1);

                    // The title is read at the adapter position, which counts the header, unlike
                    // the index passed on.
                    String title = newsList.get(position).getTitle();
                    Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
                    AppController.getInstance().trackEvent("Home Screen", title, "Read News Article");
                    intent.putExtras(mBundle);
                    getActivity().startActivity(intent);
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
                // Despite its name this holds the index of the last visible item.
                int visibleItemCount = layoutManager.findLastVisibleItemPosition();

                if (!isLoading) {
                    AppLog.i(TAG, "!isLoading");
                    // Paging starts only when that index is exactly five or six from the end; with
                    // 21 entries (header plus 20 news) that is index 15 or 16.
                    if (visibleItemCount == newsList.size() - 6 || visibleItemCount == newsList.size() - 5) {
                        AppLog.i(TAG, "offset::" + offset);
                        loadNews(false, false);
                    }
                }


                // The listener, if set, is told on every scroll callback, whether or not a page
                // was requested.
                if (listener != null)
                    listener.onRefresh();

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);


            }
        });

        // First load: isRefresh true shows the full-screen progress and, on success, replaces the
        // cached news.
        loadNews(true, false);

        super.onViewCreated(view, savedInstanceState);
    }


    public void setListener(Refreshable listener) {
        this.listener = listener;
    }

    /**
     * isRefresh marks the first load: it shows full-screen progress, turns failures into the
     * full-screen message and rewrites the cache. shouldReinitializeOffset marks a swipe refresh:
     * it restarts at offset 0 and lets showNews stop the swipe spinner. Both false means fetching
     * the next page.
     */
    private void loadNews(final boolean isRefresh, final boolean shouldReinitializeOffset) {

        if (isRefresh) {
            showProgress();
        }
        if (shouldReinitializeOffset) {
            offset = 0;
        }
        // A reply is used only while the offset is still the one it was asked for, so a page
        // that a refresh overtook is dropped.
        final int requestOffset = offset;

        if (NetworkUtils.isNetworkAvailable(getActivity())) { //connected to network


            // A non-zero offset means a later page, so only the footer spinner is shown.
            if (offset > 0)
                loadMoreProgress.setVisibility(View.VISIBLE);
            // Cleared at the end of handleResponse for every used reply, including error statuses
            // and exceptions.
            isLoading = true;


            // The page is chosen by the current offset as a query parameter.
            final String url = "http://api.example/feature/api/app/getNewsNew?offset=" + offset;
            Ion.with(getActivity())
                    .load(url).setHeader("Accept", "application/json").as(new TypeToken<NewsResponse>() {
                    }).setCallback(new FutureCallback<NewsResponse>() {
                @Override
                public void onCompleted(Exception e, NewsResponse response) {
                    handleResponse(e, response);
                }

                public void handleResponse(Exception e, NewsResponse response) {
                    if (requestOffset != offset) {
                        return;
                    }
                    // Hidden before the status checks so the footer spinner also goes away on
                    // failures.
                    loadMoreProgress.setVisibility(View.GONE);
                    if (e == null) {
                        AppLog.d("Get Response :: " + response);
                        try {

                            if (TextUtils.equals("success", response.getStatus())) {
                                // The next offset comes from the server reply rather than being
                                // counted from the items received.
                                offset = response.getOffset();
                                totalNews = response.getTotal();
                                AppLog.i(TAG, "offset=" + offset);
                                AppLog.i(TAG, "totalNews=" + totalNews);

                                showNews(response.getNews(), isRefresh, shouldReinitializeOffset);

                                // Only the first load replaces the cache, deleting the old rows
                                // and then saving each item of this page, so the cache holds that
                                // first page.
                                if (isRefresh) {
                                    NewsDao database = new NewsDao(getActivity());
                                    if (!database.isEmpty())
                                        database.deleteAll();
                                    for (NewsItem post : response.getNews()) {
                                        NewsDao newsDatabase = new NewsDao(getActivity());
                                        newsDatabase.saveNews(post);
                                    }

                                }
                            } else if (TextUtils.equals("error", response.getStatus())) {
                                AppLog.d("News List Error " + response);
                                if (isRefresh)
                                    showError();
                                else {
                                    swipeRefreshLayout.setRefreshing(false);
                                    AppUtils.showToast(getActivity(), "Some problem occured. Please try again later");
                                }
                            } else {
                                AppLog.d("News List Error " + response);
                                if (isRefresh)
                                    showError();
                                else {
                                    swipeRefreshLayout.setRefreshing(false);
                                    AppUtils.showToast(getActivity(), "Some problem occured. Please try again later");
                                }
                            }
                        } catch (Exception e1) {
                            AppLog.d("Exception: " + e1);
                            if (isRefresh)
                                showError();
                            else {
                                swipeRefreshLayout.setRefreshing(false);
                                AppUtils.showToast(getActivity(), "Some problem occured. Please try again later");
                            }
                        }
                    } else {
                        // Request failures on the first load replace the grid with the message; on
                        // later loads they only show a toast.
                        if (isRefresh) {
                            AppLog.d("News List Error with exception " + e + response);
                            showError();
                        } else {
                            swipeRefreshLayout.setRefreshing(false);
                            AppUtils.showToast(getActivity(), "Some problem occured. Please try again later");
                        }
                    }

                    isLoading = false;


                }


            });


        } else {
            // Offline, no request is made and isLoading is left as it was; cached items are shown
            // only while newsList holds just the header, so repeated offline loads do not append
            // the cache again.
            newsDatabase = new NewsDao(getActivity());
            if (!newsDatabase.isEmpty()) {
                showList();
                ArrayList<NewsItem> newsItems = newsDatabase.loadAll();
                if (newsList.size() == 1)
                    showNews(newsItems, isRefresh, shouldReinitializeOffset);
            } else {
                // With no cached news the progress view shows the offline message instead of a
                // list.
                progressBar.showMessage("Internet connection is not available.");
            }
        }
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.hideMessage();
    }

    private void showList() {
        recyclerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }


    /**
     * Stops the swipe spinner only for a swipe refresh, then appends the page and refreshes the
     * adapter.
     */
    protected void showNews(List<NewsItem> response, boolean isRefresh, boolean shouldReinitializeOffset) {
        if (shouldReinitializeOffset)
            swipeRefreshLayout.setRefreshing(false);

        addNews(response);

        if (newsList.isEmpty()) {
            progressBar.showMessage("Sorry ! there are no news to list out.");
        } else {
            showList();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Hides the grid entirely; reached only when the first load fails.
     */
    private void showError() {
        recyclerView.setVisibility(View.GONE);
        progressBar.showMessage("Some problem occured. Please try again later");
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Walks the page once, pairing items: an item with an image followed by another with an image
     * are both marked unread so they share a row, and the second is then skipped. Any other item
     * is marked read and fills its row. For images [yes, yes, yes, no]: items 0 and 1 pair, item 2
     * is read because item 3 has none, and item 3 is read. Flags are set on the passed items,
     * which are then appended to newsList.
     */
    public void addNews(List<NewsItem> news) {
        boolean shouldShowNormalPosting = false;
        int i = 0;
        while (i < news.size()) {
            NewsItem newsItem = news.get(i);

            if (!shouldShowNormalPosting) {

                if (newsItem.getImageUrl() == null) {
                    news.get(i).setRead(true);
                } else {
                    if (i + 1 < news.size()) {
                        if (news.get(i + 1).getImageUrl() != null) {
                            shouldShowNormalPosting = true;
                            news.get(i).setRead(false);
                            news.get(i + 1).setRead(false);
                        } else {
                            news.get(i).setRead(true);
                        }
                    } else {
                        news.get(i).setRead(true);
                    }
                }
            } else {
                shouldShowNormalPosting = false;
            }

            AppLog.i("TodayFragment", "news id::" + newsItem.getId());


            i++;
        }
        newsList.addAll(news);

    }

}
