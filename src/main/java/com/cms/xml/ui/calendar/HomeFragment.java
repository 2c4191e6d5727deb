/*
 * Builds a four-tab home screen whose tabs and view pager stay in step both ways. Swiping the
 * pager updates the selected tab through TabLayoutOnPageChangeListener, and selecting a tab moves
 * the pager to that position. The pager's adapter receives this fragment's child fragment manager
 * and the tab count, so the tabs must be added before the adapter is created.
 */
package com.cms.xml.ui.calendar;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cms.xml.R;
import com.cms.xml.adapter.TabPagerAdapter;

public class HomeFragment extends Fragment {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_screen_fragment_v2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        // Tabs appear in this order. The selection listener below passes tab.getPosition() to
        // setCurrentItem, so this order must line up with the pager's pages.
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.todayTab)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.todayInNepalTab)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.categoriesTab)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.showTime)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        final ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        // The adapter receives getTabCount(), which is 4 after the calls above, and the child
        // fragment manager, under which any fragments it adds are children of this one.
        pager.setAdapter(new TabPagerAdapter(getChildFragmentManager(), tabLayout.getTabCount(), null));

        // Keeps the tab indicator and selection following pager swipes.
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                pager.setCurrentItem(tab.getPosition());

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            // Reselecting the current tab does nothing.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
