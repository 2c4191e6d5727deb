/*
 * Supplies calendar-section fragments to a ViewPager by position: today, calendar, categories,
 * show times and stocks. Each new fragment gets the Refreshable given to the constructor, through
 * that fragment's own setter. The page count is fixed when the adapter is built.
 */
package com.cms.xml.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.cms.xml.listener.Refreshable;
import com.cms.xml.ui.calendar.CalendarFragment2;
import com.cms.xml.ui.calendar.CategoriesFragment;
import com.cms.xml.ui.calendar.ShowTimeFragment;
import com.cms.xml.ui.calendar.StocksFragment;
import com.cms.xml.ui.calendar.TodayFragment;

public class TabPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Set once by the constructor; getItem has cases only for positions 0 to 4.
         */
        private int pageCount = 0;
        private Refreshable dataSource;

        public TabPagerAdapter(FragmentManager fm, int count, Refreshable refresh) {
                super(fm);
                this.pageCount = count;
                dataSource = refresh;
        }

        @Override
        public Fragment getItem(int position) {
                // Each call builds a new fragment, so the listener has to be set on every instance
                // returned here.
                Fragment fragment = null;

                switch (position) {
                        case 0:
                                // Each fragment type names its setter differently, so the cast
                                // matches the class just created.
                                fragment = new TodayFragment();
                                ((TodayFragment)fragment).setListener(dataSource);
                                break;
                        case 1:
                                fragment = new CalendarFragment2();
                                ((CalendarFragment2)fragment).setScrollListener(dataSource);
                                break;
                        case 2:
                                fragment = new CategoriesFragment();
                                ((CategoriesFragment) fragment).setLoadMoreListener(dataSource);
                                break;
                        case 3:
                                fragment = ShowTimeFragment.newInstance();
                                ((ShowTimeFragment)fragment).setListener(dataSource);
                                break;
                        case 4:
                                fragment = StocksFragment.newInstance();
                                ((StocksFragment)fragment).setListener(dataSource);
                                break;
                }

                return fragment;
        }

        @Override
        public int getCount() {
                return pageCount;
        }
}
