/*
 * Drives the home screen: the load-shedding schedule for the selected group, a countdown to the
 * next power change, a group picker made of seven floating buttons, a flashlight shortcut and a
 * news list. The selected group, numbered 1 to 7, picks a LoadSheddingSchedule from
 * Splashscreen.groupEntries. refreshSchedule reads today's and tomorrow's entries from that
 * schedule, and updateTimeRemaining fills the countdown and the status icon. While registered, a
 * BroadcastReceiver reruns refreshSchedule on each minute tick, clock change or app
 * preference-change broadcast. News is fetched with Ion and cached in NewsDao; the cache is shown
 * when the device is offline.
 */
package com.cms.xml.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.cms.xml.AppController;
import com.cms.xml.LoadSheddingSchedule;
import com.cms.xml.NepaliLocalizer;
import com.cms.xml.R;
import com.cms.xml.ScheduleLoaderTask;
import com.cms.xml.adapter.NewsAdapter;
import com.cms.xml.config.DateTimeUtils;
import com.cms.xml.customviews.CustomProgressView;
import com.cms.xml.customviews.CustomTextView;
import com.cms.xml.customviews.LEDFlashlight;
import com.cms.xml.data.NewsDao;
import com.cms.xml.data.NewsItem;
import com.cms.xml.data.NewsResponse;
import com.cms.xml.data.PowerStatus;
import com.cms.xml.floatingactionbutton.FloatingActionsMenu;
import com.cms.xml.utils.AppLog;
import com.cms.xml.utils.NetworkUtils;
import com.cms.xml.widget.CustomScrollView;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.Calendar;
import java.util.List;

public class HomeFragment extends Fragment implements View.OnClickListener, FloatingActionsMenu.OnFloatingActionsMenuUpdateListener {

    private static final String TAG = HomeFragment.class.getName();

    private Tracker tracker;
    private ListView newsList;
    private NewsAdapter newsAdapter;
    protected CustomProgressView progressView;
    private SwipeRefreshLayout swipeRefresh;
    Typeface typeface;
    NewsDao newsDatabase;
    CustomScrollView scheduleScroll;

    private int todayDay;
    private int greenColor;
    private int redColor;
    private ImageButton statusIcon;

    private CustomTextView loadSheddingMessage;
    private CustomTextView todayTimeSchedule;
    private CustomTextView hoursRemaining;
    private CustomTextView minutesRemaining;
    private CustomTextView tomorrowSchedule;
    private CustomTextView viewFullNews;
    private CustomTextView todayDate;
    private CustomTextView tomorrowDate;
    private CustomTextView newsHeader;
    private CustomTextView timeSeparator;
    private ImageView downArrow;

    private FloatingActionButton flashlightButton;

    private LoadSheddingSchedule schedule;

    private FloatingActionsMenu groupMenu;
    /**
     * Group ids run from 1 to groupCount and map to index id - 1 in groupButtons, groupIcons and
     * groupIconsNepali, so all three arrays must hold groupCount entries.
     */
    private final int groupCount = 7;
    private com.cms.xml.floatingactionbutton.FloatingActionButton[] groupButtons =
            new com.cms.xml.floatingactionbutton.FloatingActionButton[groupCount];
    /**
     * The group number is 1-based and every array access subtracts one, so a value of 0 or above 7
     * would throw ArrayIndexOutOfBoundsException.
     */
    private int selectedGroup = 1;

    /**
     * Entry i is the icon for group i + 1 when Nepali is not enabled; groupIconsNepali holds the
     * icons used when it is.
     */
    private int[] groupIcons = new int[]{
            R.drawable.ic_group_one,
            R.drawable.ic_group_two,
            R.drawable.ic_group_three,
            R.drawable.ic_group_four,
            R.drawable.ic_group_five,
            R.drawable.ic_group_six,
            R.drawable.ic_group_seven};

