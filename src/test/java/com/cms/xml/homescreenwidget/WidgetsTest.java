/*
 * Rewrites the served schedule so group 3 is off from an hour ago until 121 minutes ahead, today
 * only. It syncs that schedule into the app and selects group 3. Each test then creates a widget
 * through Robolectric's widget manager and reads the views it draws. Together the tests cover the
 * single-group widget, the 24-hour time in a new process, the all-groups widget, and the
 * configuration screen's saved group.
 */
package com.cms.xml.homescreenwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.xml.R;
import com.cms.xml.config.DateTimeUtils;
import com.cms.xml.data.SettingsPrefs;
import com.cms.xml.sync.ScheduleSync;
import com.cms.xml.testing.StandIn;

import kankan.wheel.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private Context context;
    private ShadowAppWidgetManager widgets;
    private Calendar start;
    private Calendar end;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        context = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(context));
        // Group 3 has been without light for an hour and gets it back in about two hours. The
        // widget counts whole seconds, so the slot is built clear of a minute's last seconds.
        while (Calendar.getInstance().get(Calendar.SECOND) >= 55) {
            Thread.sleep(200);
        }
        Calendar now = Calendar.getInstance();
        start = (Calendar) now.clone();
        // If going back an hour crosses midnight, start is moved to 00:00 today, because the slot
        // goes into today's row. For example, at 00:30 start becomes 00:00, not 23:30 of
        // yesterday.
        start.add(Calendar.HOUR_OF_DAY, -1);
        end = (Calendar) now.clone();
        // H:mm drops the seconds, so the served end time is whole minutes. At 10:15:20 the end is
        // 12:16, which leaves 2:00:40 and shows 02:00. At 10:15:00 it leaves 2:01:00 and shows
        // 02:01. That is why both values are accepted below.
        end.add(Calendar.MINUTE, 121);
        if (start.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR)) {
            start = (Calendar) now.clone();
            start.set(Calendar.HOUR_OF_DAY, 0);
            start.set(Calendar.MINUTE, 0);
        }
        SimpleDateFormat hm = new SimpleDateFormat("H:mm");
        StringBuilder week = new StringBuilder("3=");
        // Builds "3=" followed by seven slots joined by "|", Sunday first. DAY_OF_WEEK minus one
        // gives 0 for Sunday, so on a Tuesday only index 2 has times and the rest are NA.
        for (int day = 0; day < 7; day++) {
            week.append(day > 0 ? "|" : "").append(day == now.get(Calendar.DAY_OF_WEEK) - 1
                    ? hm.format(start.getTime()) + "-" + hm.format(end.getTime()) : "NA");
        }
        String schedule = new String(Files.readAllBytes(new File("stubs/data/schedule.txt").toPath()), "UTF-8");
        // With (?m), ^ and $ match at every line, so only the line starting "3=" is replaced and
        // the other groups keep their served weeks.
        StandIn.write("schedule.txt", schedule.replaceAll("(?m)^3=.*$", week.toString()));
        // The sync happens before any widget is created, so each widget reads group 3's new slot
        // from the store.
        ScheduleSync.syncSchedule(context);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("groupselect", "3").commit();
    }

    private String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void theGroupWidgetShowsItsStatusAndTimeLeft() {
        int id = widgets.createWidget(WidgetProvider.class, R.layout.hellowidget_layout);
        View widget = widgets.getViewFor(id);

        assertEquals("Lights OFF", text(widget, R.id.widget_tvstatus));
        assertEquals("Group 3", text(widget, R.id.widget_group));
        String left = text(widget, R.id.widget_countdown);
        assertTrue(left, left.equals("02:00") || left.equals("02:01"));
        assertEquals(R.drawable.bulb_off_1, shadowOf(((ImageView) widget.findViewById(R.id.widget_status)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aWidgetInANewProcessKeeps24HourTime() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("timeformat", "24").commit();
        // A new process starts with the class's own value, then creates the application.
        DateTimeUtils.timeFormat = "hh:mm aa";
        RuntimeEnvironment.getApplication().onCreate();

        int id = widgets.createWidget(WidgetProvider.class, R.layout.hellowidget_layout);

        SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
        // The widget joins start and end with " - " in zero-padded HH:mm, unlike the unpadded H:mm
        // written to the served file.
        assertEquals(hm.format(start.getTime()) + " - " + hm.format(end.getTime()), text(widgets.getViewFor(id), R.id.widget_schedule));
    }

    @Test
    public void theAllGroupsWidgetShowsEveryGroup() throws Exception {
        final int id = widgets.createWidget(AllWidgetProvider.class, R.layout.allwidget_layout);
        // The loading view being hidden is the sign that the first update has drawn.
        StandIn.waitFor(() -> widgets.getViewFor(id).findViewById(R.id.tv_loading).getVisibility() == View.GONE);
        // Several updates run at once and share the provider's static times; the last one paints all groups.
        StandIn.settle(0);
        View widget = widgets.getViewFor(id);

        assertEquals(View.VISIBLE, widget.findViewById(R.id.widget_grouplayout7).getVisibility());
        assertEquals(R.drawable.off_indicator, shadowOf(((ImageView) widget.findViewById(R.id.tv_status3)).getDrawable()).getCreatedFromResId());
        String left = text(widget, R.id.tv_remaining3);
        assertTrue(left, left.equals("02:00") || left.equals("02:01"));
    }

    @Test
    public void theConfigureScreenSavesTheGroup() throws Exception {
        int id = widgets.createWidget(WidgetProvider.class, R.layout.hellowidget_layout);
        WidgetConfigActivity config = Robolectric.buildActivity(WidgetConfigActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        WheelView wheel = config.findViewById(R.id.hour);
        long t = SystemClock.uptimeMillis();
        // Down and up 50 ms apart at one point, low in the wheel, make a tap. The group 4 saved
        // below is the selection this tap leaves.
        float y = wheel.getHeight() * 5 / 6f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));

        config.findViewById(R.id.widgetOk).performClick();

        // The group is saved under a key ending in the widget id, so every widget keeps its own
        // group.
        assertEquals("4", SettingsPrefs.getNlsString(context, "com.cms.xml.WIDGET_GROUP_" + id));
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        // Lets the update triggered by the OK button redraw the widget before its group label is
        // read.
        StandIn.settle(0);
        assertEquals("Group 4", text(widgets.getViewFor(id), R.id.widget_group));
    }
}
