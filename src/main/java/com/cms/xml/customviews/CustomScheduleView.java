/*
 * Builds the home-screen load-shedding summary for one group. It picks the group number, takes
 * that group's schedule from Splashscreen.groupEntries and inflates the layout. It then fills in
 * today's and tomorrow's timetables, the remaining time reported by the group's PowerStatus, and
 * an on/off message with a bulb icon. All work runs once from the constructors through init, and
 * setCurrentGroup must come before refreshSchedule, which reads the schedule that setCurrentGroup
 * stores.
 */
package com.cms.xml.customviews;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageButton;

import com.cms.xml.LoadSheddingSchedule;
import com.cms.xml.NepaliLocalizer;
import com.cms.xml.R;
import com.cms.xml.config.DateTimeUtils;
import com.cms.xml.data.PowerStatus;
import com.cms.xml.ui.Splashscreen;
import com.cms.xml.utils.AppLog;
import com.cms.xml.widget.CustomScrollView;

import java.util.Calendar;

public class CustomScheduleView extends CustomScrollView {

    private Context context;
    /**
     * The group number is 1-based, so group 1 maps to index 0 of Splashscreen.groupEntries.
     */
    private int groupNumber = 1;
    /**
     * Holds the Calendar.DAY_OF_WEEK value for the current Nepal time, from 1 for Sunday through 7
     * for Saturday.
     */
    private int weekday;
    private LoadSheddingSchedule scheduleGroup;
    private CustomTextView todayTimeView;
    private CustomTextView todayDateView;
    private CustomTextView tomorrowDateView;
    private CustomTextView tomorrowScheduleView;
    private CustomTextView loadSheddingView;
    private CustomTextView hoursRemainingView;
    private CustomTextView minutesRemainingView;
    private CustomTextView timeSeparatorView;
    private ImageButton statusIcon;


    public CustomScheduleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    public CustomScheduleView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public CustomScheduleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * Initializes all the views and fetches the required data
     */

    private void init() {
        int group;
        // A non-empty Splashscreen.gotoTarget takes precedence over the stored "groupselect"
        // preference, which defaults to "1". Either string must parse as an integer, or parseInt
        // throws NumberFormatException.
        if(Splashscreen.gotoTarget == null || (Splashscreen.gotoTarget.length() == 0)){
            group = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("groupselect", "1"));
        }else {
            group = Integer.parseInt(Splashscreen.gotoTarget);
        }

        setCurrentGroup(group);
        // The weekday is captured once here, and refreshSchedule is only called from init, so the
        // shown day stays fixed for the life of the view.
        weekday = DateTimeUtils.nowInNepal().get(Calendar.DAY_OF_WEEK);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_homescreen_schedule, this);
        todayTimeView = (CustomTextView) findViewById(R.id.tv_today_time_schedule);
        todayDateView = (CustomTextView) findViewById(R.id.tv_today_date);
        tomorrowDateView = (CustomTextView) findViewById(R.id.tv_tomorrow_date);
        tomorrowScheduleView = (CustomTextView) findViewById(R.id.tv_tomorrow_schedule);
        statusIcon = (ImageButton)findViewById(R.id.imageButton_status_icon);
        timeSeparatorView = (CustomTextView) findViewById(R.id.tv_time_separator);
        hoursRemainingView = (CustomTextView) findViewById(R.id.tv_hr_remaining);
        minutesRemainingView = (CustomTextView) findViewById(R.id.tv_min_remaining);
        loadSheddingView = (CustomTextView) findViewById(R.id.tv_loadshedding_message);
        // This call must follow the findViewById calls, since it writes to every view field.
        refreshSchedule();
    }

    /**
     * Updates the schedule information shown upon home screen
     */

    private void refreshSchedule() {
        todayDateView.setText(getResources().getString(NepaliLocalizer.selectIntByLanguage(R.string.today, R.string.today_np)));
        tomorrowDateView.setText(getResources().getString(NepaliLocalizer.selectIntByLanguage(R.string.tomorrow, R.string.tomorrow_np)));
        try {
            // dayLabels is indexed from 0 for Sunday. Tomorrow uses weekday % 7, so Saturday (7)
            // wraps to 0, while today uses weekday - 1. For Tuesday (3), tomorrow is index 3 and
            // today is index 2.
            tomorrowScheduleView.setText(NepaliLocalizer.localizeText(scheduleGroup.dayLabels[weekday % 7], context).toLowerCase());
            todayTimeView.setText(NepaliLocalizer.localizeText(scheduleGroup.dayLabels[weekday - 1], context).toLowerCase());
            // The status is computed from the weekday and the current Nepal time in whole epoch
            // seconds.
            PowerStatus status = scheduleGroup.updateStatus(weekday, (DateTimeUtils.nowInNepal().getTimeInMillis()) / 1000L);
            // Remaining seconds go back to milliseconds for splitDuration. The result is read as
            // hours at index 0 and minutes at index 1.
            String[] timeRemaining = LoadSheddingSchedule.splitDuration(status.getRemainingSeconds() * 1000L, 1);
            AppLog.d("timeRemaining array size" + timeRemaining.length);
            minutesRemainingView.setText(NepaliLocalizer.localizeText(timeRemaining[1], context));
            // When the hours text is empty, the separator and hours views are hidden, leaving only
            // the minutes.
            if (!TextUtils.isEmpty(NepaliLocalizer.localizeText(timeRemaining[0], context))) {
                hoursRemainingView.setText(NepaliLocalizer.localizeText(timeRemaining[0], context));
            } else {
                timeSeparatorView.setVisibility(GONE);
                hoursRemainingView.setVisibility(GONE);
            }
            // A power-on status shows the "off" message with the bulb-on icon; otherwise the "on"
            // message with the bulb-off icon.
            if (status.isPowerOn()) {
                loadSheddingView.setText(getResources().getString(NepaliLocalizer.selectIntByLanguage(R.string.loadshedding_message_off, R.string.loadshedding_message_off_nep)));
                statusIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_bulb_on_home));
            } else {
                statusIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_bulb_off_home));
                loadSheddingView.setText(getResources().getString(NepaliLocalizer.selectIntByLanguage(R.string.loadshedding_message_on, R.string.loadshedding_message_on_nep)));
            }

        } catch (IndexOutOfBoundsException exception) {
            // A null scheduleGroup or an out-of-range label index ends up here. The stack trace is
            // printed, and views already set keep their text.
            exception.printStackTrace();
        } catch (NullPointerException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Saves the group information to field
     *
     * @param group Group id of selected group
     */

    private void setCurrentGroup(int group) {
        this.groupNumber = group;
        // If groupEntries is null, scheduleGroup stays null. Otherwise group must lie between 1
        // and the array length, or the index throws.
        if (Splashscreen.groupEntries != null)
            scheduleGroup = Splashscreen.groupEntries[group - 1];
    }
}
