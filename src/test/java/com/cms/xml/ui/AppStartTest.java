package com.cms.xml.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;

import com.cms.xml.testing.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    private Intent launcher() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    @Test
    public void firstStartDownloadsTheScheduleAndOpensTheMainScreen() throws Exception {
        final Splashscreen splash = Robolectric.buildActivity(Splashscreen.class, launcher()).setup().get();
        StandIn.settle(1100);
        StandIn.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivityV2.class.getName(), next.getComponent().getClassName());
        assertEquals(7, Splashscreen.groupEntries.length);
        MainActivityV2 main = Robolectric.buildActivity(MainActivityV2.class, next).setup().get();
        TabLayout tabs = main.findViewById(com.cms.xml.R.id.tab_layout);
        assertEquals(4, tabs.getTabCount());
        assertNotNull(main);
    }
}
