/*
 * Checks that each setting picked on SettingPreference is both stored and acted on. A new group
 * records the one it replaced and flags a reload, the language switch turns Nepali on, the
 * notification switch adds and then removes an alarm, and leaving the screen returns to
 * MainActivityV2 after the reload. setUp launches the app and turns Nepali off, because that flag
 * is static and an earlier test may have left it on.
 */
package com.cms.xml.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.cms.xml.NepaliLocalizer;
import com.cms.xml.ScheduleLoaderTask;
import com.cms.xml.SettingPreference;
import com.cms.xml.data.SettingsPrefs;
import com.cms.xml.testing.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        context = RuntimeEnvironment.getApplication();
        AppStartTest.launch();
        NepaliLocalizer.nepaliEnabled = false;
    }

    /** What the settings screen does when the user picks a value: ask the listener, then store it. */
    private static void choose(Preference preference, Object value) {
        // Robolectric does not run the screen's own click path, so this mirrors it: a value the
        // listener refuses is never stored. Any preference that is not a ListPreference is cast to
        // CheckBoxPreference.
        if (preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value)) {
            if (preference instanceof ListPreference) {
                ((ListPreference) preference).setValue((String) value);
            } else {
                ((CheckBoxPreference) preference).setChecked((Boolean) value);
            }
        }
    }

    @Test
    public void aChangedSettingIsStoredAndActedOn() throws Exception {
        SettingPreference settings = Robolectric.buildActivity(SettingPreference.class).setup().get();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        choose(settings.findPreference("groupselect"), "4");
        assertEquals("4", PreferenceManager.getDefaultSharedPreferences(context).getString("groupselect", ""));
        assertEquals("1", SettingsPrefs.getNlsString(context, "com.cms.xml.PREVIOUS_GROUP"));
        assertEquals(" Group 4", settings.findPreference("groupselect").getSummary().toString());
        assertTrue(ScheduleLoaderTask.settingsChanged);

        choose(settings.findPreference("nepalilanguage"), true);
        assertTrue(NepaliLocalizer.nepaliEnabled);

        // Cleared so that the count below is exactly the alarm this switch schedules.
        shadowOf(alarms).getScheduledAlarms().clear();
        choose(settings.findPreference("enablenotification"), true);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        choose(settings.findPreference("enablenotification"), false);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());

        settings.onBackPressed();
        // The return to the main screen is not immediate, so the test polls until an activity is
        // started.
        StandIn.waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
        assertEquals(MainActivityV2.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // The Nepali setting chosen above now applies, so weekday 0 resolves to its Nepali name.
        assertEquals("आइतबार", context.getString(NepaliLocalizer.weekdayResId(0)));
        // The reload rebuilt all seven groups and cleared the change flag.
        assertTrue(Splashscreen.groupEntries.length == 7 && !ScheduleLoaderTask.settingsChanged);
    }
}
