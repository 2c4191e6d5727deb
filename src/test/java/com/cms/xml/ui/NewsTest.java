package com.cms.xml.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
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

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    private MainActivityV2 main;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        main = AppStartTest.mainScreen(AppStartTest.launch());
    }

    private RecyclerView list(Class<?> fragment, int id) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (fragment.isInstance(f)) {
                return f.getView().findViewById(id);
            }
        }
        throw new AssertionError("no " + fragment);
    }

    /** A finger tap on the row at the position, as the row's touch listener sees it. */
    static void tap(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void todayListsThePagesOfNewsAndKeepsThemForOffline() throws Exception {
        final RecyclerView news = list(TodayFragment.class, R.id.recycler_view_news);
        StandIn.waitFor(() -> news.getAdapter().getItemCount() == 11);
        news.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        news.layout(0, 0, 480, 300);
        for (int i = 0; i < 60 && news.getAdapter().getItemCount() == 11; i++) {
            news.scrollBy(0, 60);
            StandIn.settle(0);
        }
        StandIn.waitFor(() -> news.getAdapter().getItemCount() == 21);

        StandIn.offline();
        main = AppStartTest.mainScreen(AppStartTest.launch());
        RecyclerView stored = list(TodayFragment.class, R.id.recycler_view_news);
        assertEquals(11, stored.getAdapter().getItemCount());
    }

    @Test
    public void aTapOpensTheDetailWhichSharesTheItem() throws Exception {
        final RecyclerView news = list(TodayFragment.class, R.id.recycler_view_news);
        StandIn.waitFor(() -> news.getAdapter().getItemCount() == 11);

        tap(news, 2);

        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("position", -1));
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, open).setup().get();
        assertEquals("Business story 2", ((TextView) detail.findViewById(R.id.textView_news_detail_title)).getText().toString());
        String body = ((TextView) detail.findViewById(R.id.textView_news_detail_description)).getText().toString();
        assertTrue(body, body.startsWith("Report 2 from the business desk."));

        shadowOf(detail).clickMenuItem(R.id.action_share_facebook);
        Intent facebook = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, facebook.getAction());
        assertEquals("http://news.example/story/2", facebook.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(detail).clickMenuItem(R.id.action_share_twitter);
        assertEquals("https://twitter.com/intent/tweet?text=Business+story+2&url=http%3A%2F%2Fnews.example%2Fstory%2F2",
                shadowOf(detail).getNextStartedActivity().getDataString());
        detail.findViewById(R.id.tv_news_webview).performClick();
        Intent full = shadowOf(detail).getNextStartedActivity();
        assertEquals(FullNewsActivity.class.getName(), full.getComponent().getClassName());
        assertEquals("http://news.example/story/2", full.getStringExtra("NewsURL"));
    }

    @Test
    public void categoriesListAndACategoryPagesItsNews() throws Exception {
        ((android.support.design.widget.TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(2).select();
        StandIn.settle(0);
        final RecyclerView categories = list(CategoriesFragment.class, R.id.recycler_view_categories);
        StandIn.waitFor(() -> categories.getAdapter().getItemCount() == 5);

        tap(categories, 1);

        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(RssNewsActivity.class.getName(), open.getComponent().getClassName());
        RssNewsActivity rss = Robolectric.buildActivity(RssNewsActivity.class, open).setup().get();
        assertTrue((rss.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        final RecyclerView news = rss.findViewById(R.id.recycler_view_rss_news);
        StandIn.waitFor(() -> news.getAdapter() != null && news.getAdapter().getItemCount() == 6);
        assertEquals(2, StandIn.hits("api.example/feature/api/app/getRssNews"));
        tap(news, 0);
        Intent detail = shadowOf(rss).getNextStartedActivity();
        NewsItem[] items = new com.google.gson.Gson().fromJson(detail.getStringExtra("newsList"), NewsItem[].class);
        assertEquals("Business story 2", items[detail.getIntExtra("position", -1)].getTitle());
    }
}
