/*
 * Feeds a grid of day-of-month numbers to an AdapterView, with one cell per array slot. getView
 * reuses inflated cells through a DateViewHolder kept in the view tag. It writes each positive
 * number in Nepali digits and hides any cell whose value is zero or less. The slot at the today
 * index gets a border and a distinct text colour.
 */
package com.cms.xml.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.xml.R;
import com.cms.xml.calendar.CalendarDate;
import com.cms.xml.calendar.util.NepaliText;

import java.util.Calendar;

public class DateGridAdapter extends BaseAdapter {
	private final Context context;
	private int[] dates = new int[35]; // 7 columns x 5 rows
	private int todayIndex;
	private static String TAG = DateGridAdapter.class.getSimpleName();
	private int savedPosition = 0;
	private CalendarDate todayDate;

	/**
	 * arrDate sets the cell count and is stored by reference. today is the slot to highlight, and
	 * any negative value turns highlighting off.
	 */
	public DateGridAdapter(Context context, int[] arrDate, int today) {
		this.context = context;
		this.dates = arrDate;
		this.todayIndex = today;
		todayDate = new CalendarDate(Calendar.getInstance()).toNepali();
	}

	@Override
	public int getCount() {
		return dates.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the raw int boxed as an Integer, so callers see 0 or a negative number for blank
		// cells.
		return dates[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DateViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_date, parent, false);
			holder = new DateViewHolder();
			holder.dateText = (TextView) convertView.findViewById(R.id.tv_nepaliDate);
			holder.dateContainer = (RelativeLayout) convertView.findViewById(R.id.date_container);
			convertView.setTag(holder);
		} else {
			holder = (DateViewHolder) convertView.getTag();
		}
		// Cells are hidden with GONE rather than INVISIBLE, so they take up no space in the
		// layout.
		if (dates[position] > 0) {
			holder.dateText.setText(NepaliText.toNepaliDigits("" + dates[position]));
			holder.dateContainer.setVisibility(View.VISIBLE);
		} else {
			holder.dateText.setText("");
			holder.dateContainer.setVisibility(View.GONE);
		}


		// highlight today's cell
		if (todayIndex >= 0 && todayIndex == position) {
			holder.dateContainer.setBackgroundResource(R.drawable.date_border);
			holder.dateText.setTextColor(context.getResources().getColor(R.color.calendar_today));
		} else {
			// Both style branches are set on every call because a recycled cell may still carry
			// the highlight from the slot it last showed.
			holder.dateContainer.setBackgroundResource(0);
			holder.dateText.setTextColor(context.getResources().getColor(R.color.themegraeydark));
		}
		return convertView;
	}

	private class DateViewHolder {
		TextView dateText;
		RelativeLayout dateContainer;
	}
}
