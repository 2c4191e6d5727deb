/*
 * Displays a Nepali calendar that pages by month, along with the selected date's tithi, event text
 * and image, and a list of the displayed month's entries read from a local CalendarDao. The pager
 * position encodes year and month counted from 2000, and each page change rewrites currentDate,
 * the month label and the list. Paging back into the first six months of a year can download the
 * previous year's entries. Swipe-to-refresh downloads newer entries for the month, stores them and
 * rebuilds the list. Month fragments report taps through onDateSelected, which reads from the
 * shared tithiList field.
 */
package com.cms.xml.ui.calendar;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.xml.R;
import com.cms.xml.ScheduleLoaderTask;
import com.cms.xml.adapter.TodayInNepalAdapter;
import com.cms.xml.adapter2.DayNameAdapter;
import com.cms.xml.adapter2.MonthPagerAdapter;
import com.cms.xml.calendar.CalendarDate;
import com.cms.xml.calendar.util.BsDateConverter;
import com.cms.xml.calendar.util.NepaliText;
import com.cms.xml.customviews.CustomTextView;
import com.cms.xml.customviews.CustomViewPager;
import com.cms.xml.data.TithiEntry;
import com.cms.xml.data.CalendarDao;
import com.cms.xml.data.ItemsResponse;
import com.cms.xml.listener.Refreshable;
import com.cms.xml.sync.ScheduleSync;
import com.cms.xml.utils.AppLog;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements CalendarFragment.OnDateSelectedListener and passes itself to MonthPagerAdapter, so
 * the month pages can call back into it when the user picks a day.
 */
public class CalendarFragment2 extends Fragment implements CalendarFragment.OnDateSelectedListener {
    public static String TAG = CalendarFragment2.class.getSimpleName();

    private TextView monthYearText;

    private TextView prevButton, nextButton;

    private GridView weekdayHeaders;

    private ProgressDialog progressDialog;

    /**
     * Only year and month are rewritten, by setDateFromPosition. Day stays 1, and the 2000/1 start
     * is replaced in onViewCreated before anything reads it.
     */
    private CalendarDate currentDate = new CalendarDate(2000, 1, 1);

    private CustomViewPager calendarPager;

    private CustomTextView selectedDateText,errorText;

    private CustomTextView selectedTithiText;

    private CustomTextView selectedEventText;

    private ImageView selectedImage;

    private RecyclerView tithiRecycler;

    /**
     * Entries for the displayed month, sorted by day, with a "last_item" sentinel at the end. This
     * is null when the DAO returns null.
     */
    private List<TithiEntry> tithiList;

    private TodayInNepalAdapter tithiAdapter;

    /**
     * The pager index of the displayed month, equal to (year - 2000) * 12 + month - 1.
     */
    private int currentPosition = 0;

    private CalendarDao tithiDb;

    private SwipeRefreshLayout refreshLayout;

    /**
     * Notified on every scroll-state change of the entry list. It stays null until
     * setScrollListener is called.
     */
    private Refreshable scrollListener;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_today_in_nepal, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This call only reaches the superclass implementation.
        onAttachFragment(getParentFragment());

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The DAO must exist before refreshTithiList runs below, because loadMonthTithi reads it.
        tithiDb = new CalendarDao(getActivity());


        monthYearText = (TextView) view.findViewById(R.id.monthYear);
        prevButton = (TextView) view.findViewById(R.id.prev);
        nextButton = (TextView) view.findViewById(R.id.next);
        weekdayHeaders = (GridView) view.findViewById(R.id.calendar_headers);

        weekdayHeaders.setAdapter(new DayNameAdapter(getActivity()));

        calendarPager = (CustomViewPager) view.findViewById(R.id.calendarPager);
        // One page on each side is kept alive, so the neighbouring months stay built.
        calendarPager.setOffscreenPageLimit(1);
        calendarPager.setAdapter(new MonthPagerAdapter(this, getChildFragmentManager()));

        selectedDateText = (CustomTextView) view.findViewById(R.id.selected_date);
        selectedTithiText = (CustomTextView) view.findViewById(R.id.selected_date_tithi);
        selectedEventText = (CustomTextView) view.findViewById(R.id.selected_date_event);
        selectedImage = (ImageView) view.findViewById(R.id.selected_date_image);
        errorText = (CustomTextView) view.findViewById(R.id.tv_error_message);

