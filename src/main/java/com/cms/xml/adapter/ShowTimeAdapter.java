/*
 * Shows cinema halls through an ArrayAdapter. Each card lists the hall's name in upper case, its
 * address, its logo and its show times one per line. getView inflates a card only when no view is
 * offered for reuse, stores a ShowTimeHolder in the view's tag, and reuses that holder for later
 * binds.
 */
package com.cms.xml.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.xml.R;
import com.cms.xml.data.Hall;
import com.cms.xml.utils.AppLog;
import com.koushikdutta.ion.Ion;

import java.util.List;

public class ShowTimeAdapter extends ArrayAdapter<Hall> {


    private final List<Hall> halls;
    private Context context;

    private class ShowTimeHolder {
        TextView showtimeDetailView;
        ImageView hallLogo;
        TextView hallNameView;
        TextView hallAddressView;
        CardView cardView;
    }

    public ShowTimeAdapter(Context context, final List<Hall> halls) {
        super(context, R.layout.card_item_show_time, halls);
        this.halls = halls;
        this.context = context;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ShowTimeHolder viewHolder;
        // A null view means nothing can be recycled. Otherwise the tag set on first inflation is
        // read back, which avoids repeating findViewById.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_item_show_time, parent, false);
            viewHolder = new ShowTimeHolder();
            viewHolder.showtimeDetailView = (TextView) view.findViewById(R.id.textview_showtime_detail);
            viewHolder.hallLogo = (ImageView) view.findViewById(R.id.imageview_hall_logo);
            viewHolder.hallNameView = (TextView) view.findViewById(R.id.textview_hall_name);
            viewHolder.hallAddressView = (TextView) view.findViewById(R.id.textview_hall_address);
            viewHolder.cardView = (CardView) view.findViewById(R.id.card_view_show_time);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ShowTimeHolder) view.getTag();
        }

        bindHallView(viewHolder, position);
        return view;
    }

    private Hall getHall(int position) {
        return halls.get(position);
    }

    private void bindHallView(ShowTimeHolder holder, int position) {
        AppLog.d("HALL:: " + getHall(position).getName());
        holder.hallAddressView.setText(getHall(position).getAddress());
        holder.hallNameView.setText(getHall(position).getName().toUpperCase());
        final StringBuilder shows = new StringBuilder();
        // Times are joined with a newline between entries and none after the last: ["12:00",
        // "15:00"] gives "12:00\n15:00", and an empty list gives an empty string.
        final int count = getHall(position).getShowTimes().size();
        for (int i = 0; i < count; i++) {
            shows.append(getHall(position).getShowTimes().get(i));
            if (i < count - 1) {
                shows.append("\n");
            }
        }
        holder.showtimeDetailView.setText(shows.toString());

        // Ion shows toolbar_bg as a placeholder while the logo loads, then fades the result in.
        Ion.with(holder.hallLogo)
                .fadeIn(true)
                .placeholder(R.drawable.toolbar_bg)
                .load(getHall(position).getLogoUrl());
    }

    @Override
    public int getCount() {
        // Counts the same list that was passed to the ArrayAdapter constructor.
        return halls.size();
    }
}
