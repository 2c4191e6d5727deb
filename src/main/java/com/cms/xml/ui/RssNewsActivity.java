/*
 * Shows one RSS category's news in a two-column grid, loading it page by page from a JSON endpoint
 * through Ion. onCreate reads the category from the intent, builds the views and calls
 * loadNews(true). Later pages come from loadNews(false) when scrolling nears the end, and
 * swipe-to-refresh starts over from the first page. The scroll listener and the network callback
 * share offset, totalCount and loadingMore to decide when another page is due. Each page passes
 * through arrangeNews, which marks every item as full or half width, and then showNews appends it.
 * A banner ad is set up after the first request and follows the activity's resume, pause and
 * destroy.
 */
package com.cms.xml.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cms.xml.AppController;
import com.cms.xml.NepaliLocalizer;
import com.cms.xml.R;
import com.cms.xml.RecyclerItemClickListener;
import com.cms.xml.adapter.NewsAdapter2;
import com.cms.xml.customviews.CustomProgressView;
import com.cms.xml.data.CategoryItem;
import com.cms.xml.data.NewsItem;
import com.cms.xml.data.NewsResponse;
import com.cms.xml.utils.AdRequestFactory;
import com.cms.xml.utils.AppLog;
import com.cms.xml.utils.AppUtils;
import com.cms.xml.utils.NetworkUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

public class RssNewsActivity extends BaseActivity {

