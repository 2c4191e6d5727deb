/*
 * Sends a push message through the app the way the system would. An ordered broadcast reaches the
 * receiver, which starts GcmIntentService; handling that service posts a notification. The first
 * test follows the notification's tap into Splashscreen, then MainActivityV2, which must show the
 * message exactly once. The second test opens the main screen twice and counts registration
 * requests at the server: the device must register once, over HTTPS, and never again. StandIn
 * supplies the server and the waiting between steps.
 */
package com.cms.xml.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.cms.xml.R;
import com.cms.xml.sync.ScheduleSync;
import com.cms.xml.testing.StandIn;
import com.cms.xml.ui.MainActivityV2;
import com.cms.xml.ui.Splashscreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        context = RuntimeEnvironment.getApplication();
    }

    /** A push message as the push service delivers it. */
    private Notification receive(String title, String message) throws Exception {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.cms.xml")
                .putExtra("message", "{\"title\":\"" + title + "\",\"message\":\"" + message + "\",\"send_date\":\"2024-11-20\"}");
        context.sendOrderedBroadcast(push, null);
        // Runs the looper so the receiver handles the broadcast before the started service is
        // read.
        StandIn.settle(0);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
        // Builds the service and handles its intent on the test thread, so the notification
        // already exists when this returns.
        Robolectric.buildIntentService(GcmIntentService.class, service).create().handleIntent();
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(R.string.app_name);
    }

    @Test
    public void aPushIsNotifiedAndItsTapShowsTheMessageOnce() throws Exception {
        Notification notification = receive("Schedule changed", "Group 3 has a new week");
        assertEquals("Schedule changed", shadowOf(notification).getContentTitle().toString());

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Splashscreen.class.getName(), tap.getComponent().getClassName());
        assertEquals("Group 3 has a new week", tap.getStringExtra("gcm_message"));
        Robolectric.buildActivity(Splashscreen.class, tap).setup();
        // Splashscreen leaves this static flag set for the main screen. settle(1100) lets the
        // splash screen's posted delay run. Building the main screen then shows the dialog and
        // clears the flag.
        assertTrue(Splashscreen.hasGcmNotification);
        StandIn.settle(1100);
        MainActivityV2 main = Robolectric.buildActivity(MainActivityV2.class).setup().get();
        assertEquals("Group 3 has a new week", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textMessage)).getText().toString());
        assertFalse(Splashscreen.hasGcmNotification);

        // A message of this form is handled differently. The notification has empty content text,
        // and tapping it starts an activity with that URI as its data and finishes the splash
        // screen.
        Notification store = receive("Update", "market://details?id=com.cms.xml");
        assertEquals("", shadowOf(store).getContentText().toString());
        Splashscreen splash = Robolectric.buildActivity(Splashscreen.class, shadowOf(store.contentIntent).getSavedIntent()).setup().get();
        assertEquals("market://details?id=com.cms.xml", shadowOf(splash).getNextStartedActivity().getDataString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void theMainScreenRegistersTheDeviceOnce() throws Exception {
        // The server keeps counting for the whole JVM, so counts are taken first and later
        // compared as differences, not absolute values.
        assertEquals("", ScheduleSync.getRegistrationId(context));
        int registrations = StandIn.hits("nls.vendor.example/gcm/api/customer");
        int overHttps = StandIn.hits("https://nls.vendor.example/gcm/api/customer");
        com.cms.xml.ui.AppStartTestAccess.openMainScreen();
        StandIn.waitFor(() -> !ScheduleSync.getRegistrationId(context).isEmpty());

        assertTrue(ScheduleSync.getRegistrationId(context).startsWith("APA91"));
        // Both counts rise by exactly one: the any-scheme count matches the HTTPS count, so the
        // single registration went over HTTPS. After the second opening, the count is unchanged.
        assertEquals(registrations + 1, StandIn.hits("nls.vendor.example/gcm/api/customer"));
        assertEquals(overHttps + 1, StandIn.hits("https://nls.vendor.example/gcm/api/customer"));
        com.cms.xml.ui.AppStartTestAccess.openMainScreen();
        assertEquals(registrations + 1, StandIn.hits("nls.vendor.example/gcm/api/customer"));
    }
}
