/*
 * Shows a month-by-month Nepali calendar in a view pager, with the month and year in Nepali digits
 * above it and details for one selected date below it. Pages map to months counted from month 1 of
 * year 2000, so position = (year - 2000) * 12 + (month - 1); the pager, the previous and next
 * buttons and the title all go through this mapping. The date panel starts on today and changes
 * when a CalendarFragment reports a date through onDateSelected, showing the weekday, the date and
 * its tithi from TithiLookup.
 */
package com.cms.xml.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.xml.R;
import com.cms.xml.adapter2.DayNameAdapter;
import com.cms.xml.adapter2.MonthPagerAdapter;
import com.cms.xml.calendar.CalendarDate;
import com.cms.xml.customviews.CustomViewPager;
import com.cms.xml.dateutils.BsDateConverter;
import com.cms.xml.dateutils.NepaliText;
import com.cms.xml.tithi.TithiLookup;
import com.cms.xml.ui.calendar.CalendarFragment;
import com.cms.xml.utils.AppLog;

import java.util.Calendar;

public class CalendarActivity extends AppCompatActivity
        implements CalendarFragment.OnDateSelectedListener {

    public static String TAG = CalendarActivity.class.getSimpleName();

    private TextView monthYearText;
    private TextView prevButton;
    private TextView nextButton;

    private GridView headerGrid;  // days of weeks

    private CustomViewPager calendarPager;

    private TextView selectedDateText;
    private TextView selectedTithiText;
    private ImageView selectedDateImage;


    /**
     * Holds the year and month of the visible page for updateMonthTitle; updateCurrentMonth
     * changes only those two, so the day stays 1.
     */
    private CalendarDate currentDate = new CalendarDate(2000, 1, 1);
    /**
     * Index of the visible month page, kept in step by the pager listener and the two buttons.
     */
    private int currentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().b(true);
            getSupportActionBar().a(true);
        }

        // setting up view control
        monthYearText = (TextView) findViewById(R.id.monthYear);

        prevButton = (TextView) findViewById(R.id.prev);
        nextButton = (TextView) findViewById(R.id.next);

        headerGrid = (GridView) findViewById(R.id.calendar_headers);
        headerGrid.setAdapter(new DayNameAdapter(this));

        calendarPager = (CustomViewPager) findViewById(R.id.calendarPager);
        // Keeps one month page on each side of the visible one alive.
        calendarPager.setOffscreenPageLimit(1);
        calendarPager.setAdapter(new MonthPagerAdapter(this, getSupportFragmentManager()));

        selectedDateText = (TextView) findViewById(R.id.selected_date);
        selectedTithiText = (TextView) findViewById(R.id.selected_date_tithi);
        selectedDateImage = (ImageView) findViewById(R.id.selected_date_image);

        // get today's date
        CalendarDate today = new CalendarDate(Calendar.getInstance()).toNepali();

        AppLog.i("HomeScreenFragmentV2", "Today Date::" + today.toString());

        // get current page of today
        int minYear = 2000;
        // E.g. 2075 month 3 gives (2075 - 2000) * 12 + 2 = 902.
        currentPage = (today.year - minYear) * 12 + (today.month - 1);

        // go to today page
        calendarPager.setCurrentItem(currentPage);

        // update page header
        updateCurrentMonth(currentPage);
        updateMonthTitle();

        showToday();

        // listeners for grid and button and pager change

        calendarPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Fires on swipes and also when a button's setCurrentItem changes the page, so
                // both paths update the same fields.
                currentPage = position;
                updateCurrentMonth(position);
                updateMonthTitle();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back one page, i.e. one month; the index is stored first so the pager, the
                // fields and the title all use the new value.
                currentPage--;
                calendarPager.setCurrentItem(currentPage);
                updateCurrentMonth(currentPage);
                updateMonthTitle();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPage++;
                calendarPager.setCurrentItem(currentPage);
                updateCurrentMonth(currentPage);
                updateMonthTitle();
            }
        });

    }

    private void showToday() {
        // get today's date
        showSelectedDate(new CalendarDate(Calendar.getInstance()).toNepali());
    }

    private void updateCurrentMonth(int position) {
        // update current month and year
        int minYear = 2000;
        int year = position / 12 + minYear;
        int month = position % 12 + 1;
        currentDate.year = year;
        currentDate.month = month;
    }

    private void updateMonthTitle() {
        // set month title
        String title = NepaliText.toNepaliNumber(currentDate.year + "") + " " + NepaliText.monthName(currentDate.month);
        monthYearText.setText(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's Up arrow arrives as android.R.id.home and acts like Back; the superclass
        // is still called for every item.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDateSelected(CalendarDate date) {
        showSelectedDate(date);
    }

    private void showSelectedDate(CalendarDate d) {
        // The value from BsDateConverter.dayOfWeek is lowered by one before indexing
        // NepaliText.dayName; year, month and day are each written in Nepali digits and joined
        // with "/".
        String selected = NepaliText.dayName(BsDateConverter.dayOfWeek(d) - 1) + " "
                + NepaliText.toNepaliNumber(Integer
                .toString(d.year))
                + "/" +
                NepaliText.toNepaliNumber(Integer.toString(d.month))
                + "/" +
                NepaliText.toNepaliNumber(Integer.toString(d.day));
        selectedDateText.setText(selected);

        // A new lookup is built each time a date is shown.
        TithiLookup lookup = new TithiLookup(this);
        // Keyed by CalendarDate.toString(). A null result clears the tithi text.
        Pair<String, String> tithi = lookup.lookupTithi(d.toString());
        if (tithi != null) {
            // Only the first element of the pair is shown.
            selectedTithiText.setText(tithi.first);
            if (!TextUtils.isEmpty(tithi.second)) {
            }
        } else {
            selectedTithiText.setText("");
        }
    }
}
