/*
 * Supplies the seven weekday labels for a calendar header row, inflating one text cell per label
 * and reusing recycled cells.
 */
package com.cms.xml.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cms.xml.R;
import com.cms.xml.calendar.util.NepaliText;

/**
 * Header row of the seven day names; each position from 0 to 6 goes straight to
 * NepaliText.weekdayName.
 */
public class DayNameAdapter extends BaseAdapter {
	private final Context context;

	public DayNameAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return 7;
	}

	@Override
	public Object getItem(int position) {
		// Items carry no data of their own, because the label comes from the position in getView,
		// so getItem and getItemId return placeholders.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView text = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_day, parent, false);
			text = (TextView) convertView.findViewById(R.id.day_name);
			// The TextView itself is the tag, so a recycled cell skips the findViewById lookup.
			convertView.setTag(text);
		} else {
			text = (TextView) convertView.getTag();
		}

		text.setText(NepaliText.weekdayName(position));
		return convertView;
	}
}
