/*
 * Reuses DashboardFragment for a list opened from a package name, delegating loading and display
 * to it and hiding the show-more button after the base view setup.
 */
package com.cms.xml.ui;

import android.os.Bundle;
import android.view.View;

import com.cms.xml.data.NewsItem;

import java.util.List;

public class NewsListFragment extends DashboardFragment {
    private static final String TAG = NewsListFragment.class.getSimpleName();

    /**
     * Passes packageName through the arguments under the inherited argInApp key.
     */
    public static NewsListFragment openPackage(String packageName) {
        NewsListFragment fragment = new NewsListFragment();
        Bundle args = new Bundle();
        args.putString(argInApp, packageName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    void loadData() {
        super.loadData();
    }

    @Override
    protected void showNews(List<NewsItem> newsList) {
        super.showNews(newsList);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showMoreButton.setVisibility(View.GONE);
    }
}
