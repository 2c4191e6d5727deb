/*
 * Exercises the news lists: the Today tab, the News dashboard, the Categories tab with its
 * per-category RSS screen, and the news detail with its share actions. Paging is driven by laying
 * a list out at a fixed size with layOut, then scrolling it in 60-pixel steps until the item count
 * or the request count changes. StandIn.hits counts requests to one endpoint, so tests can check
 * how many pages were fetched. tap and layOut are also used by other tests. pull starts a refresh
 * the way a swipe would, by turning the spinner on and calling the layout's own listener.
 */
package com.cms.xml.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cms.xml.R;
import com.cms.xml.data.NewsItem;
import com.cms.xml.testing.StandIn;
import com.cms.xml.ui.calendar.CategoriesFragment;
import com.cms.xml.ui.calendar.TodayFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    private MainActivityV2 main;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        main = AppStartTest.mainScreen(AppStartTest.launch());
    }

    /**
     * Returns the view from the first attached fragment of the given class and fails the test when
     * none is attached; the unchecked type parameter lets callers assign the result to any view
     * type.
     */
    private <T extends View> T find(Class<?> fragment, int id) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (fragment.isInstance(f)) {
                return f.getView().findViewById(id);
            }
        }
        throw new AssertionError("no " + fragment);
    }

    /** Lays the list out 480 pixels wide and the given height, as a screen would. */
    static void layOut(RecyclerView list, int height) {
        // EXACTLY specs fix both sizes, so the list lays out the same rows on every run.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, height);
    }

    /** A finger tap on the row at the position, as the row's touch listener sees it. */
    static void tap(RecyclerView list, int position) {
        // Scrolling first and then laying out puts the row on screen; without a layout,
        // findViewByPosition would find no view.
        list.scrollToPosition(position);
        layOut(list, 800);
        View row = list.getLayoutManager().findViewByPosition(position);
        // Aims at the row's centre, in the list's own coordinates.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 40 ms apart, both carrying the same down time, read
        // as one tap.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void todayListsThePagesOfNewsAndKeepsThemForOffline() throws Exception {
        final RecyclerView news = find(TodayFragment.class, R.id.recycler_view_news);
        // The first load gives 11 items; scrolling 60 pixels at a time for at most 60 steps
        // continues until the count changes, and the next page brings it to 21.
        StandIn.waitFor(() -> news.getAdapter().getItemCount() == 11);
        layOut(news, 300);
        for (int i = 0; i < 60 && news.getAdapter().getItemCount() == 11; i++) {
            news.scrollBy(0, 60);
            StandIn.settle(0);
        }
        StandIn.waitFor(() -> news.getAdapter().getItemCount() == 21);

        StandIn.offline();
        // The offline relaunch shows 11 items, so only the first page was stored, not all 21 that
        // were loaded.
        main = AppStartTest.mainScreen(AppStartTest.launch());
        RecyclerView stored = find(TodayFragment.class, R.id.recycler_view_news);
        assertEquals(11, stored.getAdapter().getItemCount());
    }

    /**
     * The listener is a private field, so it is fetched by reflection and called directly;
     * setRefreshing(true) first gives the spinner the state a swipe would leave.
     */
    private static void pull(SwipeRefreshLayout refresh) {
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
    }

    @Test
    public void aRefreshDropsThePageItOvertook() throws Exception {
        final RecyclerView news = find(TodayFragment.class, R.id.recycler_view_news);
        StandIn.waitFor(() -> news.getAdapter().getItemCount() == 11);
        layOut(news, 300);
        // Request counts rather than item counts end the scroll, and sleep rather than settle is
        // used, so the loop stops once the next page has been requested but before its response is
        // shown.
        final int pages = StandIn.hits("api.example/feature/api/app/getNewsNew");
        for (int i = 0; i < 60 && StandIn.hits("api.example/feature/api/app/getNewsNew") == pages; i++) {
            news.scrollBy(0, 60);
            Thread.sleep(20);
        }

        // The page request plus the refresh make two new hits; afterwards the list must hold only
        // the fresh first page of 11, with the overtaken page dropped.
        pull(find(TodayFragment.class, R.id.swipeRefreshGridView));
        StandIn.waitFor(() -> StandIn.hits("api.example/feature/api/app/getNewsNew") == pages + 2);
        StandIn.settle(0);
        assertEquals(11, news.getAdapter().getItemCount());
    }

    @Test
    public void theNewsScreenPagesOnFromTheTenthStory() throws Exception {
        DashboardBaseActivity screen = Robolectric.buildActivity(DashboardBaseActivity.class,
                new Intent(main, DashboardBaseActivity.class).putExtra("arg_in_app", "News")).setup().get();
        final RecyclerView news = screen.findViewById(R.id.recycler_view_in_app);
        StandIn.waitFor(() -> news.getAdapter() != null && news.getAdapter().getItemCount() > 0);
        // Whatever size the first page has, scrolling must add exactly one more page of the same
        // size, e.g. 10 items become 20.
        final int firstPage = news.getAdapter().getItemCount();
        layOut(news, 300);
        for (int i = 0; i < 60 && news.getAdapter().getItemCount() == firstPage; i++) {
            news.scrollBy(0, 60);
            StandIn.settle(0);
        }
        assertEquals(2 * firstPage, news.getAdapter().getItemCount());

        // A failing first page is asked for once more, and no more.
        StandIn.write("news.json", "not json");
        final int before = StandIn.hits("nls-app.vendor.example/feature/api/app/getNewsNew");
        Robolectric.buildActivity(DashboardBaseActivity.class,
                new Intent(main, DashboardBaseActivity.class).putExtra("arg_in_app", "News")).setup();
        StandIn.waitFor(() -> StandIn.hits("nls-app.vendor.example/feature/api/app/getNewsNew") >= before + 2);
        StandIn.settle(0);
        StandIn.settle(0);
        assertEquals(before + 2, StandIn.hits("nls-app.vendor.example/feature/api/app/getNewsNew"));
    }

    @Test
    public void aTapOpensTheDetailWhichSharesTheItem() throws Exception {
        final RecyclerView news = find(TodayFragment.class, R.id.recycler_view_news);
        StandIn.waitFor(() -> news.getAdapter().getItemCount() == 11);

        // Adapter position 2 arrives in the detail as position 1, an offset of one between list
        // rows and news positions.
        tap(news, 2);

        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("position", -1));
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, open).setup().get();
        assertEquals("Business story 2", ((TextView) detail.findViewById(R.id.textView_news_detail_title)).getText().toString());
        String body = ((TextView) detail.findViewById(R.id.textView_news_detail_description)).getText().toString();
        assertTrue(body, body.startsWith("Report 2 from the business desk."));

        // One share item sends ACTION_SEND with the story link as text; the other opens a web
        // intent whose title and link are form-encoded, with spaces as + and ':' and '/' as %3A
        // and %2F.
        shadowOf(detail).clickMenuItem(R.id.action_share_facebook);
        Intent facebook = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, facebook.getAction());
        assertEquals("http://news.example/story/2", facebook.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(detail).clickMenuItem(R.id.action_share_twitter);
        assertEquals("https://twitter.com/intent/tweet?text=Business+story+2&url=http%3A%2F%2Fnews.example%2Fstory%2F2",
                shadowOf(detail).getNextStartedActivity().getDataString());
        // The web view link starts FullNewsActivity with the story URL in NewsURL.
        detail.findViewById(R.id.tv_news_webview).performClick();
        Intent full = shadowOf(detail).getNextStartedActivity();
        assertEquals(FullNewsActivity.class.getName(), full.getComponent().getClassName());
        assertEquals("http://news.example/story/2", full.getStringExtra("NewsURL"));
    }

    @Test
    public void categoriesListAndACategoryPagesItsNews() throws Exception {
        ((android.support.design.widget.TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(2).select();
        StandIn.settle(0);
        final RecyclerView categories = find(CategoriesFragment.class, R.id.recycler_view_categories);
        StandIn.waitFor(() -> categories.getAdapter().getItemCount() == 5);
        SwipeRefreshLayout refresh = find(CategoriesFragment.class, R.id.swipeRefreshNews);
        // A refresh while the second page is on its way lists each category once.
        final int pages = StandIn.hits("nls-app.example/feature/api/app/getActiveRss");
        pull(refresh);
        // Idles the main looper in 5 ms steps until two more requests have been made, the refresh
        // and the next page, then refreshes again while that page may still be arriving.
        for (int i = 0; i < 300 && StandIn.hits("nls-app.example/feature/api/app/getActiveRss") < pages + 2; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        pull(refresh);
        StandIn.waitFor(() -> StandIn.hits("nls-app.example/feature/api/app/getActiveRss") >= pages + 4);
        StandIn.settle(0);
        // Even after the overlapping refreshes, each of the 5 categories must appear exactly once.
        assertEquals(5, categories.getAdapter().getItemCount());
        // A failed or offline refresh stops the spinner.
        StandIn.write("rss.json", "not json");
        pull(refresh);
        StandIn.waitFor(() -> !refresh.isRefreshing());
        StandIn.offline();
        pull(refresh);
        assertTrue(!refresh.isRefreshing());
        StandIn.online();
        // Restores the original rss.json from the working directory so the last refresh fills the
        // list again.
        StandIn.write("rss.json", new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/data/rss.json")), "UTF-8"));
        pull(refresh);
        StandIn.waitFor(() -> categories.getAdapter().getItemCount() == 5);

        tap(categories, 1);

        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(RssNewsActivity.class.getName(), open.getComponent().getClassName());
        RssNewsActivity rss = Robolectric.buildActivity(RssNewsActivity.class, open).setup().get();
        // The RSS screen enables up navigation on its action bar.
        assertTrue((rss.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        final RecyclerView news = rss.findViewById(R.id.recycler_view_rss_news);
        StandIn.waitFor(() -> news.getAdapter() != null && news.getAdapter().getItemCount() == 6);
        // The 6 items arrive over exactly two requests to the RSS endpoint.
        assertEquals(2, StandIn.hits("api.example/feature/api/app/getRssNews"));
        tap(news, 0);
        Intent detail = shadowOf(rss).getNextStartedActivity();
        // The detail receives the whole list as JSON in newsList plus an index; decoding it with
        // Gson and indexing by position must give the tapped story.
        NewsItem[] items = new com.google.gson.Gson().fromJson(detail.getStringExtra("newsList"), NewsItem[].class);
        assertEquals("Business story 2", items[detail.getIntExtra("position", -1)].getTitle());
    }
}
