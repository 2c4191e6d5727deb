/*
 * Lists TithiEntry events, each row showing its day and month, its tithi and extra text as HTML,
 * and a days-left count for events later in the current month. Dates arrive as "year-month-day"
 * strings, which dayOf, monthOf and yearOf split apart. Today's date is converted with toNepali
 * once, when the adapter is built, and every row is compared against that stored value. An entry
 * with a null date still takes a row, but all of its views are hidden.
 */
package com.cms.xml.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.xml.R;
import com.cms.xml.calendar.CalendarDate;
import com.cms.xml.calendar.util.NepaliText;
import com.cms.xml.data.TithiEntry;
import com.cms.xml.utils.AppLog;

import java.util.Calendar;
import java.util.List;

public class TodayInNepalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static String TAG = TodayInNepalAdapter.class.getSimpleName();
    private Context context;
    private List<TithiEntry> events;
    /**
     * Set once by initTodayDate in the constructor and never refreshed while the adapter is alive.
     */
    private CalendarDate todayDate;

    public TodayInNepalAdapter(Context context, List<TithiEntry> events) {
        this.context = context;
        this.events = events;
        initTodayDate();
    }

    private void initTodayDate() {
        // Calendar.getInstance uses the device's default time zone and locale for the current
        // moment.
        todayDate = new CalendarDate(Calendar.getInstance()).toNepali();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_today_in_nepal, parent, false);
        return new EventViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EventViewHolder eventViewHolder = (EventViewHolder) holder;
        TithiEntry event = events.get(position);

        if (event.getNpDate() != null) {
            // Everything is made visible again because a recycled holder may have been hidden by
            // the null-date branch.
            eventViewHolder.tithiView.setVisibility(View.VISIBLE);
            eventViewHolder.eventView.setVisibility(View.VISIBLE);
            eventViewHolder.daysLeftView.setVisibility(View.VISIBLE);
            eventViewHolder.separatorView.setVisibility(View.VISIBLE);
            eventViewHolder.dateLayout.setVisibility(View.VISIBLE);
            String date = event.getNpDate();
            // API 24 and later use the overload with a mode flag. Older versions only have the
            // single-argument form.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                eventViewHolder.tithiView.setText(Html.fromHtml(event.getTithi(), Html.FROM_HTML_MODE_LEGACY));
                eventViewHolder.eventView.setText(Html.fromHtml(event.getExtra(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                eventViewHolder.tithiView.setText(Html.fromHtml(event.getTithi()));
                eventViewHolder.eventView.setText(Html.fromHtml(event.getExtra()));
            }
            eventViewHolder.dayView.setText(NepaliText.toNepaliDigits(dayOf(date)));
            eventViewHolder.monthView.setText(NepaliText.monthName(monthOf(date)));
            // Days left are only shown for upcoming events in the current month
            if (yearOf(date) == todayDate.year && monthOf(date) == todayDate.month && (daysUntil(date) > 0)) {
                AppLog.i(TAG, "daysLeft>0;" + daysUntil(date));
                eventViewHolder.daysLeftView.setVisibility(View.VISIBLE);

                eventViewHolder.daysLeftView.setText(NepaliText.toNepaliDigits(daysUntil(date) + " दिन बाकिँ"));
            } else {
                eventViewHolder.daysLeftView.setVisibility(View.GONE);
            }
        } else {
            // INVISIBLE rather than GONE keeps the row's space, so a null-date entry is drawn as
            // an empty row of normal height.
            eventViewHolder.tithiView.setVisibility(View.INVISIBLE);
            eventViewHolder.eventView.setVisibility(View.INVISIBLE);
            eventViewHolder.daysLeftView.setVisibility(View.INVISIBLE);
            eventViewHolder.separatorView.setVisibility(View.INVISIBLE);
            eventViewHolder.dateLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns only the difference in days of the month. The caller checks that the year and month
     * match before using it. For example, event day 15 minus today 10 gives 5.
     */
    private int daysUntil(String date) {
        AppLog.i(TAG, "date:" + dayOf(date));
        int eventDay = Integer.parseInt(dayOf(date));
        AppLog.i(TAG, "today date:" + todayDate.day);
        return eventDay - todayDate.day;
    }

    // Dates are in "year-month-day" form
    private String dayOf(String date) {
        String[] tokens = date.split("-");
        // Strips a leading zero, so "2080-05-07" gives "7". Days such as "10" do not start with 0
        // and are returned unchanged. The string needs at least three dash-separated parts.
        return tokens[2].startsWith("0") ? tokens[2].replace("0", "") : tokens[2];
    }

    private int monthOf(String date) {
        String[] tokens = date.split("-");
        // Same leading-zero handling as dayOf, so "2080-05-07" gives 5. Integer.parseInt throws
        // NumberFormatException on text that is not a number.
        String monthText = tokens[1].startsWith("0") ? tokens[1].replace("0", "") : tokens[1];
        return Integer.parseInt(monthText);
    }

    private int yearOf(String date) {
        String[] tokens = date.split("-");
        return Integer.parseInt(tokens[0]);
    }

    @Override
    public int getItemCount() {

        return events.size();
    }

    /**
     * Caches the row's views, including the separator and the date layout that the null-date
     * branch hides.
     */
    private class EventViewHolder extends RecyclerView.ViewHolder {
        public TextView dayView;
        public TextView monthView;
        public TextView tithiView;
        public TextView eventView;
        public TextView daysLeftView;
        public View separatorView;
        public LinearLayout dateLayout;

        public EventViewHolder(View itemView) {
            super(itemView);
            dayView = (TextView) itemView.findViewById(R.id.tv_event_day);
            monthView = (TextView) itemView.findViewById(R.id.tv_event_month);
            tithiView = (TextView) itemView.findViewById(R.id.tv_tithi);
            eventView = (TextView) itemView.findViewById(R.id.tv_event);
            daysLeftView = (TextView) itemView.findViewById(R.id.tv_days_left);
            separatorView = itemView.findViewById(R.id.view_separator);
            dateLayout = (LinearLayout) itemView.findViewById(R.id.ll_date);
        }
    }
}
