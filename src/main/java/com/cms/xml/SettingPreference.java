/*
 * Drives the settings screen. onCreate wraps PreferenceActivity in an AppCompatDelegate, installs
 * the layout and toolbar, loads the hierarchy from R.xml.settings, fills summaries from the
 * default SharedPreferences and attaches a change listener to each preference. Listeners variously
 * switch static state that other classes hold (time pattern, NepaliLocalizer flags), reschedule
 * alarms at once, broadcast NLS_USER_PREFERENCE_CHANGED, or only log. Back and the toolbar's up
 * button check ScheduleLoaderTask.settingsChanged to choose between running the loader task and
 * finishing with a slide transition, while the done menu item always runs the task.
 */
package com.cms.xml;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cms.xml.alarmmanager.NotificationAlarm;
import com.cms.xml.data.SettingsPrefs;
import com.cms.xml.config.DateTimeUtils;
import com.cms.xml.utils.AppLog;

/**
 * Settings screen built on PreferenceActivity, with an AppCompat toolbar supplied through a
 * delegate. Most listeners set ScheduleLoaderTask.settingsChanged so that leaving the screen runs
 * the loader task. Changes that set no flag either act at once or are read later elsewhere.
 */
public class SettingPreference extends PreferenceActivity {
    /**
     * Looked up by key in onCreate, these stay null until then, and every listener and
     * setPreferenceIcons depend on that lookup having run.
     */
    ListPreference groupPref;
    ListPreference timeFormatPref;
    ListPreference dateFormatPref;
    ListPreference notificationTimePref;
    CheckBoxPreference nepaliLanguagePref ;
    CheckBoxPreference nepaliCustomFontPref ;
    CheckBoxPreference unicodeFixPref;

    CheckBoxPreference notificationPref ;
    CheckBoxPreference notificationLedPref ;
    CheckBoxPreference notificationSoundPref ;
    CheckBoxPreference notificationVibratePref ;
    RingtonePreference notificationRingtonePref ;


    static final String TAG = SettingPreference.class.getName();
    /**
     * Static, so it outlives this activity instance. It holds the group as read from stored
     * preferences, not the value currently being chosen.
     */
    private static String selectedGroup ="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The delegate's view factory must be installed and its onCreate run before
        // super.onCreate, as AppCompatDelegate requires of an activity that hosts it.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        AppController.getInstance().trackScreenView("Settings");
        // Let the layout extend behind the navigation bar on KitKat and later.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // The content view and toolbar are installed before the preference hierarchy is added from
        // R.xml.settings.
        setupLayoutAndTitle(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);

        // Each cast assumes the element type declared in R.xml.settings, so a different type
        // throws ClassCastException. A missing key leaves the field null, and the setters below
        // would then throw.
        groupPref= (ListPreference) findPreference("groupselect");
        timeFormatPref= (ListPreference) findPreference("timeformat");
        dateFormatPref= (ListPreference) findPreference("dateformat");
        notificationPref=(CheckBoxPreference) findPreference("enablenotification");
        notificationTimePref= (ListPreference) findPreference("notificationtime");
        notificationLedPref=(CheckBoxPreference) findPreference("enablenotificationled");
        notificationSoundPref=(CheckBoxPreference) findPreference("enablenotificationsound");
        notificationVibratePref=(CheckBoxPreference) findPreference("enablenotificationvibrate");
        notificationRingtonePref= (RingtonePreference) findPreference("notificationsoundname");
        nepaliLanguagePref = (CheckBoxPreference) findPreference("nepalilanguage");
        nepaliCustomFontPref = (CheckBoxPreference) findPreference("nepalicustomfont");
        unicodeFixPref = (CheckBoxPreference) findPreference("unicodefix");

        setPreferenceIcons();

  SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        selectedGroup=prefs.getString("groupselect", "1");
        groupPref.setSummary("Group "+selectedGroup);
        timeFormatPref.setSummary(prefs.getString(
                "timeformat", "12").equalsIgnoreCase("12")?" 12: 00 am/pm":"24:00");
        String soundUriName="Default Sound";
        // If the stored string does not resolve to a ringtone, getRingtone can return null and
        // getTitle then throws. The catch keeps the "Default Sound" label in that case.
        try {
            String soundUri = prefs.getString("notificationsoundname", "Default Sound");
            AppLog.i(TAG,"URI :"+soundUri);
            Uri uri = Uri.parse(soundUri);
            Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), uri);
            soundUriName = ringtone.getTitle(getApplicationContext());
        }catch (Exception e){
            AppLog.i(TAG,"Sound URI Error");
        }
        notificationRingtonePref.setSummary(soundUriName);
        dateFormatPref.setSummary(prefs.getString(
                "dateformat", "A.D."));
        notificationTimePref.setSummary(prefs.getString(
                "notificationtime", "10")+" Minutes");

        // selectIntByLanguage receives the same id for both branches, so the string resource is
        // the same in either language and only fixUnicodeText can alter the shown text.
        unicodeFixPref.setSummary(NepaliLocalizer.fixUnicodeText(
                getString(NepaliLocalizer.selectIntByLanguage(R.string.unicodefix, R.string.unicodefix))));

        groupPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                AppLog.i(Preference.class.getName()," Group Selected:"+newValue.toString());
                // onPreferenceChange runs before the new value is saved, so this still reads the
                // previously stored group. That old group is what gets saved as PREVIOUS_GROUP,
                // while the summary shows the new one.
                selectedGroup=PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("groupselect", "1");
                preference.setSummary(" Group "+newValue.toString());
                SettingsPrefs.putNlsString(getApplicationContext(), "com.cms.xml.PREVIOUS_GROUP", selectedGroup);
                sendBroadcast(new Intent().setAction("NLS_USER_PREFERENCE_CHANGED"));
                NotificationAlarm.scheduleDummyAlarm(getApplicationContext());
                ScheduleLoaderTask.settingsChanged=true;
                // Returning true lets the ListPreference persist the new value; returning false
                // would reject the change.
                return true;
            }
        });

        timeFormatPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                AppLog.i(Preference.class.getName()," Time Format Status :"+newValue.toString());
                preference.setSummary(newValue.toString().contentEquals("12")?"12:00 am/pm":"24:00");
                // Updates the shared pattern at once: "12" gives "hh:mm aa" (for example 07:30
                // PM), and anything else gives "HH:mm" (19:30).
                DateTimeUtils.timeFormat = newValue.toString().contentEquals("12")?"hh:mm aa":"HH:mm";
                sendBroadcast(new Intent().setAction("NLS_USER_PREFERENCE_CHANGED"));
                ScheduleLoaderTask.settingsChanged= true;
                return true;
            }
        });


        dateFormatPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                AppLog.i(Preference.class.getName()," Date Format Status :"+newValue.toString());
                preference.setSummary(" "+newValue.toString());
                sendBroadcast(new Intent().setAction("NLS_USER_PREFERENCE_CHANGED"));
                ScheduleLoaderTask.settingsChanged= true;
                return true;
            }
        });

        notificationPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                AppLog.i(Preference.class.getName()," Notification Status :"+newValue.toString());
                // A checkbox passes a Boolean, so its string form is "true" or "false". Alarms are
                // set or cancelled right away and settingsChanged is not touched, so toggling only
                // this lets back finish without running the loader task.
                if(newValue.toString().equalsIgnoreCase("true"))
                {
                    /// Set Notification Here
                    AppLog.i(NotificationAlarm.class.getName(),"Start : Notify To Alarm");
                    NotificationAlarm.scheduleNotification(getApplicationContext());
                }else {
                    /// Cancel Notification Here
                    AppLog.i(NotificationAlarm.class.getName(),"No Alarm : Notify To Alarm");
                    NotificationAlarm.cancelNotification(getApplicationContext());
                }
                return true;
            }
        });

        notificationTimePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                AppLog.i(Preference.class.getName()," Notification time:"+newValue.toString());
                preference.setSummary(newValue.toString()+" minutes");
                // Reschedules through NotificationAlarm.scheduleDummyAlarm and leaves
                // settingsChanged as it was.
                NotificationAlarm.scheduleDummyAlarm(getApplicationContext());
                return true;
            }
        });

        notificationSoundPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // This listener and the LED and vibrate listeners below only log and accept. They
                // touch no alarm or flag, so the change lives only in the persisted value.
                AppLog.i(Preference.class.getName()," Notification Sound:"+newValue.toString());
                return true;
            }
        });

        notificationLedPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                AppLog.i(Preference.class.getName()," Notification LED:"+newValue.toString());
                return true;
            }
        });

        notificationVibratePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                AppLog.i(Preference.class.getName()," Notification Vibrate:"+newValue.toString());
                return true;
            }
        });

        notificationRingtonePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // When the URI yields no title, this falls back to "Default Ringtone", not the
                // "Default Sound" label used in onCreate.
                String soundUriName="Default Ringtone";
                String soundUri=newValue.toString();
                AppLog.i(TAG,"URI :"+soundUri);
                try {
                    Uri uri = Uri.parse(soundUri);
                    Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), uri);
                    soundUriName = ringtone.getTitle(getApplicationContext());
                }catch (Exception e){
                    AppLog.i(TAG,"Sound URI Error");
                }
                preference.setSummary(soundUriName);
                return true;
            }
        });

        findPreference("batteryobservertime").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                AppLog.i(Preference.class.getName()," Battery observer time:"+newValue.toString());
                // The observer reads the lead from the stored settings, so the new value is stored first.
                ((ListPreference) preference).setValue(newValue.toString());
                // scheduleBatteryObserver cancels the existing observer alarm before setting the
                // new one, so changing the lead replaces the alarm rather than adding a second.
                BatteryObserverHandler.scheduleBatteryObserver(getApplicationContext());
                return true;
            }
        });


        nepaliLanguagePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The static flag is switched at once, before the preference is saved, so any
                // later read of NepaliLocalizer.nepaliEnabled sees the new choice.
                if(newValue.toString().equalsIgnoreCase("true"))
                {
                    NepaliLocalizer.nepaliEnabled = true ;
                }else
                {
                    NepaliLocalizer.nepaliEnabled = false ;
                }
                sendBroadcast(new Intent().setAction("NLS_USER_PREFERENCE_CHANGED"));
                ScheduleLoaderTask.settingsChanged= true;
                return true;
            }
        });

        unicodeFixPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if(newValue.toString().equalsIgnoreCase("true"))
                {
                    NepaliLocalizer.unicodeFix = true;
                }else
                {
                    NepaliLocalizer.unicodeFix = false;

                }
                sendBroadcast(new Intent().setAction("NLS_USER_PREFERENCE_CHANGED"));
                // Recomputed after unicodeFix is switched, so the summary is rendered under the
                // new setting.
                preference.setSummary(NepaliLocalizer.fixUnicodeText(
                        getString(NepaliLocalizer.selectIntByLanguage(R.string.unicodefix, R.string.unicodefix))));
                ScheduleLoaderTask.settingsChanged= true;
                return true;
            }
        });


        nepaliCustomFontPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Only broadcasts and sets the flag, and no NepaliLocalizer field is changed for
                // the custom font.
                sendBroadcast(new Intent().setAction("NLS_USER_PREFERENCE_CHANGED"));
                ScheduleLoaderTask.settingsChanged= true;
                return true;
            }
        });
    }


    @Override
    public void onBackPressed() {
        // When the flag is set, leaving is handed to a ScheduleLoaderTask in MODE_VIEW_SCHEDULE
        // with the message "Applying Setting", and this method does not call finish on that path.
        if(ScheduleLoaderTask.settingsChanged)
        {
            ScheduleLoaderTask bt = new ScheduleLoaderTask(ScheduleLoaderTask.MODE_VIEW_SCHEDULE, SettingPreference.this, "Applying Setting");
            bt.execute();
        }else {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.setting_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.setting_done:
            {
                // Done always runs the loader task, whatever settingsChanged holds, and passes an
                // empty message.
                ScheduleLoaderTask bt = new ScheduleLoaderTask(ScheduleLoaderTask.MODE_VIEW_SCHEDULE, SettingPreference.this, "");
                bt.execute();
            }
            break;
            case android.R.id.home:
            if(ScheduleLoaderTask.settingsChanged)
            {
                ScheduleLoaderTask bt = new ScheduleLoaderTask(ScheduleLoaderTask.MODE_VIEW_SCHEDULE, SettingPreference.this, "Applying Setting");
                bt.execute();
            }
            else {
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
            break;
            }
        // Returns true for every item, handled or not, so unknown items are also reported as
        // consumed.
        return true;

    }

    /**
     * Preference.setIcon needs API 11. On older runtimes the call fails with NoSuchMethodError,
     * which is caught so the screen still loads without icons. The Nepali language, custom font
     * and unicode checkboxes are never given an icon.
     */
    @SuppressLint("NewApi")
    public void setPreferenceIcons () {
        try {
            groupPref.setIcon(R.drawable.group);
            timeFormatPref.setIcon(R.drawable.clock);
            dateFormatPref.setIcon(R.drawable.date);
            notificationPref.setIcon(R.drawable.bell);
            notificationTimePref.setIcon(R.drawable.notifytime);
            notificationLedPref.setIcon(R.drawable.lednotification);
            notificationSoundPref.setIcon(R.drawable.sound);
            notificationVibratePref.setIcon(R.drawable.vibrate);
            notificationRingtonePref.setIcon(R.drawable.music);
        } catch (NoSuchMethodError e) {
            AppLog.e(SettingPreference.class.getName(), "Preference icon not availiable in this version");
        }
    }

    AppCompatDelegate delegate;
    /**
     * Created lazily on first use, which is the first call in onCreate, and every later lifecycle
     * forward reuses the same instance. The null callback means no AppCompatCallback receives
     * action mode events.
     */
    private AppCompatDelegate getDelegate() {
        if (delegate == null) {
            delegate = AppCompatDelegate.create(this, null);
        }
        return delegate;
    }

    private void setupLayoutAndTitle(Bundle savedInstanceState) {
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_base);
        setToolbar(toolbar);
        setTitleColor(getResources().getColor(R.color.White));
        // If either title view is missing, the resulting NullPointerException is caught and the
        // default title stays.
        try {
            TextView titleTextView = ((TextView) findViewById(R.id.textView_base_ab_title));
            TextView subtitleTextView=((TextView) findViewById(R.id.textView_base_ab_subtitle));
            titleTextView.setTextSize(16);
            titleTextView.setText("Settings");
            titleTextView.setTextColor(Color.WHITE);
            subtitleTextView.setTextColor(Color.WHITE);
            subtitleTextView.setVisibility(View.GONE);
            subtitleTextView.setTextSize(12);
        } catch (Exception e) {
            // Nothing to do
        }
        // getSupportActionBar is non-null here only because setToolbar ran above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Each lifecycle override forwards to the delegate after calling super, keeping the
        // AppCompat action bar in step with the activity.
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Routes the layout through the delegate, so AppCompat's decor, where the toolbar lives,
        // wraps it.
        getDelegate().setContentView(layoutResID);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
    }

    private void setToolbar(Toolbar toolbar) {
        getDelegate().setSupportActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }

}
