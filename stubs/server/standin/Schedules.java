// Stand-in for the schedule server: builds the schedule and location XML from stubs/data/schedule.txt and
// stubs/data/locations.csv.
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Schedules {
    static final String[] DAYS = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
    private final StandInServer server;

    Schedules(StandInServer server) {
        this.server = server;
    }

    String scheduleXml() throws IOException {
        Map<String, String> attributes = new LinkedHashMap<String, String>();
        Map<String, String[]> groups = new LinkedHashMap<String, String[]>();
        for (String line : server.lines("schedule.txt")) {
            String key = line.substring(0, line.indexOf('=')).trim();
            String value = line.substring(line.indexOf('=') + 1).trim();
            if (key.matches("\\d+")) {
                String[] days = value.split("\\|");
                if (days.length != DAYS.length) {
                    throw new IOException("group " + key + " needs 7 days");
                }
                groups.put(key, days);
            } else {
                attributes.put(key, value);
            }
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<NLS_SCHEDULE count=\"")
                .append(groups.size()).append('"');
        for (Map.Entry<String, String> attribute : attributes.entrySet()) {
            xml.append(' ').append(attribute.getKey()).append("=\"").append(StandInServer.xmlEscape(attribute.getValue())).append('"');
        }
        xml.append(">\n");
        for (Map.Entry<String, String[]> group : groups.entrySet()) {
            for (int day = 0; day < DAYS.length; day++) {
                xml.append("  <NLS><Group>").append(group.getKey()).append("</Group><Day>").append(DAYS[day])
                        .append("</Day><Time>").append(group.getValue()[day].trim()).append("</Time></NLS>\n");
            }
        }
        return xml.append("</NLS_SCHEDULE>\n").toString();
    }

    String locationsXml() throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<LOCATIONS>\n");
        for (String line : server.lines("locations.csv")) {
            List<String> f = csv(line);
            xml.append("  <LOCATION GROUP=\"").append(StandInServer.xmlEscape(f.get(0)))
                    .append("\" SUBSTATION=\"").append(StandInServer.xmlEscape(f.get(1)))
                    .append("\" NAME=\"").append(StandInServer.xmlEscape(f.get(2)))
                    .append("\" ISKTM=\"").append(StandInServer.xmlEscape(f.get(3)))
                    .append("\" GPS=\"").append(StandInServer.xmlEscape(f.get(4)))
                    .append("\" PHONE=\"").append(StandInServer.xmlEscape(f.get(5))).append("\"/>\n");
        }
        return xml.append("</LOCATIONS>\n").toString();
    }

    /** Splits one CSV line; a field in double quotes may hold commas. */
    static List<String> csv(String line) {
        List<String> fields = new ArrayList<String>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        for (char c : line.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
            } else if (c == ',' && !quoted) {
                fields.add(field.toString().trim());
                field.setLength(0);
            } else {
                field.append(c);
            }
        }
        fields.add(field.toString().trim());
        return fields;
    }
}
