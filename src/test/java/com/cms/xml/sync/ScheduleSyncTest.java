/*
 * Runs ScheduleSync against the served schedule file and reads the results back through
 * ScheduleDatabase, LocationDao and SettingsPrefs. A first sync must store the group count, the
 * effective date, each group's week and the location list. A sync whose counter has not changed
 * must return false and leave both the schedule and the location download untouched. A response
 * without group lines, or one that is not XML, must leave what the first sync stored.
 */
package com.cms.xml.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cms.xml.LoadSheddingSchedule;
import com.cms.xml.data.LocationDao;
import com.cms.xml.data.ScheduleDatabase;
import com.cms.xml.data.SettingsPrefs;
import com.cms.xml.model.LocationRecord;
import com.cms.xml.testing.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScheduleSyncTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Each call opens a new database and the connection is not closed; these helpers only read.
     */
    private LoadSheddingSchedule group(String group) {
        ScheduleDatabase database = new ScheduleDatabase(context);
        database.open();
        return database.loadSchedule(group);
    }

    private List<LocationRecord> locations() {
        LocationDao dao = new LocationDao(context);
        dao.open();
        return dao.loadAll();
    }

    @Test
    public void syncStoresTheWeekOfEveryGroupAndTheLocations() {
        assertTrue(ScheduleSync.syncSchedule(context));

        assertEquals("7", SettingsPrefs.getNlsString(context, "NLS_TOTAL_GROUPS"));
        assertEquals("2081-08-01", SettingsPrefs.getNlsString(context, "EFFDATE"));
        LoadSheddingSchedule group3 = group("3");
        assertEquals(3, group3.groupNumber);
        // formatDays returns one string per day, index 0 first, with the day's slots joined by
        // newlines.
        assertEquals("07:00 - 11:00\n17:00 - 21:00", group3.formatDays("HH:mm")[0]);
        assertEquals("06:00 - 10:00\n16:00 - 20:00", group3.formatDays("HH:mm")[6]);
        // Wednesday ends at 23:59.
        assertEquals(7 * 8 * 60 - 1, group3.totalDuration / 60000);
        List<LocationRecord> places = locations();
        assertEquals(14, places.size());
        assertEquals("Balaju", places.get(0).name);
        assertEquals("4", places.get(0).group);
        assertEquals("27.7340", places.get(0).latitude);
    }

    @Test
    public void anUnchangedCounterChangesNothing() throws Exception {
        ScheduleSync.syncSchedule(context);
        int locationCalls = StandIn.hits("schedule.example/NLS_Locations.html");
        // Only one group's time changes and the counter line stays the same, so the sync must
        // treat the data as already stored.
        StandIn.write("schedule.txt", new String(java.nio.file.Files.readAllBytes(
                new java.io.File("stubs/data/schedule.txt").toPath()), "UTF-8").replace("3=7:00-11:00", "3=8:00-11:00"));

        assertFalse(ScheduleSync.syncSchedule(context));

        assertEquals("07:00 - 11:00\n17:00 - 21:00", group("3").formatDays("HH:mm")[0]);
        // An equal hit count shows the location list was not fetched again.
        assertEquals(locationCalls, StandIn.hits("schedule.example/NLS_Locations.html"));
    }

    @Test
    public void aRejectedResponseLeavesTheStoredSchedule() throws Exception {
        ScheduleSync.syncSchedule(context);
        // The counter and date lines are present but no group lines are, so the new effective date
        // must not replace the stored one.
        StandIn.write("schedule.txt", "counter=2081-09-001\neffdate=2081-09-01\nLOC_UPDATE=2081-07-15\n");

        ScheduleSync.syncSchedule(context);

        assertEquals("2081-08-01", SettingsPrefs.getNlsString(context, "EFFDATE"));
        assertEquals("07:00 - 11:00\n17:00 - 21:00", group("3").formatDays("HH:mm")[0]);

        StandIn.write("schedule.txt", "not xml");
        ScheduleSync.syncSchedule(context);

        assertEquals("2081-08-01", SettingsPrefs.getNlsString(context, "EFFDATE"));
        // Group 5 still has seven stored days and its first day's times after both rejected
        // responses.
        assertEquals(7, group("5").dailyDurations.length);
        assertEquals("09:00 - 13:00\n19:00 - 23:00", group("5").formatDays("HH:mm")[0]);
    }
}
