/*
 * Pages through months by building a new CalendarFragment for each pager position. Each fragment
 * shows one year and month and reports selections to the shared listener.
 */
package com.cms.xml.adapter2;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.cms.xml.ui.calendar.CalendarFragment;

public class MonthPagerAdapter extends FragmentStatePagerAdapter {
	private int lastPosition;
	private CalendarFragment.OnDateSelectedListener host;

	public MonthPagerAdapter(CalendarFragment.OnDateSelectedListener onDateSelectedListener,
			FragmentManager fragmentManager) {
		super(fragmentManager);
		this.host = onDateSelectedListener;
	}

	@Override
	public Fragment getItem(int position) {
		// A position maps to year 2000 + position / 12 and month position % 12 + 1. For example,
		// position 25 gives year 2002, month 2.
		int year = position / 12;
		int month = (position % 12);
		year += 2000;
		month += 1;
		Fragment fragment = new CalendarFragment(host);
		((CalendarFragment) fragment).setDisplayMonth(year, month);
		lastPosition = position;
		return fragment;
	}

	@Override
	public int getCount() {
		// These 1092 positions cover years 2000 through 2090.
		return 91 * 12;
	}

}
