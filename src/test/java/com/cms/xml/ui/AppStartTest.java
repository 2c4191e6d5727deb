/*
 * Starts the app from its launcher intent. launch builds Splashscreen and lets its delay and
 * loading run until it starts another activity. mainScreen requires that activity to be
 * MainActivityV2 and builds it. The tests check that the first start downloads the schedule, a
 * second start does not, and an offline start still reaches a four-tab main screen. The results
 * are read from Splashscreen's static groupEntries.
 */
package com.cms.xml.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.ListView;

import com.cms.xml.R;
import com.cms.xml.testing.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Opening the app from the launcher. The first test is also the way to start the app as the phone would
 * (README): it prints the screen the start ends on.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    /** Starts the launcher activity and returns the screen it hands over to. */
    static Intent launch() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The 1100 ms settle passes the splash screen's posted delay. The hand-over can still wait
        // on background work, so it is then polled. peek leaves the intent in place for
        // getNextStartedActivity to take.
        final Splashscreen splash = Robolectric.buildActivity(Splashscreen.class, launcher).setup().get();
        StandIn.settle(1100);
        StandIn.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        StandIn.settle(0);
        return shadowOf(splash).getNextStartedActivity();
    }

    static MainActivityV2 mainScreen(Intent next) {
        // Fails if the splash screen hands over to any screen other than the main one.
        assertEquals(MainActivityV2.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivityV2.class, next).setup().get();
    }

    @Test
    public void firstStartDownloadsTheScheduleAndOpensTheMainScreen() throws Exception {
        MainActivityV2 main = mainScreen(launch());

        // Index 2 is group 3. Labels use the 12-hour form here, while ScheduleSyncTest formats the
        // same times as HH:mm.
        assertEquals(7, Splashscreen.groupEntries.length);
        assertEquals("07:00 am - 11:00 am\n05:00 pm - 09:00 pm", Splashscreen.groupEntries[2].dayLabels[0]);
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        ListView drawer = main.findViewById(R.id.listViewDrawer);
        StringBuilder screen = new StringBuilder(main.getClass().getName() + " \"" + main.getTitle() + "\" tabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            screen.append(" [").append(tabs.getTabAt(i).getText()).append(']');
        }
        System.out.println("The app ends on: " + screen);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Today in Nepal", tabs.getTabAt(1).getText());
        assertEquals(9, drawer.getAdapter().getCount());
    }

    @Test
    public void aSecondStartWithAScheduleStoredDownloadsNoSchedule() throws Exception {
        launch();
        // Counted after the first start, so only downloads made by the second start are measured.
        int downloads = StandIn.hits("schedule.example/NLS.html");

        MainActivityV2 main = mainScreen(launch());

        assertEquals(downloads, StandIn.hits("schedule.example/NLS.html"));
        assertEquals(7, Splashscreen.groupEntries.length);
        assertNotNull(main.findViewById(R.id.customScheduleView));
    }

    @Test
    public void offlineWithNothingStoredStillReachesTheMainScreen() throws Exception {
        // Offline before launch: no download is made, and every group's label carries the
        // not-found text.
        StandIn.offline();
        int downloads = StandIn.hits("schedule.example/NLS.html");

        MainActivityV2 main = mainScreen(launch());

        assertEquals(downloads, StandIn.hits("schedule.example/NLS.html"));
        assertTrue(Splashscreen.groupEntries[0].dayLabels[0].contains("Schedule Not Found!"));
        assertEquals(4, ((TabLayout) main.findViewById(R.id.tab_layout)).getTabCount());
    }
}