        tithiRecycler = (RecyclerView) view.findViewById(R.id.recycler_view_today_in_nepal);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        tithiRecycler.setLayoutManager(mLayoutManager);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshEvents);


        CalendarDate todayDate = new CalendarDate(Calendar.getInstance()).toNepali();
        AppLog.i("HomeScreenFragmentV2","Today Date::"+todayDate.toString());
        // Example: today 2080/3 gives (2080 - 2000) * 12 = 960, then 960 + 3 - 1 = 962.
        int position = (todayDate.year - 2000) * 12;
        currentPosition = position + todayDate.month - 1;
        calendarPager.setCurrentItem(currentPosition);

        tithiList = new ArrayList<>();

        // Converts the position back to year and month so the label and list queries use today's
        // month.
        setDateFromPosition(currentPosition);
        updateMonthLabel();

        // This runs before showTodayDate so that tithiList already holds today's month when the
        // details are looked up.
        refreshTithiList();
        showTodayDate();
        if (tithiList.isEmpty()) {
            errorText.setVisibility(View.VISIBLE);
            tithiRecycler.setVisibility(View.GONE);
        } else {
            // When the sentinel is first, the month has no real entries, so the error text is
            // shown. The list's visibility is left as it was.
            if ("last_item".equals(tithiList.get(0).getTithi())) {
                errorText.setVisibility(View.VISIBLE);
            } else {
                errorText.setVisibility(View.GONE);
                tithiRecycler.setVisibility(View.VISIBLE);
            }
        }
        calendarPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                AppLog.i(TAG,"onPageSelected");

                // currentDate has to change before refreshTithiList, which builds its query key
                // from it.
                setDateFromPosition(position);
                updateMonthLabel();
                // The comparison uses the previous position, because currentPosition is only
                // updated afterwards. Moving back to any month before 7 triggers the previous-year
                // check.
                if(position<currentPosition){
                    if(currentDate.month<7)
                        loadPreviousYearTithi();
                }
                currentPosition=position;
                refreshTithiList();

            }
        });

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.i(TAG, "prev month");
                // This only changes the pager, and onPageSelected then does the rest of the
                // update.
                calendarPager.setCurrentItem(currentPosition - 1);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.i(TAG, "next month");
                calendarPager.setCurrentItem(currentPosition + 1);
            }
        });
        tithiRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                             @Override
                             public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                 super.onScrolled(recyclerView, dx, dy);
                             }

                             @Override
                             public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                 super.onScrollStateChanged(recyclerView, newState);

                                 // Every scroll-state change, including each change back to idle,
                                 // calls onRefresh when a listener is set.
                                 if(scrollListener!=null){
                                     scrollListener.onRefresh();
                                 }
                             }
                         }
        );

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                AppLog.i(TAG, "currentyearmonth::" + currentDate.year + "-" + currentDate.month);
                // The key is not zero-padded. Example: 2080/3 is sent as "2080-3".
                loadLatestTithi(currentDate.year + "-" + currentDate.month);
            }
        });
    }
    /**
     * Downloads the newest entries for the given year-month and stores them in the database. It
     * then rebuilds the list from the downloaded items that fall in the displayed month. With no
     * connection it stops the refresh spinner and returns without a request.
     */
    private void loadLatestTithi(String currentYearMonth) {
        if (!ScheduleSync.isNetworkConnected(getActivity())) {
            refreshLayout.setRefreshing(false);
            return;
        }
        Ion.with(getActivity())
                .load("https://tithi.example/tithi/api/v1/tithi?latest="+currentYearMonth)
                .setHeader("Accept", "application/json")
                .as(new TypeToken<ItemsResponse>() {
                })
                .setCallback(new FutureCallback<ItemsResponse>() {
                    @Override
                    public void onCompleted(Exception e, ItemsResponse result) {
                        AppLog.i(TAG, "onCompleted");
                        // The spinner is stopped before the result is checked, so it also stops
                        // when the request fails.
                        refreshLayout.setRefreshing(false);
                        if (e == null && result != null) {
                            CalendarDao tithiDB = new CalendarDao(getActivity());
                            if (result.items != null) {
                                for (TithiEntry item:result.items
                                     ) {
                                    // yearMonth is the date up to its last '-'. Example:
                                    // "2080-03-15" gives "2080-03". An item with no date, or one
                                    // without '-', is skipped.
                                    if (item.getNpDate() == null || item.getNpDate().lastIndexOf("-") < 0) {
                                        continue;
                                    }
                                    int index = item.getNpDate().lastIndexOf("-");
                                    String date = item.getNpDate().substring(0,index);
                                    item.setDateMonth(date);
                                    AppLog.i(TAG,"yearMonth::"+date);

                                    // The insert-or-update choice depends on whether the database
                                    // holds any rows for the displayed month, not for the item's
                                    // own month. A null result and an empty result both lead to
                                    // insert.
                                    List<TithiEntry> items = tithiDB.loadByMonth(currentYearMonth());
                                    if(items!=null){
                                        if(items.size()>0){
                                            tithiDB.update(item);
                                        }else{
                                            tithiDB.insert(item);
                                        }
                                    }else{
                                        tithiDB.insert(item);
                                    }

                                }

                                // The list and adapter are only replaced when the response has
                                // items. An empty response leaves the current list on screen.
                                if(result.items.size()>0){
                                    tithiList = new ArrayList<>();
                                    errorText.setVisibility(View.GONE);
                                    for (TithiEntry item:result.items
                                            ) {
                                        //load item of set date
                                        if(item.getNpDate() != null && item.getNpDate().contains(currentYearMonth())){
                                            if(!TextUtils.isEmpty(item.getExtra())){
                                                tithiList.add(item);
                                            }

                                        }

                                    }
                                    for (int i=0;i<tithiList.size();i++) {
                                        TithiEntry item = tithiList.get(i);
                                        int indexOfDate = item.getNpDate().lastIndexOf("-");

                                        // The day is the text after the last '-'. Example:
                                        // "2080-03-15" gives 15. Integer.valueOf throws if that
                                        // text is not a number.
                                        String entryDay = item.getNpDate().substring(indexOfDate+1);

                                        //store day in list
                                        tithiList.get(i).setDay(Integer.valueOf(entryDay));
                                    }
                                    // The sentinel is added after sorting, so it stays last.
                                    Collections.sort(tithiList, new TithiDateComparator());

                                    //add last item
                                    if(tithiList!=null){
                                        TithiEntry item = new TithiEntry();
                                        item.setTithi("last_item");
                                        item.setExtra(null);
                                        tithiList.add(item);
                                    }

                                    tithiAdapter = new TodayInNepalAdapter(getActivity(), tithiList);
                                    tithiRecycler.setAdapter(tithiAdapter);
                                }
                            }



                        }

                    }
                });

    }

    /**
     * Builds the zero-padded year-month key used for database lookups. Examples: 2080/3 gives
     * "2080-03", and 2080/11 gives "2080-11".
     */
    private String currentYearMonth() {
        String currentMonth = "";
        if(currentDate.month<10){
            currentMonth="0"+currentDate.month;
        }else{
            currentMonth=String.valueOf(currentDate.month);
        }

        return currentDate.year+"-"+currentMonth;
    }

    /**
     * Checks whether the database holds entries for the same month one year earlier. It downloads
     * that whole year only when the lookup returns an empty non-null list, the year is above 2070
     * and the device is online. Example: 2080/3 looks up "2079-03" and may fetch 2079.
     */
    private void loadPreviousYearTithi() {
        AppLog.i(TAG,"getPreviousYearTithi");

        String currentMonth = "";
        if(currentDate.month<10){
            currentMonth="0"+String.valueOf(currentDate.month);
        }else{
            currentMonth=String.valueOf(currentDate.month);
        }
        String currentYearMonth = (currentDate.year-1)+"-"+currentMonth;

        List<TithiEntry> previousYearList = tithiDb.loadByMonth(currentYearMonth);
        // A null result from loadByMonth skips the download, just as a non-empty result does.
        if(previousYearList!=null  && previousYearList.size()==0){
            if(currentDate.year>2070){
                if(ScheduleSync.isNetworkConnected(getActivity())){//do it on online mode only
                    //no previous year tithi available
                    loadYearTithi(currentDate.year-1);
                }
            }


        }

    }

    /**
     * Downloads every entry of a year and inserts each one that has a dated npDate, with its
     * year-month prefix as dateMonth. A progress dialog blocks the screen until the response
     * arrives. The displayed list is not rebuilt here.
     */
    private void loadYearTithi(int year) {
        if (!ScheduleSync.isNetworkConnected(getActivity())) {
            return;
        }
        showProgressDialog();
        Ion.with(getActivity())
                .load("https://tithi.example/tithi/api/v1/tithi?year="+year)
                .addHeader("Accept", "application/json")
                .as(new TypeToken<ItemsResponse>() {
                })
                .setCallback(new FutureCallback<ItemsResponse>() {
                    @Override
                    public void onCompleted(Exception e, ItemsResponse result) {
                        AppLog.i(TAG, "onCompleted");
                        if (e == null && result != null) {
                            CalendarDao tithiDB = new CalendarDao(getActivity());
                            if (result.items != null) {
                                for (TithiEntry item:result.items
                                        ) {
                                    if (item.getNpDate() == null || item.getNpDate().lastIndexOf("-") < 0) {
                                        continue;
                                    }
                                    int index = item.getNpDate().lastIndexOf("-");
                                    item.setDateMonth(item.getNpDate().substring(0,index));

                                    tithiDB.insert(item);
                                }
                            }
                            // The dialog is dismissed on both success and failure, so it never
                            // outlives the request.
                            if(progressDialog!=null)
                                progressDialog.dismiss();
                        } else {
                            AppLog.i(TAG, "onError");
                            if(progressDialog!=null)
                                progressDialog.dismiss();
                        }

                    }
                });
    }

    /**
     * Stores the listener that the entry list's scroll listener calls on each scroll-state change.
     * Passing null turns those calls off.
     */
    public void setScrollListener(Refreshable listener) {
        scrollListener = listener;
    }

    /**
     * Reloads the displayed month from the database and shows only the entries that have non-empty
     * extra text. The sentinel has null extra text, so it never reaches this adapter. The error
     * text is chosen from the unfiltered list.
     */
    private void refreshTithiList() {
         loadMonthTithi();

        // This line needs loadMonthTithi to leave a non-null list.
        AppLog.i(TAG,"changeTithiList size::"+tithiList.size());
        List<TithiEntry> newList = new ArrayList<>();
        for (TithiEntry item: tithiList) {
            if (!TextUtils.isEmpty(item.getExtra())){
                newList.add(item);
            }
        }

        tithiAdapter = new TodayInNepalAdapter(getActivity(), newList);
        tithiRecycler.setAdapter(tithiAdapter);

        if(tithiList!=null){
            if (tithiList.isEmpty()) {
                errorText.setVisibility(View.VISIBLE);
                tithiRecycler.setVisibility(View.GONE);
            } else {
                // A sentinel in first place means loadMonthTithi found no rows for the month.
                if ("last_item".equals(tithiList.get(0).getTithi())) {
                    errorText.setVisibility(View.VISIBLE);
                } else {
                    errorText.setVisibility(View.GONE);
                    tithiRecycler.setVisibility(View.VISIBLE);
                }
            }

        }

    }

    /**
     * Recreates the month adapter and moves back to currentPosition, so returning to the screen
     * shows the same month with fresh pages.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (calendarPager != null) {
            calendarPager.setAdapter(new MonthPagerAdapter(this, getChildFragmentManager()));
            calendarPager.setCurrentItem(currentPosition);
        }
    }
    /**
     * Replaces tithiList with the displayed month's rows from the database. It uses the same
     * zero-padded key as currentYearMonth, stores each row's day number, sorts by day and appends
     * the "last_item" sentinel. An empty result still gets the sentinel, and a null result stays
     * null with no sentinel.
     */
    private void loadMonthTithi(){
        tithiList = new ArrayList<>();
        String currentMonth = "";
        if(currentDate.month<10){
            currentMonth="0"+currentDate.month;
        }else{
            currentMonth=String.valueOf(currentDate.month);
        }
        String currentYearMonth = currentDate.year+"-"+currentMonth;
        tithiList = tithiDb.loadByMonth(currentYearMonth);

        if(tithiList!=null){
            for (int i=0;i<tithiList.size();i++) {
                TithiEntry item = tithiList.get(i);
                // Each row is expected to have an npDate. The text after its last '-' becomes the
                // day, for example 15 from "2080-03-15".
                int indexOfDate = item.getNpDate().lastIndexOf("-");

                String entryDay = item.getNpDate().substring(indexOfDate+1);

                //store day in list
                tithiList.get(i).setDay(Integer.valueOf(entryDay));
            }
            Collections.sort(tithiList, new TithiDateComparator());
            //add last item
            TithiEntry item = new TithiEntry();
            item.setTithi("last_item");
            item.setExtra(null);
            tithiList.add(item);
        }

    }


    /**
     * A raw Comparator, so it casts both arguments to TithiEntry and throws on any other type.
     */
    public class TithiDateComparator implements Comparator {
        @Override
        public int compare(Object first, Object second) {
            TithiEntry firstItem = (TithiEntry) first;
            TithiEntry secondItem = (TithiEntry) second;

            return compareEntries(firstItem,secondItem);
        }

        /**
         * Orders entries by ascending day using subtraction. Example: days 15 and 3 give 12, so 3
         * sorts first. Day numbers are small, so the difference cannot overflow.
         */
        public int compareEntries(TithiEntry firstItem, TithiEntry secondItem) {
            return firstItem.getDay() - secondItem.getDay();
        }
    }

    /**
     * Adds nothing beyond the superclass call. onCreate calls it with the parent fragment.
     */
    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    /**
     * Converts the device's current date to a Nepali date and shows its details.
     */
    private void showTodayDate() {
        CalendarDate todayDate = new CalendarDate(Calendar.getInstance()).toNepali();
        showDateDetails(todayDate);
    }

    /**
     * The inverse of the position formula. Example: 962 gives 2000 + 962 / 12 = 2080 and 1 + 962 %
     * 12 = 3.
     */
    private void setDateFromPosition(int position) {
        int year = 2000 + (position / 12);
        int month = 1 + (position % 12);
        currentDate.year = year;
        currentDate.month = month;
    }

    /**
     * Builds the label from the year in Nepali digits and the month name, for example the year
     * 2080 followed by the name of month 3.
     */
    private void updateMonthLabel() {
        String label = NepaliText.toNepaliDigits(currentDate.year + "") + " " + NepaliText.monthName(currentDate.month);
        monthYearText.setText(label);
    }

    /**
     * Shows the weekday and date in Nepali digits, then the tithi, event and image of the first
     * entry in tithiList whose npDate equals d.toString(). Only the displayed month's entries are
     * searched, so a date from another month shows " - " for both tithi and event.
     */
    private void showDateDetails(CalendarDate d) {
        // The weekday name is looked up at dayOfWeek minus one.
        String selectedDay  = NepaliText.weekdayName(BsDateConverter.dayOfWeek(d) - 1) + " " + NepaliText.toNepaliDigits(Integer.toString(d.year)) + "/"
                + NepaliText.toNepaliDigits(Integer.toString(d.month)) + "/" + NepaliText.toNepaliDigits(Integer.toString(d.day));

        selectedDateText.setText(selectedDay);

        String tithi="";
        String event ="";
        String eventImage="";

        if(tithiList!=null){
            for (TithiEntry item : tithiList) {
                if(d.toString().equals(item.getNpDate())){
                    tithi=item.getTithi();
                    event = item.getExtra();
                    eventImage = item.getImage();
                    break;
                }
            }

        }

        if(!TextUtils.isEmpty(event)){
            // On API 24 and above, the two-argument fromHtml is called with flags 0. Older
            // versions use the one-argument form.
            if(Build.VERSION.SDK_INT>=24){
                selectedEventText.setText(Html.fromHtml(event, 0));
            } else {
                selectedEventText.setText(Html.fromHtml(event));
            }
        }else{
            selectedEventText.setText(" - ");
        }

        if(!TextUtils.isEmpty(tithi)){
            if(Build.VERSION.SDK_INT>=24){
                selectedTithiText.setText(Html.fromHtml(tithi, 0));
            } else {
                selectedTithiText.setText(Html.fromHtml(tithi));
            }
        }else{
            selectedTithiText.setText(" - ");
        }

        // When there is no image URL, the image view is left unchanged and keeps whatever it
        // showed before.
        if(!TextUtils.isEmpty(eventImage)){
            Ion.with(selectedImage)
                    .load(eventImage);
        }
    }

    /**
     * Called by the month pages when a day is tapped, and shows that day's details.
     */
    @Override
    public void onDateSelected(CalendarDate d) {
        AppLog.i(TAG, "Selected date: " + d.toString());
        showDateDetails(d);
    }

    /**
     * Creates a fresh dialog each time and stores it in progressDialog so the request callback can
     * dismiss it. The dialog cannot be cancelled by the user.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminateDrawable(getResources()
                .getDrawable(R.drawable.my_progress_indeterminate));
        progressDialog.setMessage("Loading calendar data...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setMax(100);
        progressDialog.setProgressDrawable(getResources().getDrawable(
                R.drawable.nls_progressbar));
        try {
            // The dialog is not shown once the activity is finishing. Any exception from this
            // check or from show is logged and ignored.
            if (!getActivity().isFinishing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            AppLog.i(ScheduleLoaderTask.class.getName(), "progress bar error");
        }

    }

}
