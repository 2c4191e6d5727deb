/*
 * Shows one card per weekday for a load-shedding group, with its date, localized labels and total
 * outage hours. Today's card also shows an on/off status and the time until the next change. The
 * constructor picks the group's schedule from Splashscreen.groupEntries and fixes today's key
 * once. Each bind then reads parallel arrays by position and calls updateStatus for the card whose
 * key matches today. Tapping the status icon on any card opens MapRoutes.
 */
package com.cms.xml.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.xml.LoadSheddingSchedule;
import com.cms.xml.NepaliLocalizer;
import com.cms.xml.R;
import com.cms.xml.config.DateTimeUtils;
import com.cms.xml.ui.MapRoutes;
import com.cms.xml.ui.ScheduleActivity;
import com.cms.xml.ui.Splashscreen;
import com.cms.xml.utils.DayNames;

public class ScheduleAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final String[] dayNames;
    private final int layoutRes;
    private Typeface robotoFont;
    /**
     * Schedule for the chosen group. Its dailyDurations feed each card's total, and its
     * timeToNextChange feeds updateStatus.
     */
    private LoadSheddingSchedule scheduleData = null;
    /**
     * Day-of-week key for the current time in Nepal, computed once in the constructor, so the
     * highlighted card does not move if the adapter outlives the day.
     */
    private String todayKey;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        // The second argument RecyclerView passes is the view type; layoutRes alone decides the
        // layout.
        return createScheduleViewHolder(parent, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindScheduleViewHolder((ScheduleViewHolder) holder, position);
    }

    public ScheduleAdapter(final Context context, final int layoutRes, final String[] dayNames, final int groupNo) {
        this.context = context;
        this.dayNames = dayNames;
        this.layoutRes = layoutRes;
        // groupNo is 1-based, so group 1 reads groupEntries[0]. A value of 0, or one past the
        // array's length, throws ArrayIndexOutOfBoundsException.
        this.scheduleData = Splashscreen.groupEntries[groupNo - 1];
        this.todayKey = DateTimeUtils.formatDayOfWeek(DateTimeUtils.nowInNepal().getTime());
        // The font is loaded once here and applied to every text view this adapter binds.
        this.robotoFont = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
    }

    public ScheduleViewHolder createScheduleViewHolder(ViewGroup parent, int position) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        return new ScheduleViewHolder(view);
    }

    /**
     * weekMonthNames, weekDayNumbers, weekYears, dailyDurations and dayKeys are all indexed by
     * position. Each must have at least dayNames.length entries.
     */
    public void bindScheduleViewHolder(ScheduleViewHolder holder, int position) {
        holder.statusView.setTypeface(robotoFont);
        holder.monthDayView.setTypeface(robotoFont);
        holder.dayOfWeekView.setTypeface(robotoFont);
        holder.yearView.setTypeface(robotoFont);
        holder.scheduleView.setTypeface(robotoFont);
        holder.totalLoadsheddingView.setTypeface(robotoFont);
        holder.totalHoursView.setTypeface(robotoFont);
        // This text is replaced below by the month name joined with the day number.
        holder.monthDayView.setText(ScheduleActivity.weekMonthNames[position]);
        holder.scheduleView.setText(NepaliLocalizer.localizeText(dayNames[position], context).toLowerCase());
        holder.totalLoadsheddingView.setText(NepaliLocalizer.fixUnicodeText(context.getString(NepaliLocalizer.selectIntByLanguage(R.string.total_loadshedding, R.string.total_loadshedding_np))) + " -");
        // dailyDurations[position] is formatted with formatDurationText, using the same second
        // argument, 2, that updateStatus passes, and is then localized.
        holder.totalHoursView.setText(NepaliLocalizer.localizeTextAlt(LoadSheddingSchedule.formatDurationText(scheduleData.dailyDurations[position], 2), context));
        holder.yearView.setText(NepaliLocalizer.localizeTextAlt(ScheduleActivity.weekYears[position], context));
        // With Nepali on, only the day number is localized; the month name is used as stored in
        // weekMonthNames.
        if (NepaliLocalizer.nepaliEnabled) {
            holder.monthDayView.setText(ScheduleActivity.weekMonthNames[position] + ", " + NepaliLocalizer.localizeText(ScheduleActivity.weekDayNumbers[position], context));
        } else {
            holder.monthDayView.setText(ScheduleActivity.weekMonthNames[position] + ", " + ScheduleActivity.weekDayNumbers[position]);
        }
        holder.dayOfWeekView.setText(NepaliLocalizer.fixUnicodeText(context.getResources().getString(NepaliLocalizer.weekdayResId(position))));

        holder.statusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(context, MapRoutes.class);
                // The cast to Activity just below requires the adapter to be built with an
                // Activity context; any other context throws ClassCastException on tap.
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(myIntent);
                ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        // The comparison ignores case. Today's card gets white date text, theme colours and the
        // visible status views.
        if (todayKey.equalsIgnoreCase(DayNames.dayKeys[position])) {
            holder.statusView.setVisibility(View.VISIBLE);
            holder.timeRemainingView.setVisibility(View.VISIBLE);
            holder.scheduleView.setTextColor(context.getResources().getColor(R.color.themecolorlight));
            holder.calendarLayout.setBackgroundColor(context.getResources().getColor(R.color.themecolorlight));
            // This drawable replaces the colour set just above as the layout background.
            holder.calendarLayout.setBackgroundResource(R.drawable.toolbar_bg);
            holder.monthDayView.setTextColor(Color.WHITE);
            holder.dayOfWeekView.setTextColor(Color.WHITE);
            holder.yearView.setTextColor(Color.WHITE);
            updateStatus(holder.statusView, holder.statusIcon, holder.timeRemainingView);
        } else {
            // Every style from the today branch is reset here, including the icon that
            // updateStatus swaps to on or off, because a recycled holder may last have shown
            // today's card.
            holder.statusView.setVisibility(View.GONE);
            holder.timeRemainingView.setVisibility(View.GONE);
            holder.scheduleView.setTextColor(context.getResources().getColor(R.color.themegraeydark));
            holder.calendarLayout.setBackgroundColor(context.getResources().getColor(R.color.White));
            holder.monthDayView.setTextColor(context.getResources().getColor(R.color.themegraeydark));
            holder.dayOfWeekView.setTextColor(context.getResources().getColor(R.color.themegraeydark));
            holder.yearView.setTextColor(context.getResources().getColor(R.color.themegraeydark));
            holder.statusIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_my_location));
        }
    }

    @Override
    public int getItemCount() {
        return dayNames.length;
    }

    public void updateStatus(final TextView statusView, final ImageView statusIcon, final TextView timeRemaining) {
        // A negative value is shown as off in red, and zero or positive as on in the theme colour.
        // The magnitude is the time left.
        long time = this.scheduleData.timeToNextChange();
        // Round the remaining time away from zero to a whole minute.
        if (Math.abs(time) / 1000 % 60 != 0) {
            int i = time < 0 ? -1 : 1;
            time += i * ((60 - Math.abs(time) / 1000 % 60) * 1000);
        }
        statusIcon.setImageDrawable(context.getResources().getDrawable(time < 0 ? R.drawable.off:R.drawable.on));
        statusView.setText(NepaliLocalizer.fixUnicodeText(context.getResources().getString(NepaliLocalizer.selectIntByLanguage(time < 0 ? R.string.off : R.string.on, time < 0 ? R.string.off_np : R.string.on_np))));
        statusView.setTextColor(context.getResources().getColor(time < 0 ? R.color.Red : R.color.themecolorlight));
        timeRemaining.setTypeface(robotoFont);
        // Only the magnitude is shown; the sign shows through the colour and the on/off text.
        timeRemaining.setText("  " + NepaliLocalizer.localizeTextAlt(LoadSheddingSchedule.formatDurationText(Math.abs(time), 2), context) + "  ");
        timeRemaining.setTextColor(context.getResources().getColor(time < 0 ? R.color.Red : R.color.themecolorlight));
    }

    /**
     * Caches the card's views. The private fields are still readable from the enclosing adapter
     * because this class is nested in it.
     */
    public static class ScheduleViewHolder extends RecyclerView.ViewHolder {
        private TextView statusView;
        private ImageButton statusIcon;
        private TextView monthDayView;
        private TextView dayOfWeekView;
        private TextView yearView;
        private TextView scheduleView;
        private TextView totalLoadsheddingView;
        private TextView totalHoursView;
        private TextView timeRemainingView;
        LinearLayout calendarLayout;
        LinearLayout scheduleLayout;

        public ScheduleViewHolder(View view) {
            super(view);
            statusView = (TextView) view.findViewById(R.id.tv_status);
            statusIcon = (ImageButton) view.findViewById(R.id.status_icon);
            monthDayView = (TextView) view.findViewById(R.id.date_monthday);
            dayOfWeekView = (TextView) view.findViewById(R.id.date_dayofweek);
            yearView = (TextView) view.findViewById(R.id.date_year);
            scheduleView = (TextView) view.findViewById(R.id.item_schedule1);
            totalLoadsheddingView = (TextView) view.findViewById(R.id.tv_totalloadsheddingtext);
            totalHoursView = (TextView) view.findViewById(R.id.tv_totalhrs);
            timeRemainingView = (TextView) view.findViewById(R.id.tv_timeremaining);
            calendarLayout = (LinearLayout) view.findViewById(R.id.ll_calendar);
            scheduleLayout = (LinearLayout) view.findViewById(R.id.ll_schedule);
        }
    }
}
