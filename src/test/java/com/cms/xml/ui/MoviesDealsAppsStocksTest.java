/*
 * Covers four content screens reached from the main screen: the show-time tab with its movie
 * detail, the Best Deals and Popular Apps dashboards, and the stocks page. Rows are checked
 * without laying the lists out. row creates a holder under an unattached FrameLayout and binds it
 * directly through the adapter, and text reads one TextView from that holder. Several tests rebind
 * a holder to another position to check that a reused row drops what the previous item showed.
 * Data changes go through StandIn.write before a screen is rebuilt, so the new build loads the
 * changed content.
 */
package com.cms.xml.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cms.xml.R;
import com.cms.xml.adapter.TabPagerAdapter;
import com.cms.xml.testing.StandIn;
import com.cms.xml.ui.calendar.ShowTimeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MoviesDealsAppsStocksTest {

    private MainActivityV2 main;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        main = AppStartTest.mainScreen(AppStartTest.launch());
    }

    private static String text(RecyclerView.ViewHolder row, int id) {
        return ((TextView) row.itemView.findViewById(id)).getText().toString();
    }

    /**
     * The FrameLayout only serves as the parent passed to createViewHolder and is never attached,
     * so the holder can be bound without any layout pass.
     */
    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(new FrameLayout(list.getContext()),
                list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void showTimeListsTheMoviesAndATapShowsItsHalls() throws Exception {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(3).select();
        StandIn.settle(0);
        RecyclerView movies = null;
        // Keeps the last ShowTimeFragment attached to the manager; movies stays null if none is
        // found.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ShowTimeFragment) {
                movies = f.getView().findViewById(R.id.recycler_view_movie);
            }
        }
        // Copied into a final local so that the lambda below can capture it.
        final RecyclerView list = movies;
        StandIn.waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Mountain Song", text(row(list, 1), R.id.textView_movie_title));
        // A row without a poster, bound to a card that showed another movie
        RecyclerView.ViewHolder card = row(list, 0);
        // Binding position 1 over a holder bound to position 0 must replace the title, so no
        // content from the earlier movie survives on the card.
        list.getAdapter().bindViewHolder(card, 1);
        assertEquals("Mountain Song", text(card, R.id.textView_movie_title));

        // tap sends a real down and up pair, because the row reacts to touch rather than to an
        // item click.
        NewsTest.tap(list, 0);

        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(MovieDetailActivity.class.getName(), open.getComponent().getClassName());
        MovieDetailActivity detail = Robolectric.buildActivity(MovieDetailActivity.class, open).setup().get();
        // This screen leaves the toolbar title empty and joins the cast names with ", ".
        assertEquals("", ((Toolbar) detail.findViewById(R.id.toolbar_base)).getTitle().toString());
        assertEquals("Dayahang, Saugat, Rishma", ((TextView) detail.findViewById(R.id.textView_casts)).getText().toString());
        ListView halls = detail.findViewById(R.id.expandableListView_schedules);
        assertEquals(2, halls.getAdapter().getCount());
        // Hall 1 lists its show times one per line; trim drops the whitespace around them.
        android.view.View hall = halls.getAdapter().getView(1, null, halls);
        assertEquals("BIG MOVIES", ((TextView) hall.findViewById(R.id.textview_hall_name)).getText().toString());
        assertEquals("1:00 PM\n8:15 PM", ((TextView) hall.findViewById(R.id.textview_showtime_detail)).getText().toString().trim());
    }

    /**
     * Builds a new DashboardBaseActivity for the section named in arg_in_app, so each call loads
     * that section's current data.
     */
    private DashboardBaseActivity dashboard(String section) {
        return Robolectric.buildActivity(DashboardBaseActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DashboardBaseActivity.class).putExtra("arg_in_app", section)).setup().get();
    }

    @Test
    public void bestDealsShowsTheBookableItemsOrElseTheOthers() throws Exception {
        DashboardBaseActivity deals = dashboard("Best Deals");
        final RecyclerView items = deals.findViewById(R.id.recycler_view_in_app);
        StandIn.waitFor(() -> items.getAdapter() != null);
        // The list shows 3 bookable items, and the show-more button opens a store link with the
        // market scheme.
        assertEquals(3, items.getAdapter().getItemCount());
        assertEquals("Inverter 1 kVA", text(row(items, 1), R.id.textView_in_app_title));
        deals.findViewById(R.id.button_show_more).performClick();
        assertEquals("market://details?id=com.classifiad.android", shadowOf(deals).getNextStartedActivity().getDataString());

        // With only a non-bookable product in the file, the list falls back to the other items;
        // the price gets a "Rs. " prefix, so "1,900" shows as "Rs. 1,900".
        StandIn.write("products.json", "[{\"name\": \"Power bank\", \"price\": \"1,900\", \"bookable\": false, \"image\": \"http://www.shop.example/images/p.png\"}]");
        deals = dashboard("Best Deals");
        final RecyclerView others = deals.findViewById(R.id.recycler_view_in_app);
        StandIn.waitFor(() -> others.getAdapter() != null);
        assertEquals(1, others.getAdapter().getItemCount());
        assertEquals("Rs. 1,900", text(row(others, 0), R.id.textView_price));
    }

    @Test
    public void popularAppsShowsBothPagesAndOpensTheStore() throws Exception {
        DashboardBaseActivity apps = dashboard("Popular Apps");
        final ViewPager pages = apps.findViewById(R.id.viewpager_more_apps);
        StandIn.waitFor(() -> pages.getAdapter() != null);
        // Two pages, with the label "Popular" on the custom view of tab 1.
        assertEquals(2, pages.getAdapter().getCount());
        TabLayout tabs = apps.findViewById(R.id.tabs_more_apps);
        assertEquals("Popular", ((TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.tv_group_id)).getText().toString());
        pages.setCurrentItem(1);
        StandIn.settle(0);
        // After settle, instantiateItem hands back the fragment the pager already holds for page 1
        // rather than building a new one.
        Fragment popular = (Fragment) ((android.support.v4.app.FragmentStatePagerAdapter) pages.getAdapter()).instantiateItem(pages, 1);
        RecyclerView list = popular.getView().findViewById(R.id.schedule_recycler_view);
        assertEquals(3, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder bus = row(list, 1);
        assertEquals("Bus Routes", text(bus, R.id.textview_more_apps_title));
        // The store button on row 1 opens that app's market link.
        bus.itemView.findViewById(R.id.button_get_from_playstore).performClick();
        assertEquals("market://details?id=com.example.bus", shadowOf(apps).getNextStartedActivity().getDataString());
    }

    @Test
    public void theStocksPageListsTheMarket() throws Exception {
        // getItem(4) of a five-page TabPagerAdapter gives the stocks page; commitNow adds it at
        // once, so its view can be searched on the next line.
        Fragment stocks = new TabPagerAdapter(main.getSupportFragmentManager(), 5, main).getItem(4);
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, stocks).commitNow();
        final RecyclerView list = stocks.getView().findViewById(R.id.recyclerViewStocks);
        StandIn.waitFor(() -> list.getAdapter() != null);

        assertEquals(5, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder chcl = row(list, 3);
        assertEquals("Chilime Hydropower", text(chcl, R.id.textViewStockName));
        // Change and percent are shown as "change (percent)", so -10.0 and -1.94 give "-10.0
        // (-1.94)".
        assertEquals("-10.0 (-1.94)", text(chcl, R.id.textViewChangePercent));
        // A row that showed a fall, bound to a rise, shows the up arrow unturned.
        list.getAdapter().bindViewHolder(chcl, 1);
        // A rotation of 0 shows the arrow was reset on rebind rather than kept turned from the
        // falling row.
        assertEquals(0f, chcl.itemView.findViewById(R.id.imageViewStockArrow).getRotation(), 0f);
        stocks.getView().findViewById(R.id.imageViewStockReports).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getComponent().getClassName().endsWith("StocksReportActivity"));

        // An empty stocks file still yields an adapter, but with no rows; a new fragment is built
        // because the first one has already loaded.
        StandIn.write("stocks.csv", "");
        Fragment empty = new TabPagerAdapter(main.getSupportFragmentManager(), 5, main).getItem(4);
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, empty).commitNow();
        final RecyclerView none = empty.getView().findViewById(R.id.recyclerViewStocks);
        StandIn.waitFor(() -> none.getAdapter() != null);
        assertEquals(0, none.getAdapter().getItemCount());
    }
}