    public static String TAG = RssNewsActivity.class.getSimpleName();
    private RecyclerView recyclerView;
    private CustomProgressView progressView, loadMoreProgressView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private List<NewsItem> newsList;
    private NewsAdapter2 adapter;
    private CategoryItem rssCategory;
    private AdRequest adRequest;
    private AdView adView;
    /**
     * Offset sent with the next request. A refresh resets it to 0, and after each successful page
     * it is replaced by the offset the server returns.
     */
    private int offset = 0;
    /**
     * True while a request is in flight, so the scroll listener does not start a second one.
     */
    private boolean loadingMore = false;
    /**
     * Total item count reported by the server, and paging stops once offset reaches it. It starts
     * at 0, so no scroll load can begin before the first successful reply.
     */
    private int totalCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rss_news);

        // On API 19 and above the window may draw past the screen limits, with a translucent
        // navigation bar.
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        }

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setTitleText(getResources().getString(NepaliLocalizer.selectIntByLanguage(
                R.string.news_title, R.string.news_title_nep)));
        showTitleOnly();

        // initiating top toolbar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        if (getIntent() != null) {
            // The category must arrive as a Parcelable extra named rssCategory, because loadNews
            // reads its id for every request.
            rssCategory = getIntent().getExtras().getParcelable("rssCategory");
        }
        // Views are bound before the first load because loadNews and its callback use
        // recyclerView, progressView and the adapter. Ad setup runs afterwards inside a try, so a
        // failure there only prints a stack trace.
        initViews2();
        loadNews(true);
        try {
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews2() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_rss_news);
        progressView = (CustomProgressView) findViewById(R.id.progressbarRss);
        loadMoreProgressView = (CustomProgressView) findViewById(R.id.pb_loading_more);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshRssNews);
        adView = (AdView) findViewById(R.id.adView);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        // Items whose isRead flag is set span both columns, and all others take one column.
        // Positions past the end of newsList also get the full width. arrangeNews sets these flags
        // before the items are added.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (newsList != null && newsList.size() > position) {
                    if(newsList.get(position).isRead()){
                        return 2;
                    }else{
                        return 1;
                    }
                }
                return 2;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        // The list is created once and afterwards only cleared and appended to, so the instance
        // handed to the adapter stays the one in use.
        newsList = new ArrayList<>();
        adapter = new NewsAdapter2(RssNewsActivity.this, newsList, false);
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.green),
                getResources().getColor(R.color.green_pressed),
                getResources().getColor(R.color.brightGreen));

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh without network stops the spinner and shows a toast instead of calling
                // loadNews.
                if (NetworkUtils.isNetworkAvailable(RssNewsActivity.this)) {
                    swipeRefreshLayout.setRefreshing(true);
                    loadNews(true);
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    AppUtils.showToast(RssNewsActivity.this, "Try Again Later! Internet Error!");
                }
            }
        });

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(RssNewsActivity.this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The whole current list is sent to the detail screen as a Gson JSON string,
                // together with the tapped position.
                Bundle bundle = new Bundle();
                String newsListString = new Gson().toJson(newsList);
                bundle.putString("newsList", newsListString);
                bundle.putInt("position", position);
                final Intent newsDetailIntent = new Intent(RssNewsActivity.this, NewsDetailActivity.class);
                newsDetailIntent.putExtras(bundle);
                startActivity(newsDetailIntent);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

                // A page is requested only when no load is in flight, the server reported more
                // items than the current offset, and the last visible position is exactly the last
                // item or four or five from the end. For example, with 20 items that is position
                // 19, 16 or 15.
                if (!loadingMore && offset < totalCount && (lastVisibleItemPosition == newsList.size() - 4 ||
                        lastVisibleItemPosition == newsList.size() - 5 || lastVisibleItemPosition == newsList.size() - 1)) {
                    loadNews(false);
                }
            }
        });
    }

    private void loadNews(final boolean refresh) {
        // A refresh starts from offset 0 and hides the list behind the full-screen progress view
        // until a reply arrives.
        if (refresh) {
            offset = 0;
            recyclerView.setVisibility(View.GONE);
            showProgress();
        }
        if (NetworkUtils.isNetworkAvailable(this)) {
            // The small bottom spinner shows only for follow-up pages, never for the first one.
            if (offset > 0) {
                loadMoreProgressView.setVisibility(View.VISIBLE);
            }
            loadingMore = true;
            JsonObject requestBody = new JsonObject();
            requestBody.addProperty("rss_id", rssCategory.getId());
            requestBody.addProperty("offset", offset);
            // A reply is used only while the offset is still the one it was asked for, so a page
            // that a refresh overtook is dropped.
            final int requestOffset = offset;
            Ion.with(this)
                    .load("http://api.example/feature/api/app/getRssNews")
                    .setHeader("Accept", "application/json")
                    .setJsonObjectBody(requestBody)
                    .as(new TypeToken<NewsResponse>() {
                    }).setCallback(new FutureCallback<NewsResponse>() {
                @Override
                public void onCompleted(Exception e, NewsResponse response) {
                    if (requestOffset != offset) {
                        return;
                    }
                    // Cleared on every used reply, success or failure, so the next scroll can
                    // retry.
                    loadMoreProgressView.setVisibility(View.GONE);
                    loadingMore = false;
                    if (e == null) {
                        AppLog.d("Get Response :: " + response);
                        try {
                            if (TextUtils.equals("success", response.getStatus())) {
                                // The offset the server returns becomes the start of the next
                                // page, and its total caps further paging through the scroll
                                // check.
                                offset = response.getOffset();
                                totalCount = response.getTotal();
                                showNews(response.getNews(), refresh);
                            } else if (TextUtils.equals("error", response.getStatus())) {
                                AppLog.d("News List Error " + response);
                                if (refresh) {
                                    showError();
                                } else {
                                    AppUtils.showToast(getApplicationContext(), "Some problem occured. Please try again later");
                                }
                            } else {
                                AppLog.d("News List Error " + response);
                                if (refresh) {
                                    showError();
                                } else {
                                    AppUtils.showToast(getApplicationContext(), "Some problem occured. Please try again later");
                                }
                            }
                        } catch (Exception ex) {
                            AppLog.d("Exception: " + ex);
                            if (refresh) {
                                showError();
                            } else {
                                AppUtils.showToast(getApplicationContext(), "Some problem occured. Please try again later");
                            }
                        }
                    } else {
                        // A network or parse failure reported by Ion is handled the same way as an
                        // error status.
                        AppLog.d("News List Error with exception " + e + response);
                        if (refresh) {
                            showError();
                        } else {
                            AppUtils.showToast(getApplicationContext(), "Some problem occured. Please try again later");
                        }
                    }
                }
            });
        } else {
            // Without network no request is sent and loadingMore keeps its value. The progress
            // view shows the message for first loads and follow-up pages alike.
            progressView.showMessage("Internet connection is not available.");
        }
    }

    private void showProgress() {
        progressView.setVisibility(View.VISIBLE);
        progressView.hideMessage();
    }

    private void showList() {
        recyclerView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
    }

    /**
     * On a refresh the swipe spinner stops and old items are dropped before the new page is
     * arranged and appended. An empty result shows a message on the progress view; otherwise the
     * list is made visible and the adapter is told to redraw everything.
     */
    protected void showNews(List<NewsItem> items, boolean refresh) {
        if (refresh) {
            swipeRefreshLayout.setRefreshing(false);
            if (newsList != null) {
                newsList.clear();
            }
        }
        arrangeNews(items);
        if (newsList.isEmpty()) {
            progressView.showMessage("Sorry ! there are no news to list out.");
        } else {
            showList();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Hides the list and shows the failure text, and also stops a swipe refresh that started this
     * load.
     */
    private void showError() {
        recyclerView.setVisibility(View.GONE);
        progressView.showMessage("Some problem occured. Please try again later");
        swipeRefreshLayout.setRefreshing(false);
    }

    // every third item and items without an image take the full row;
    // two neighbouring items with images share one row
    public void arrangeNews(List<NewsItem> newsItems) {
        AppLog.i(TAG, "newsList size::" + newsItems.size());
        // flag is set when item i has been paired with item i+1, so the next pass only clears it
        // and leaves its partner's width alone.
        boolean flag = false;
        // Positions are counted within this page only, so the pattern restarts with each loaded
        // page. For six items that all have images: 0 is full, 1 and 2 share a row, 3 is full, and
        // 4 and 5 share a row. If item 2 had no image, items 1 and 2 would each take a full row.
        for (int i = 0; i < newsItems.size(); i++) {
            NewsItem newsItem = newsItems.get(i);

            if (i % 3 == 0) {
                newsItems.get(i).setRead(true);
                continue;
            }

            if (!flag) {
                if (newsItem.getImageUrl() == null) {
                    newsItems.get(i).setRead(true);
                } else if (i + 1 < newsItems.size()) {
                    // A pair forms only if the next item also has an image and does not sit at a
                    // multiple of three, since those positions are always full width.
                    if (newsItems.get(i + 1).getImageUrl() != null && (i + 1) % 3 != 0) {
                        newsItems.get(i).setRead(false);
                        newsItems.get(i + 1).setRead(false);
                        flag = true;
                    } else {
                        newsItems.get(i).setRead(true);
                    }
                } else {
                    newsItems.get(i).setRead(true);
                }
            } else {
                flag = false;
            }
        }
        // The items, now carrying their width flags, are appended to the shared list; showNews
        // clears that list first on a refresh.
        newsList.addAll(newsItems);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the banner with a request built by AdRequestFactory. The view becomes visible only
     * once an ad has loaded, and load and click events are sent to analytics through
     * AppController.
     */
    public void initViews() {
        // Setup ads
        adRequest = AdRequestFactory.createAdRequest();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                AppLog.i(TAG, "onAdLoaded");
                AppController.getInstance().trackEvent("Rss News Activity", "Banner Ad Load", "Loaded Banner Ad");
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorId) {
                AppLog.i(TAG, "onAdFailedToLoad" + errorId);
            }

            @Override
            public void onAdLeftApplication() {
                AppLog.i(TAG, "Banner onAdLeftApp");
                AppController.getInstance().trackEvent("Rss News Activity", "Banner Ad Click", "Clicked on Banner Ad");
            }

        });

        // Copies the top banner unit id from resources into AppController's static field.
        AppController.topBannerAdUnitId = getResources().getString(R.string.admob_top_banner_id);
    }

    /**
     * The banner view is resumed, paused and destroyed along with the activity, and any exception
     * from it is printed and ignored.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            adView.resume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            adView.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            adView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
