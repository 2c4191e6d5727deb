/*
 * Finds a toolbar with title and subtitle text views, styles them and installs the toolbar as the
 * action bar. A subclass may call super.onCreate before setContentView, so the views can be
 * missing at first, and each setter re-runs the lookup while its view is still null.
 * updateHeaderInfo fills the title with the schedule's effective date from preferences, converted
 * to A.D. when that format is chosen, and the subtitle with the weekly load-shedding duration.
 */
package com.cms.xml.ui;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cms.xml.LoadSheddingSchedule;
import com.cms.xml.NepaliLocalizer;
import com.cms.xml.R;
import com.cms.xml.calendar.CalendarDate;
import com.cms.xml.utils.AppLog;
import com.cms.xml.utils.AppUtils;

public class BaseActivity extends AppCompatActivity {
    Toolbar toolbar;
    TextView titleView, subtitleView;
    private final String TAG = BaseActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // AboutApp and DashboardBaseActivity reach this before their own setContentView, so
            // the lookups find nothing there and setSupportActionBar gets a null toolbar; any
            // NullPointerException from this setup is printed and ignored.
            initViews();
            setSupportActionBar(toolbar);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Private, so the base class's own calls always reach this method even where a subclass
     * declares a public initViews of its own. Only views that were found are styled: white text,
     * size 16 for the title and 12 for the subtitle.
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_base);
        titleView = (TextView) findViewById(R.id.textView_base_ab_title);
        subtitleView = (TextView) findViewById(R.id.textView_base_ab_subtitle);
        if (titleView != null) {
            titleView.setTextSize(16);
            titleView.setTextColor(Color.WHITE);
            titleView.setTypeface(AppUtils.appTypeface);
        }
        if (subtitleView != null) {
            subtitleView.setTextColor(Color.WHITE);
            subtitleView.setTextSize(12);
            subtitleView.setTypeface(AppUtils.appTypeface);
        }

    }

    protected void setTitleText(String text) {
        // A null title view means the layout was not in place at onCreate, so the lookup and
        // action bar setup are repeated before the text is set; if the view is still missing, the
        // exception is printed and no title appears.
        if (titleView == null) {
            try {
                initViews();
                setSupportActionBar(toolbar);
                titleView.setText(text);

            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else {
            // A view found earlier may have been hidden by hideTitleViews or showTitleOnly, so it
            // is made visible again.
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(text);
        }
    }

    protected void setSubtitleText(String text) {
        if (subtitleView == null) {
            try {
                initViews();
                setSupportActionBar(toolbar);
                subtitleView.setText(text);

            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(text);
        }
    }

    protected void hideTitleViews() {
        // Only the subtitle field decides whether to re-run the lookup; both views are then set to
        // GONE so they take no space in the toolbar.
        if (subtitleView == null) {
            try {
                initViews();
                setSupportActionBar(toolbar);

            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        subtitleView.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
    }

    protected void showTitleOnly() {
        if (subtitleView == null) {
            try {
                initViews();
                setSupportActionBar(toolbar);

            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        subtitleView.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);
    }

    protected void updateHeaderInfo() {
        // The effective date comes from the PREF_NLS file and defaults to empty; the date format
        // setting defaults to "B.S.".
        SharedPreferences nlsPrefs = getSharedPreferences("PREF_NLS", MODE_PRIVATE);
        String effectiveDate = nlsPrefs.getString("EFFDATE", "");
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        String dateFormat = settings.getString("dateformat", "B.S.");
        // Only dates longer than five characters are converted: the value is split on "-" into
        // year, month and day, built as a CalendarDate and turned into its Gregorian form.
        if ("A.D.".equalsIgnoreCase(dateFormat) && effectiveDate.length() > 5) {
            // if date is in ad change the effective date
            String[] parts = effectiveDate.split("-");
            CalendarDate adDate = new CalendarDate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])).toGregorian();
            // formatting date
            effectiveDate = adDate.year + "-" + (adDate.month < 10 ? "0" : "") + adDate.month + "-" + adDate.day;
        }

        // generating title with localized effective date
        String effectiveFrom = NepaliLocalizer.fixUnicodeText(getString(NepaliLocalizer.selectIntByLanguage(R.string.effective_from, R.string.effective_from_np))) + " " + NepaliLocalizer.localizeText(effectiveDate, this);
        // With no effective date both header lines are hidden, though setSubtitleText below makes
        // the subtitle visible again when it runs.
        if (TextUtils.isEmpty(effectiveDate))
            hideTitleViews();
        else {
            setTitleText(effectiveFrom);
        }
        // The subtitle uses the total duration of the first entry in Splashscreen.groupEntries,
        // passed with 2 to LoadSheddingSchedule.formatDuration; if that array is null or empty,
        // the exception is caught and logged and the subtitle keeps its previous state.
        try {
            // generating sub title with current week loadshedding duration
            String weekduration = NepaliLocalizer.fixUnicodeText(getString(NepaliLocalizer.selectIntByLanguage(R.string.weekly_loadshedding, R.string.weekly_loadshedding_np))) + " " + NepaliLocalizer.localizeText(LoadSheddingSchedule.formatDuration(Splashscreen
                    .groupEntries[0].totalDuration, 2), this);
            if (TextUtils.isEmpty(weekduration)) {
                // if subtitle is not available, show only title
                showTitleOnly();
            } else {
                setSubtitleText(weekduration);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.i(TAG, "Error");
        }
    }


}