    private int[] groupIconsNepali = new int[]{
            R.drawable.ic_group_one_nep,
            R.drawable.ic_group_two_nep,
            R.drawable.ic_group_three_nep,
            R.drawable.ic_group_four_nep,
            R.drawable.ic_group_five_nep,
            R.drawable.ic_group_six_nep,
            R.drawable.ic_group_seven_nep};

    /**
     * Each broadcast re-reads the clock and redraws the schedule and the countdown. Any exception
     * is logged instead of propagated, for example the NullPointerException raised when a tick
     * arrives after onAttach registered the receiver but before findViews has filled groupButtons.
     */
    private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try
            {
                refreshSchedule();
            }catch (Exception e)
            {
                AppLog.i(TAG,"scheduleArrayAdapter error in onReceive");
            }

        }
    };

    /**
     * Loads the schedule data, caches the two status colours, picks the initial group and
     * registers the time receivers, all before any view exists. The host must be a MainActivity,
     * because it is cast and then notified through onHomeScreenAttached.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            ScheduleLoaderTask.loadScheduleData(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        greenColor = getResources().getColor(R.color.green);
        redColor = getResources().getColor(R.color.Red);
        // A non-empty Splashscreen.gotoTarget takes priority over the saved "groupselect"
        // preference. For example, gotoTarget "3" selects group 3 and schedule groupEntries[2],
        // while an empty target with no saved value falls back to "1". Whichever string is used
        // must parse as an int.
        setSelectedGroup((Splashscreen.gotoTarget != null && Splashscreen.gotoTarget.length() != 0) ? Integer.parseInt(Splashscreen.gotoTarget) :
                Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("groupselect", "1")));

        registerTimeReceivers();
        ((MainActivity) getActivity()).onHomeScreenAttached();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Picks the schedule again from the group already chosen in onAttach; a
            // NullPointerException from a null groupEntries is caught and printed here.
            schedule = Splashscreen.groupEntries[selectedGroup - 1];
        } catch (NullPointerException exception) {
            exception.printStackTrace();
        }
        AppController application = (AppController) getActivity().getApplication();
        tracker  = application.getTracker();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_screen, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: findViews must assign the views and buttons before setupListeners and
        // refreshSchedule use them, and loadNews needs newsList, progressView and swipeRefresh.
        findViews(view);
        setupListeners();
        refreshSchedule();
        loadNews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registers the receiver that onPause unregisters, then redraws at once because minute
        // ticks that arrived while paused were not delivered.
        registerTimeReceivers();
        refreshSchedule();
        AppLog.d("Home Screen Fragment onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Matches the registration done in onResume.
        getActivity().unregisterReceiver(timeReceiver);
        if (groupMenu.c())
            groupMenu.a();
    }

    private void findViews(View view) {
        newsList = (ListView) view.findViewById(R.id.listview_news);
        progressView = (CustomProgressView) view.findViewById(R.id.progressbarNewsList);
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Bold.ttf");

        groupMenu = (FloatingActionsMenu) view.findViewById(R.id.floating_group_menu);
        groupMenu.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.grow_fab));
        // Slot 0 is the menu's own button from groupMenu.getButton(), and slots 1 to 6 come from
        // the layout. onClick parses each view's tag as its group number, so every one of these
        // buttons needs a numeric tag.
        groupButtons[0] = groupMenu.getButton();
        groupButtons[1] = (com.cms.xml.floatingactionbutton.FloatingActionButton) view.findViewById(R.id.floating_button_group_two);
        groupButtons[2] = (com.cms.xml.floatingactionbutton.FloatingActionButton) view.findViewById(R.id.floating_button_group_three);
        groupButtons[3] = (com.cms.xml.floatingactionbutton.FloatingActionButton) view.findViewById(R.id.floating_button_group_four);
        groupButtons[4] = (com.cms.xml.floatingactionbutton.FloatingActionButton) view.findViewById(R.id.floating_button_group_five);
        groupButtons[5] = (com.cms.xml.floatingactionbutton.FloatingActionButton) view.findViewById(R.id.floating_button_group_six);
        groupButtons[6] = (com.cms.xml.floatingactionbutton.FloatingActionButton) view.findViewById(R.id.floating_button_group_seven);

        // The icon follows the language: NepaliLocalizer.nepaliEnabled picks the _nep drawable at
        // the same index.
        groupButtons[0].setIcon(NepaliLocalizer.nepaliEnabled ? groupIconsNepali[0] : groupIcons[0]);
        groupButtons[1].setIcon(NepaliLocalizer.nepaliEnabled ? groupIconsNepali[1] : groupIcons[1]);
        groupButtons[2].setIcon(NepaliLocalizer.nepaliEnabled ? groupIconsNepali[2] : groupIcons[2]);
        groupButtons[3].setIcon(NepaliLocalizer.nepaliEnabled ? groupIconsNepali[3] : groupIcons[3]);
        groupButtons[4].setIcon(NepaliLocalizer.nepaliEnabled ? groupIconsNepali[4] : groupIcons[4]);
        groupButtons[5].setIcon(NepaliLocalizer.nepaliEnabled ? groupIconsNepali[5] : groupIcons[5]);
        groupButtons[6].setIcon(NepaliLocalizer.nepaliEnabled ? groupIconsNepali[6] : groupIcons[6]);
        flashlightButton = (FloatingActionButton) view.findViewById(R.id.floating_button_flash_light);

        todayDate = (CustomTextView) view.findViewById(R.id.tv_today_date);
        timeSeparator = (CustomTextView) view.findViewById(R.id.tv_time_separator);
        hoursRemaining = (CustomTextView) view.findViewById(R.id.tv_hr_remaining);
        minutesRemaining = (CustomTextView) view.findViewById(R.id.tv_min_remaining);
        loadSheddingMessage = (CustomTextView) view.findViewById(R.id.tv_loadshedding_message);
        todayTimeSchedule = (CustomTextView) view.findViewById(R.id.tv_today_time_schedule);
        tomorrowDate = (CustomTextView) view.findViewById(R.id.tv_tomorrow_date);
        tomorrowSchedule = (CustomTextView) view.findViewById(R.id.tv_tomorrow_schedule);
        downArrow = (ImageView) view.findViewById(R.id.iv_down_arrow);
        downArrow.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.overshoot_down_arrow));
        scheduleScroll = (CustomScrollView) view.findViewById(R.id.scrollview_schedule);
        scheduleScroll.setContext(this);

        viewFullNews = (CustomTextView) view.findViewById(R.id.textView_view_full_news);
        statusIcon = (ImageButton) view.findViewById(R.id.imageButton_status_icon);
        newsHeader = (CustomTextView) view.findViewById(R.id.textView_news_header);
        newsHeader.setText(getResources().getString(NepaliLocalizer.selectIntByLanguage(R.string.news, R.string.news_nep)));
        todayDate.setText(getResources().getString(NepaliLocalizer.selectIntByLanguage(R.string.today, R.string.today_np)));
        tomorrowDate.setText(getResources().getString(NepaliLocalizer.selectIntByLanguage(R.string.tomorrow, R.string.tomorrow_np)));
        String forword = getResources().getString(NepaliLocalizer.selectIntByLanguage(R.string.view_all_news, R.string.view_all_news_nep));
        // The label is the localized "view all news" text followed by the HTML-rendered
        // news_view_full_double_back string. Concatenating the Spanned result from Html.fromHtml
        // with a String turns it into plain text.
        viewFullNews.setText(forword + Html.fromHtml(getActivity().getResources().getString(R.string.news_view_full_double_back)));
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshGridView);
        swipeRefresh.setColorSchemeResources(R.color.green, R.color.green_pressed, R.color.brightGreen);
        // Pull-to-refresh reloads the news, and both showNews and showNewsError stop the spinner
        // again.
        swipeRefresh.setOnRefreshListener
                (new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        loadNews();
                    }
                });
    }

    private void setupListeners() {

        viewFullNews.setOnClickListener(this);
        groupMenu.setOnFloatingActionsMenuUpdateListener(this);
        // The first button has two roles. When groupMenu.c() returns false, it redraws with the
        // current group's icon in gray colours and calls groupMenu.b(). Otherwise it goes to the
        // fragment's onClick, whose default branch selects a group from the tag, the same way the
        // other group buttons are handled.
        groupButtons[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!groupMenu.c()) {
                    groupButtons[0].a(NepaliLocalizer.nepaliEnabled ?
                            groupIconsNepali[0] : groupIcons[0], R.color.gray, R.color.gray_pressed);
                    groupMenu.b();
                } else
                    HomeFragment.this.onClick(v);
            }
        });
        // The loop starts at 1 because button 0 has its own listener set above.
        for (int i = 1; i < groupCount; i++) {
            groupButtons[i].setOnClickListener(this);
        }
        flashlightButton.setOnClickListener(this);
    }

    /**
     * Keeps selectedGroup and schedule in step. groupEntries is indexed with groupId - 1, so
     * groupId must be between 1 and 7.
     */
    private void setSelectedGroup(int groupId) {
        selectedGroup = groupId;
        schedule = Splashscreen.groupEntries[selectedGroup - 1];
    }

    private void refreshSchedule() {
        // DAY_OF_WEEK gives 1 for Sunday through 7 for Saturday in Nepal time; subtracting one
        // gives the index of today's entry in dailySchedules.
        todayDay = DateTimeUtils.nowInNepal().get(Calendar.DAY_OF_WEEK);
        AppLog.d("today day :: "+todayDay);
        // Passes the selected group's icon, at index selectedGroup - 1 in the array for the
        // current language, with the fab_background and fab_pressed colours.
        groupButtons[0].a(NepaliLocalizer.nepaliEnabled ?
                        groupIconsNepali[selectedGroup - 1] : groupIcons[selectedGroup - 1],
                R.color.fab_background, R.color.fab_pressed);

        // This call must come after todayDay is set, because getStatus reads it.
        updateTimeRemaining();
        // For a Wednesday, todayDay is 4, so today's text comes from dailySchedules[3] and
        // tomorrow's from dailySchedules[4].
        todayTimeSchedule.setText(NepaliLocalizer.localizeText(schedule.dailySchedules[todayDay - 1], getActivity()).toLowerCase());
        // Tomorrow's index; Saturday (7) wraps around to Sunday (index 0)
        tomorrowSchedule.setText(NepaliLocalizer.localizeText(schedule.dailySchedules[todayDay % 7], getActivity()).toLowerCase());

    }

    private void updateTimeRemaining() {
        try
        {
            // getStatus takes the 1-based weekday and the current Nepal time in epoch seconds. The
            // remaining seconds are turned into milliseconds for splitDuration, whose element 0
            // fills the hours view and element 1 the minutes view.
            PowerStatus reminderSettings = schedule.getStatus(todayDay, DateTimeUtils.nowInNepal().getTimeInMillis()/1000L);
            String timeRemaining[] = LoadSheddingSchedule.splitDuration(reminderSettings.getRemainingSeconds() * 1000L, 1);
            AppLog.d("timeRemaining array size"+timeRemaining.length);
            minutesRemaining.setText(NepaliLocalizer.localizeText(timeRemaining[1], getActivity()));
            // When the localized hours string is empty, both the hours view and the separator are
            // hidden so only the minutes show.
            if (!TextUtils.isEmpty(NepaliLocalizer.localizeText(timeRemaining[0], getActivity()))) {
                hoursRemaining.setText(NepaliLocalizer.localizeText(timeRemaining[0], getActivity()));
                timeSeparator.setVisibility(View.VISIBLE);
                hoursRemaining.setVisibility(View.VISIBLE);
            } else {
                timeSeparator.setVisibility(View.GONE);
                hoursRemaining.setVisibility(View.GONE);
            }
            // Power on shows the bulb-on icon with the loadshedding_message_off text, and power
            // off shows the bulb-off icon with loadshedding_message_on.
            if (reminderSettings.isPowerOn()) {
                loadSheddingMessage.setText(getResources().getString(NepaliLocalizer.selectIntByLanguage(R.string.loadshedding_message_off, R.string.loadshedding_message_off_nep)));
                statusIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_bulb_on_home));
            } else {
                statusIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_bulb_off_home));
                loadSheddingMessage.setText(getResources().getString(NepaliLocalizer.selectIntByLanguage(R.string.loadshedding_message_on, R.string.loadshedding_message_on_nep)));
            }
        } catch(IndexOutOfBoundsException exception)
        {
            // Only IndexOutOfBoundsException is caught here, for example when splitDuration
            // returns fewer than two parts; any other exception goes up to the caller.
            exception.printStackTrace();
        }

    }

    public void onEmptyRefresh() {
    }

    public void onEmptyUpdate() {
    }

    /**
     * Grays all seven buttons, then gives the selected one back the fab colours so that only it
     * stands out.
     */
    private void resetGroupColors() {
        for (com.cms.xml.floatingactionbutton.FloatingActionButton groupButton : groupButtons) {
            groupButton.setColorNormalResId(R.color.gray);
            groupButton.setColorPressedResId(R.color.gray_pressed);
        }
        groupButtons[selectedGroup - 1].setColorNormalResId(R.color.fab_background);
        groupButtons[selectedGroup - 1].setColorPressedResId(R.color.fab_pressed);
    }

    /**
     * Grays only the outgoing selection. It must run before selectedGroup changes, while the old
     * index still points at the old button.
     */
    private void deselectGroup() {
        groupButtons[selectedGroup - 1].setColorNormalResId(R.color.gray);
        groupButtons[selectedGroup - 1].setColorPressedResId(R.color.gray_pressed);
    }

    @Override
    public void a() {
        downArrow.setVisibility(View.GONE);
        resetGroupColors();
    }

    @Override
    public void b() {
        downArrow.setVisibility(View.VISIBLE);
        refreshSchedule();
    }

    @Override
    public void onClick(View v) {
        // Any view that matches neither id is treated as a group button. Its tag goes through
        // String.valueOf and must parse to a number between 1 and 7; for example, tag "5" selects
        // groupEntries[4].
        switch (v.getId()) {
            case R.id.floating_button_flash_light:
                startActivity(new Intent(getActivity(), LEDFlashlight.class));
                break;
            case R.id.textView_view_full_news:
                Bundle extras = new Bundle();
                // The extras tell DashboardBaseActivity which section to open, using
                // DashboardFragment's key and its news label.
                extras.putString(DashboardFragment.argInApp,
                        DashboardFragment.newsLabel);
                startActivity(new Intent(getActivity(), DashboardBaseActivity.class).putExtras(extras));
                AppController.getInstance().trackEvent("Home Screen","View All News","Viewed All News Article");
                break;
            default:
                // Deselecting comes first, while selectedGroup still names the old button.
                deselectGroup();
                setSelectedGroup(Integer.parseInt(String.valueOf(v.getTag())));
                groupMenu.a();
                break;
        }
    }

    private void registerTimeReceivers() {
        // The same receiver is registered three times with different filters: minute ticks, manual
        // clock changes and the app's "NLS_USER_PREFERENCE_CHANGED" broadcast.
        getActivity().registerReceiver(timeReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        getActivity().registerReceiver(timeReceiver, new IntentFilter(Intent.ACTION_TIME_CHANGED));
        getActivity().registerReceiver(timeReceiver, new IntentFilter("NLS_USER_PREFERENCE_CHANGED"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }



    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (groupMenu.c()) {
                groupMenu.a();
            }
        }
    };



    /**
     * showLoading runs first and hides the list. The online branch finishes later in newsCallback,
     * while the offline branch reads the NewsDao cache right away and shows a message when the
     * cache is empty.
     */
    private void loadNews() {
        showLoading();
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            // Ion ties the request to this fragment and uses the TypeToken to parse the JSON body
            // into a NewsResponse.
            Ion.with(this)
                    .load("http://news-api.example/feature/api/app/getNewsNew?offset=0")
                    .setHeader("Accept", "application/json")
                    .as(new TypeToken<NewsResponse>() {
                    })
                    .setCallback(newsCallback);
        } else {
            newsDatabase = new NewsDao(getActivity());
            if (!newsDatabase.isEmpty()) {
                showNews(newsDatabase.getAllNews());
            } else {
                progressView.showMessage("Internet connection is not available.");
            }
        }

    }

    /**
     * A non-null e means the request or parsing failed, and the error state is shown. Otherwise
     * the status field decides: "success" shows the items and replaces the cache, and any other
     * value, "error" included, shows the error message.
     */
    FutureCallback<NewsResponse> newsCallback =
            new FutureCallback<NewsResponse>() {

                @Override
                public void onCompleted(Exception e, NewsResponse response) {
                    if (e == null) {
                        AppLog.d("Get Response :: " + response);
                        try {
                            if (TextUtils.equals("success", response.getStatus())) {
                                showNews(response.getNews());
                                // The cache is replaced only after a successful response, so
                                // offline loads show the last successful list; existing rows are
                                // deleted before the new items are inserted.
                                NewsDao saveInDatabase = new NewsDao(getActivity());
                                if (!saveInDatabase.isEmpty()) {
                                    saveInDatabase.deleteAll();
                                }
                                for (NewsItem newsItem : response.getNews()) {
                                    // A new NewsDao is created for each item, and each insertNews
                                    // call writes one row.
                                    NewsDao newsDatabase = new NewsDao(getActivity());
                                    newsDatabase.insertNews(newsItem);
                                }

                            } else if (TextUtils.equals("error", response.getStatus())) {
                                AppLog.d("News List Error " + response);
                                showNewsError();
                            } else {
                                AppLog.d("News List Error " + response);
                                showNewsError();
                            }
                        } catch (Exception error) {
                            // Exceptions here, such as a null status or news list, are only
                            // logged, so the screen stays in whatever state it had reached.
                            AppLog.d("Exception: " + error);

                        }
                    } else {
                        AppLog.d("News List Error with exception " + e + response);
                        showNewsError();

                    }
                }
            };

    /**
     * Hides the list and shows the progress view's spinner; showNews, showNewsList and
     * showNewsError later replace this state.
     */
    private void showLoading() {
        newsList.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        progressView.showProgress();
    }

    private void showNewsList() {
        newsList.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);

    }

    /**
     * Stops the pull-to-refresh spinner first. An empty list shows a message in the progress view
     * instead of the list; otherwise a new NewsAdapter is attached. newsItems must not be null.
     */
    protected void showNews(final List<NewsItem> newsItems) {
        swipeRefresh.setRefreshing(false);
        newsList.setVisibility(View.GONE);
        if (newsItems.isEmpty()) {
            progressView.showMessage("Sorry ! there are no news to list out.");
        } else {
            showNewsList();
            newsAdapter = new NewsAdapter(getActivity(), R.layout.list_item_home_screen_news, newsItems);
            newsList.setAdapter(newsAdapter);
            newsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Bundle bundle = new Bundle();
                    // The detail screen receives the whole list as JSON plus the tapped position,
                    // and the analytics event uses the title that the adapter returns for that
                    // position.
                    bundle.putString("newsList", new Gson().toJson(newsItems));
                    bundle.putInt("position", position);
                    String title = newsAdapter.getNewsItem(position).getTitle();
                    Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
                    AppController.getInstance().trackEvent("Home Screen",title,"Read News Article");

                    intent.putExtras(bundle);
                    HomeFragment.this.startActivity(intent);
                }
            });
        }
    }

    /**
     * Keeps the list hidden, shows a fixed error message and ends any pull-to-refresh spinner.
     */
    private void showNewsError() {
        newsList.setVisibility(View.GONE);
        progressView.showMessage("Some problem occured. Please try again later");
        swipeRefresh.setRefreshing(false);
    }

}
