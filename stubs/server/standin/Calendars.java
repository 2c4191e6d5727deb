// Stand-in for the calendar (tithi) server: every day of a B.S. year or month, with its tithi from
// stubs/data/tithis.txt and its event from stubs/data/events.csv. Dates come from the app's own B.S. conversion.
package standin;

import com.cms.xml.calendar.CalendarDate;
import com.cms.xml.calendar.util.BsDateConverter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Calendars {
    private final StandInServer server;

    Calendars(StandInServer server) {
        this.server = server;
    }

    /** ?year=2081 gives the whole year; ?latest=2081-8 gives that month. */
    StandInServer.Response days(Map<String, String> query) throws IOException {
        List<String> tithis = server.lines("tithis.txt");
        Map<String, String[]> events = new HashMap<String, String[]>();
        for (String line : server.lines("events.csv")) {
            String[] f = (line + ",,,").split(",", -1);
            events.put(f[0], f);
        }
        int year;
        int firstMonth = 1;
        int lastMonth = 12;
        if (query.containsKey("latest")) {
            year = Integer.parseInt(query.get("latest").split("-")[0]);
            firstMonth = lastMonth = Integer.parseInt(query.get("latest").split("-")[1]);
        } else {
            year = Integer.parseInt(query.get("year"));
        }
        JsonArray data = new JsonArray();
        for (int month = firstMonth; month <= lastMonth; month++) {
            for (int day = 1; day <= BsDateConverter.getDaysInMonth(year, month); day++) {
                CalendarDate bs = new CalendarDate(year, month, day);
                CalendarDate ad = bs.toGregorian();
                long dayNumber = ad.toCalendar().getTimeInMillis() / (24 * 3600 * 1000L);
                String[] event = events.get(String.format("%02d-%02d", month, day));
                JsonObject o = new JsonObject();
                // The tithi is the list entry at this date's day count since the epoch, modulo the
                // list length, so it repeats on a fixed cycle instead of following the moon as a
                // real tithi does.
                o.addProperty("tithi", tithis.get((int) (dayNumber % tithis.size())).trim());
                o.addProperty("extra", event == null ? "" : event[1]);
                o.addProperty("body", event == null ? "" : event[2]);
                o.addProperty("np_date", bs.toString());
                o.addProperty("en_date", ad.toString());
                o.addProperty("image", event == null ? "" : event[3]);
                data.add(o);
            }
        }
        JsonObject o = new JsonObject();
        o.add("data", data);
        return Feeds.json(o);
    }
}
