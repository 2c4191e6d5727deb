/*
 * Shows one month as a grid of day numbers and reports a tapped day to a listener. setSelectedDate
 * finds the column of the month's first day and today's date. onCreate adds the month's length,
 * and buildDayGrid turns these into cell values and finds today's cell. onViewCreated rebuilds the
 * grid, hands it to the adapter and turns each tap into a CalendarDate built from displayDate's
 * year and month. onCreate sets all of these fields, so the grid relies on onCreate running before
 * the view is made.
 */
package com.cms.xml.ui.calendar;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.cms.xml.R;
import com.cms.xml.adapter2.DateGridAdapter;
import com.cms.xml.calendar.util.BsDateConverter;
import com.cms.xml.calendar.CalendarDate;
import com.cms.xml.utils.AppLog;

import java.util.Calendar;

public class CalendarFragment extends Fragment {

    private static final String TAG = CalendarFragment.class.getSimpleName();
    private GridView calendarGrid;
    private int selectedPosition = -1;
    private CalendarDate clickedDate;
    private CalendarDate selectedDate;
    /**
     * The month shown. setSelectedDate stores this same object in onCreate, so it is also
     * selectedDate, and setDisplayMonth's in-place changes show through both.
     */
    private CalendarDate displayDate = new CalendarDate(2000, 1, 1);
    private CalendarDate todayDate;
    /**
     * Column of the month's first day, 0 to 6, set by setSelectedDate.
     */
    private int firstDayOffset = 0;
    private int daysInMonth = 0;
    /**
     * Thirty-five cells, each holding a day number or 0 for a blank cell. buildDayGrid rewrites it
     * in place and returns it.
     */
    private int[] dayGrid = new int[35];
    private DateGridAdapter calendarAdapter;
    /**
     * Index of today's cell, set by buildDayGrid only when the shown month is today's month.
     */
    private int todayPosition = -1;

    private OnDateSelectedListener listener;

    public interface OnDateSelectedListener {
        void onDateSelected(CalendarDate clickedDate);
    }

    public CalendarFragment() {
    }

    /**
     * The framework recreates fragments through the no-arg constructor, so a listener passed here
     * is lost after re-creation; onCreate then takes the hosting fragment as the listener.
     */
    @SuppressLint("ValidFragment")
    public CalendarFragment(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (listener == null && getParentFragment() instanceof OnDateSelectedListener) {
            listener = (OnDateSelectedListener) getParentFragment();
        }
        setRetainInstance(true); //retain the variables in the fragment
        setSelectedDate(displayDate);
        // Must follow setSelectedDate, which sets selectedDate. buildDayGrid then needs both
        // daysInMonth and firstDayOffset.
        daysInMonth = BsDateConverter.getDaysInMonth(selectedDate.year, selectedDate.month);
        buildDayGrid();
    }


    private int[] buildDayGrid() {
        int j = 0;

        for (int i = 0; i < 35; i++) {
            // Cells firstDayOffset through firstDayOffset + daysInMonth - 1 get days 1 to
            // daysInMonth. For example, offset 3 puts day 1 in cell 3 and day 30 of a 30-day month
            // in cell 32.
            if (i >= firstDayOffset && i <= daysInMonth + firstDayOffset - 1) {
                dayGrid[i] = i + 1 - firstDayOffset;
            } else {

                // When the month runs past cell 34, daysInMonth + firstDayOffset - 35 leading
                // cells take the remaining days, and both branches store i + 36 - firstDayOffset.
                // Example: offset 6 and 31 days give an overflow of 2, so cells 0 and 1 hold 30
                // and 31 while cells 6 to 34 hold 1 to 29.
                if (i < daysInMonth + firstDayOffset - 35 && daysInMonth + firstDayOffset > 35) {
                    if (daysInMonth + firstDayOffset - 35 == 1) {
                        dayGrid[i] = (i + 35 + 1 - firstDayOffset);
                    } else if (daysInMonth + firstDayOffset - 35 >= 2) {
                        dayGrid[i] = (i + 35 + 1 - firstDayOffset);
                    }

                } else {

                    // All other cells are blanks, stored as 0.
                    dayGrid[i] = 0;
                }
            }
        }
        //find today's position in the grid
        for (; j < dayGrid.length; j++) {
            // The search runs only when the selected year and month equal today's. It stops at the
            // first cell whose value equals today's day; with no match, todayPosition keeps its
            // earlier value.
            if (selectedDate.year == todayDate.year
                    && selectedDate.month == todayDate.month) {
                if (dayGrid[j] == todayDate.day) {
                    todayPosition = j;
                    break;
                }
            }
        }
        return dayGrid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_calendar, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        calendarGrid = (GridView) view.findViewById(R.id.calendar);
        // buildDayGrid is evaluated before todayPosition in this argument list, so the position
        // passed matches the grid just built.
        calendarAdapter = new DateGridAdapter(getContext(), buildDayGrid(), todayPosition);
        calendarGrid.setAdapter(calendarAdapter);

        //the listener to be called when an item is clicked;
        calendarGrid.setOnItemClickListener(new GridView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // The item at the tapped position is cast to int and used as the day of the month.
                int clickedDay = (int) adapterView.getItemAtPosition(pos);
                clickedDate = new CalendarDate(displayDate.year, displayDate.month, clickedDay);

                // Reached when no listener was given and the hosting fragment is none.
                if(listener ==null)
                     throw new IllegalArgumentException("set listener");

                listener.onDateSelected(clickedDate);


            }
        });

    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);

    }

    /**
     * Changes only displayDate's year and month, in place; firstDayOffset, daysInMonth and the
     * grid are not recomputed here.
     */
    public void setDisplayMonth(int year, int month) {
        this.displayDate.year = year;
        this.displayDate.month = month;

    }

    public void setSelectedDate(CalendarDate selectedDate) {
        this.selectedDate = selectedDate;

        // Built from day 1 of the selected month. Its Gregorian weekday gives firstDayOffset: a
        // Wednesday gives DAY_OF_WEEK 4 and so offset 3. todayDate is today's date passed through
        // toNepali, and buildDayGrid compares it field by field with selectedDate.
        CalendarDate firstDay = new CalendarDate(this.selectedDate.year,
                this.selectedDate.month, 1);

        /* Calendar.SUNDAY=1, so subtract 1 to start the week from Sunday
                 * (first column); Sat=7
                 */
        firstDayOffset = firstDay.toGregorian().toCalendar().get(Calendar.DAY_OF_WEEK) - 1;
        //get today's date
        todayDate = (new CalendarDate(Calendar.getInstance())).toNepali();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    @TargetApi(11)
    public void onResume() {
        super.onResume();
        AppLog.i(TAG, "onResume");
    }


}
