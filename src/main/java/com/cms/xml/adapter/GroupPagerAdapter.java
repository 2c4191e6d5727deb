/*
 * Pages through schedule groups: each page is a ScheduleFragment built for a group number, and
 * createTabView builds the matching tab label from a string array. The page count is read from the
 * static Splashscreen.groupsCount, so that value must be set before the pager asks for it.
 */
package com.cms.xml.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;

import com.cms.xml.NepaliLocalizer;
import com.cms.xml.R;
import com.cms.xml.customviews.CustomTextView;
import com.cms.xml.ui.ScheduleFragment;
import com.cms.xml.ui.Splashscreen;

public class GroupPagerAdapter extends FragmentStatePagerAdapter {

    private Context context;

    public GroupPagerAdapter(FragmentManager fm, Context ctx) {
        super(fm);
        this.context = ctx;
    }

    @Override
    public Fragment getItem(int position) {
        // Group numbers start at 1, so page 0 shows group 1.
        return ScheduleFragment.newInstance(position + 1);
    }

    @Override
    public int getCount() {
        return Splashscreen.groupsCount;
    }

    public View createTabView(final int position) {
        View tabView = LayoutInflater.from(context).inflate(R.layout.tab_indicator, null);
        CustomTextView tv = (CustomTextView) tabView.findViewById(R.id.tv_group_id);
        String[] tabTitles;

        // A global flag picks the Nepali or the default title array; the chosen array needs an
        // entry for every page, or tabTitles[position] throws.
        if(NepaliLocalizer.nepaliEnabled) {
            tabTitles = context.getResources().getStringArray(R.array.group_nep);
        } else {
            tabTitles = context.getResources().getStringArray(R.array.group);
        }
        tv.setText(tabTitles[position]);
        return tabView;
    }

}
