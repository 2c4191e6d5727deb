/*
 * Pages an AppGroups object's app lists. Each page is an AppsListFragment built from its page
 * index and the same AppGroups data, and createTabView makes a white tab label at text size 16.
 */
package com.cms.xml.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;

import com.cms.xml.R;
import com.cms.xml.customviews.CustomTextView;
import com.cms.xml.data.AppGroups;
import com.cms.xml.ui.AppsListFragment;

public class SectionPagerAdapter extends FragmentStatePagerAdapter {

    private Context context;
    private AppGroups pageData;

    public SectionPagerAdapter(FragmentManager fm, Context ctx, AppGroups data) {
        super(fm);
        this.context = ctx;
        this.pageData = data;
    }

    public void setPageData(AppGroups data) {
        // Intentionally empty.
    }


    @Override
    public Fragment getItem(int position) {
        return AppsListFragment.newInstance(position,pageData);
    }

    @Override
    public int getCount() {
        // Returns 1 when exactly one of the featured and popular lists is empty, and 2 otherwise.
        // For example, featured size 3 with popular size 0 gives 1, while both empty or both
        // filled gives 2.
        if((pageData.getFeatured().size()==0||pageData.getPopular().size()==0) &&(pageData.getFeatured().size()!=0||pageData.getPopular().size()!=0))
        return 1;
        else
        return 2;

    }
    public View createTabView(String text) {
        View tabView = LayoutInflater.from(context).inflate(R.layout.tab_indicator, null);
        CustomTextView tv = (CustomTextView) tabView.findViewById(R.id.tv_group_id);
        tv.setTextSize(16);
        tv.setTextColor(context.getResources().getColor(R.color.white_2));
        tv.setText(text);
        return tabView;
    }



}
