/*
 * Turns a group's weekly outage slots into display text, total and per-day outage durations, and a
 * live countdown to the next power change. The constructor computes the day labels and duration
 * arrays once from the day lists. timeToNextChange and updateStatus read those same lists later.
 * timeToNextChange may append a shifted copy of one day for the length of a call, then removes it,
 * and it treats outer index 0 as Sunday (Calendar.DAY_OF_WEEK minus one). The static helpers
 * format dates and millisecond durations as text.
 */
package com.cms.xml;

import com.cms.xml.config.DateTimeUtils;
import com.cms.xml.config.TimeSlot;
import com.cms.xml.data.PowerStatus;
import com.cms.xml.utils.AppLog;
import com.cms.xml.utils.DayNames;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LoadSheddingSchedule {

    public static final String TAG = LoadSheddingSchedule.class.getName();
    /**
     * Display text per day, index 0 to 6, built once in the constructor from daySlots.
     */
    public String[] dayLabels;
    public int groupNumber;
    /**
     * Sum in milliseconds of all days' outage time.
     */
    public long totalDuration;
    /**
     * Outage milliseconds per day; only the first daySlots.size() entries are set, and more than
     * seven day lists throws ArrayIndexOutOfBoundsException in the constructor.
     */
    public long[] dailyDurations;
    /**
     * One list per day of time slots, in ascending time order because the scanning methods stop at
     * the first match; a day with no data is marked by a first slot whose start is null.
     */
    List<List<TimeSlot>> daySlots;
    /**
     * A single PowerStatus that updateStatus updates and returns, so every caller gets the same
     * instance.
     */
    private PowerStatus status;

    public LoadSheddingSchedule(String group,
                                List<List<TimeSlot>> daySlots) {

        this.daySlots = new ArrayList<List<TimeSlot>>();
        this.dayLabels = new String[7];
        this.totalDuration = 0;
        this.dailyDurations = new long[7];
        // The group text must be a plain integer; anything else throws NumberFormatException out
        // of the constructor.
        this.groupNumber = Integer.parseInt(group);
        this.daySlots = daySlots;
        this.dayLabels = formatDays(DateTimeUtils.timeFormat);

        this.totalDuration = 0;
        for (int i = 0; i < this.daySlots.size(); i++) {
            totalDuration += getDayDuration(i);
            this.dailyDurations[i] = getDayDuration(i);
        }
        status = new PowerStatus();
    }

    /**
     * Adds end minus start for each slot of the given day, e.g. 05:00–09:00 plus 17:00–20:00 gives
     * 25,200,000 ms. Any exception, such as a null start or an index outside the list, makes the
     * whole result 0, discarding what was already summed.
     */
    public long getDayDuration(int day) {
        long duration = 0;
        try {
            List<TimeSlot> mddayslots = daySlots.get(day);
            for (int i = 0; i < mddayslots.size(); i++) {
                long slotDuration = mddayslots.get(i).end.getTimeInMillis()
                        - mddayslots.get(i).start.getTimeInMillis();

                duration += slotDuration;
            }
        } catch (Exception e) {
            duration = 0;
        }
        return duration;
    }

    /**
     * Builds seven texts, one per day, with ranges joined by newlines. An empty schedule gives
     * "Schedule Not Found!" for every day; a non-empty one must hold at least seven day lists or
     * get(i) throws. A day with no slots gives "-No Loadshedding-".
     */
    public String[] formatDays(String timeFormat) {
        String[] formattedDays = new String[7];

        for (int i = 0; i < 7; i++) {
            String value = "";

            if (daySlots.size() == 0) {
                value = "Schedule Not Found!";
            } else {
                for (int j = 0; j < daySlots.get(i).size(); j++) {
                    // A slot whose text is "NA" resets the value to the no-loadshedding marker,
                    // and that slot's formatted range is still appended after it.
                    if (daySlots.get(i).get(j).toString().equalsIgnoreCase("NA")) {
                        value = "-No Loadshedding-";
                    }

                    value += (j > 0 ? "\n" : "") + (daySlots.get(i).get(j)).formatRange(timeFormat);
                }

                if (value.length() < 1) {
                    value = "-No Loadshedding-";
                }
            }
            formattedDays[i] = value;
        }
        return formattedDays;
    }

    /**
     * Returns the label computed at construction, so later changes to daySlots are not reflected;
     * day must be 0 to 6.
     */
    public String getDayText(int day) {
        return this.dayLabels[day];
    }

    /**
     * Returns milliseconds until the next change. A positive value is the wait until the next slot
     * starts, and a negative one means a slot is running. 0 means no change was found, the
     * schedule is empty, or something failed.
     */
    public long timeToNextChange() {

        long mdNextEventTimeMillis = 0;
        boolean appended = false;
        try {

            if (daySlots.size() == 0) {
                return 0;
            }

            Calendar now = DateTimeUtils.nowInNepal();

            // Sunday starts at 1 here
            int day = now.get(Calendar.DAY_OF_WEEK) - 1; // Day index should
            // start from 0

            long timeNow = now.getTimeInMillis();

            List<TimeSlot> mdSlots = new ArrayList<TimeSlot>();
            int size = daySlots.size();

            AppLog.i(TAG, "Calculating New DIf - Group :" + this.groupNumber
                    + " Size : " + size + " Day : " + day);

            // Scanning starts at yesterday, so a slot listed under the previous day whose end is
            // still ahead is caught first. On Sunday, i starts at -1 and uses the last day shifted
            // back a week. The loop runs one past the last day, which can only be read after a
            // next-week copy was appended at i == size - 1.
            for (int i = day - 1; i <= size; i++) {
                AppLog.i(TAG, "Day :" + day + " i : " + i + " Size" + size);

                List<TimeSlot> daySlots;
                if (i == -1) {
                    daySlots = previousWeekSlots();
                } else {
                    daySlots = this.daySlots.get(i);
                }
                // A day whose first slot has no start holds no data and is skipped; an empty day
                // list throws here and the call returns 0.
                if (i < size && daySlots.get(0).start == null) {
                    AppLog.i(TAG, "No Data Present");
                    if (i == (size - 1)) {
                        AppLog.i(TAG, "Checking for proper schedule");
                        // If the last day is empty, next week's first data day is appended so the
                        // extra iteration at i == size has something to scan.
                        this.daySlots.add(buildNextWeekSlots());
                        appended = true;
                    }
                    continue;
                }
                mdNextEventTimeMillis = timeToChangeInDay(daySlots, timeNow);

                // -999999999 is the sentinel for no remaining change that day; any other value,
                // positive or negative, ends the search.
                if (mdNextEventTimeMillis != -999999999) {
                    break;
                }

                if (i == (size - 1)) {
                    AppLog.i(TAG, "Next Day Not Found in Saturday");
                    this.daySlots.add(buildNextWeekSlots());
                    appended = true;
                }
            }

            // No change found in any of the checked days
            if (mdNextEventTimeMillis == -999999999) {
                mdNextEventTimeMillis = 0;
            }

            // Drops the temporary copy so daySlots keeps its original size between calls.
            if (appended) {
                this.daySlots.remove(this.daySlots.size() - 1);
            }
            AppLog.i(TAG,
                    "New Diff " + mdNextEventTimeMillis + " - "
                            + formatDuration(mdNextEventTimeMillis, 1));

            // Inside a slot one minute is added, e.g. 10 minutes before the end -600,000 becomes
            // -540,000. Less than a minute left turns positive, e.g. -30,000 becomes 30,000.
            if (mdNextEventTimeMillis < 0) {
                return (mdNextEventTimeMillis + 60 * 1000);
            } else {
                return (mdNextEventTimeMillis);
            }
        } catch (Exception e) {
            // Any failure gives 0, the same as an empty schedule. This includes a null list from
            // buildNextWeekSlots, which is dropped again here.
            if (appended) {
                this.daySlots.remove(this.daySlots.size() - 1);
            }
            return 0;
        }
    }

    /**
     * Scans slots in list order and stops at the first one that has not yet ended. Before a slot
     * starts, the result is start minus now, e.g. now 08:00 and slot 09:00–11:00 gives 3,600,000.
     * Inside it, the result is now minus end, so at 10:00 it gives -3,600,000. If every slot has
     * ended, the sentinel is returned.
     */
    public long timeToChangeInDay(List<TimeSlot> daySlots, long timeNow) {
        long mdNextEventTimeMillis = -999999999;

        for (int i = 0; i < daySlots.size(); i++) {

            daySlots.get(i).logTimeSlot();

            if (timeNow <= daySlots.get((i)).startMillis) {

                mdNextEventTimeMillis = daySlots.get(i).startMillis - timeNow;
                return mdNextEventTimeMillis;
            }

            else if (timeNow <= daySlots.get(i).endMillis) {
                mdNextEventTimeMillis = timeNow - daySlots.get(i).endMillis;
                return mdNextEventTimeMillis;
            }

        }
        return mdNextEventTimeMillis;
    }

    /**
     * Copies the slots of the first day whose first slot has a start, moving both Calendars and
     * both millisecond fields a week ahead (604,800 s × 1,000 = 604,800,000 ms, which fits in an
     * int). If no day has data, returns null.
     */
    public List<TimeSlot> buildNextWeekSlots() {
        AppLog.i(TAG, "Proper Schedule not found");

        List<TimeSlot> ls = new ArrayList<TimeSlot>();
        for (int i = 0; i < daySlots.size(); i++) {
            List<TimeSlot> firstDaySlot = daySlots.get(i);
            if (firstDaySlot.get(0).start == null) {
                AppLog.i(TAG, "Skipped " + i);
                continue;
            }
            // Copy the first day with data, shifted one week ahead
            for (int j = 0; j < firstDaySlot.size(); j++) {
                TimeSlot tm = firstDaySlot.get(j).shallowCopy();
                tm.start.add(Calendar.DAY_OF_MONTH, 7);
                tm.end.add(Calendar.DAY_OF_MONTH, 7);
                tm.startMillis += (604800 * 1000);
                tm.endMillis += (604800 * 1000);
                ls.add(tm);
            }
            return ls;
        }
        return null;
    }

    /**
     * Copies the last day's slots a week back for the Sunday look-behind. Slots with a null start
     * are kept unshifted so the no-data check in timeToNextChange still sees them.
     */
    public List<TimeSlot> previousWeekSlots() {
        List<TimeSlot> lastDaySlot = daySlots.get(daySlots.size() - 1);
        List<TimeSlot> ls = new ArrayList<TimeSlot>();
        AppLog.i(TAG, " LastDay size" + lastDaySlot.size());
        for (int j = 0; j < lastDaySlot.size(); j++) {
            TimeSlot tm = lastDaySlot.get(j).shallowCopy();
            if (tm.start != null) {
                tm.start.add(Calendar.DAY_OF_MONTH, -7);
                tm.end.add(Calendar.DAY_OF_MONTH, -7);
                tm.startMillis -= (604800 * 1000);
                tm.endMillis -= (604800 * 1000);
            }
            ls.add(tm);
        }
        return ls;
    }

    /**
     * Null gives "NA". The Date is formatted in the formatter's default time zone, not the
     * Calendar's own zone, and '>' is not a pattern letter so it prints literally.
     */
    public static String formatDateTime(Calendar date) {
        String stringtoReturn;
        if (date == null) {
            System.out.println("null data");
            stringtoReturn = "NA";
        } else {

            SimpleDateFormat sdf = new SimpleDateFormat(
                    "E>d/MMM/yy hh:mm:ss aaa zzz");
            stringtoReturn = sdf.format(date.getTime());
        }
        return stringtoReturn;
    }

    public static String formatDateWithPattern(Calendar date, String dateFormat) {
        String stringtoReturn;
        if (date == null) {
            System.out.println("null data");
            stringtoReturn = "NA";
        } else {

            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
            stringtoReturn = sdf.format(date.getTime());
        }
        return stringtoReturn;
    }

    /**
     * Date.getTime() yields a long, which SimpleDateFormat accepts as a Number of epoch
     * milliseconds.
     */
    public static String formatSqlDate(Date date) {
        String stringtoReturn;
        if (date == null) {
            System.out.println("null data");
            stringtoReturn = "NA";
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("E>d/MMM/yy hh:mm:ss aaa");
            stringtoReturn = sdf.format(date.getTime());
        }
        return stringtoReturn;
    }

    /**
     * Milliseconds are truncated to whole minutes. Format 1 gives zero-padded "HH:MM", e.g.
     * 5,400,000 gives "01:30". Any other format gives "1 h 30 m", with a trailing space after
     * exactly one minute ("1 m ") and "0min" when both parts are zero.
     */
    public static String formatDuration(long duration, int format) {
        int seconds = (int) (duration / 1000);
        int hour = seconds / 3600;
        int min = (seconds % 3600) / 60;
        StringBuilder timeFormatted = new StringBuilder();

        if (format == 1) {
            timeFormatted.append((hour < 10 ? "0" + hour : hour))
                    .append(":").append((min < 10 ? "0" + min : min));
        } else {
            timeFormatted.append(hour == 0 ? "" : hour + " h ").append(min == 0 ? "" : min + (min == 1 ? " m " : " m"));
            if (timeFormatted.length() == 0) timeFormatted.append("0min");
        }
        return timeFormatted.toString();
    }

    /**
     * Produces exactly the same text as formatDuration for every input.
     */
    public static String formatDurationText(long duration, int format) {
        int seconds = (int) (duration / 1000);
        int hour = seconds / 3600;
        int min = (seconds % 3600) / 60;
        StringBuilder timeFormatted = new StringBuilder();
        if (format == 1) {
            timeFormatted.append((hour < 10 ? "0" + hour : hour))
                    .append(":").append((min < 10 ? "0" + min : min));
        } else {
            timeFormatted.append(hour == 0 ? "" : hour + " h ").append(min == 0 ? "" : min + (min == 1 ? " m " : " m"));
            if (timeFormatted.length() == 0) timeFormatted.append("0min");
        }
        return timeFormatted.toString();
    }

    /**
     * Same arithmetic as formatDuration but returns the parts separately: format 1 gives {"01 h ",
     * "30 m"} for 5,400,000. Otherwise it gives {hours, minutes}, where either part may be empty,
     * e.g. 7,200,000 gives {"2 h ", ""}, or {"0min"} when both are zero.
     */
    public static String[] splitDuration(long duration, int format) {
        String[] timeFormatted;
        int seconds = (int) (duration / 1000);
        int hour = seconds / 3600;
        int min = (seconds % 3600) / 60;
        if (format == 1) {
            String s1 = (hour < 10 ? "0" + hour : String.valueOf(hour));
            String s2 = (min < 10 ? "0" + min : String.valueOf(min));
            timeFormatted = new String[]{
                    s1 + " h ",
                    s2 + (min == 1 ? " m " : " m")
            };
        } else {
            String s1 = hour == 0 ? "" : hour + " h ";
            String s2 = min == 0 ? "" : min + (min == 1 ? " m " : " m");
            String s = s1 + s2;
            if (s.length() == 0) {
                timeFormatted = new String[]{"0min"};
            } else {
                timeFormatted = new String[]{
                        s1, s2
                };
            }
        }
        return timeFormatted;
    }

    /**
     * Rebuilds the day texts in 24-hour "HH:mm" instead of using the stored labels, and emits each
     * day name, its ranges and a newline. DayNames.labels needs at least seven entries.
     */
    public String buildSummary() {
        String description = "";
        String[] data = this.formatDays("HH:mm");
        for (int i = 0; i < data.length; i++) {
            description += (DayNames.labels[i] + "\n" + data[i] + "\n");
        }
        return description;
    }

    /**
     * Day is 1 to 7 and time uses the same units as getStartSeconds. Before the first slot, power
     * is on and the gap runs from the previous day's last end, with day 1 wrapping to index 6.
     * After the last slot, the gap runs to the next day's first start, with day 7 wrapping to 0.
     * Within a slot power is off, and between two slots it is on. If nothing matches, the previous
     * call's values stay.
     */
    public PowerStatus updateStatus(int day, long time) {
        List<TimeSlot> timeSlots = this.daySlots.get(day - 1);
        for (int i = 0; i < timeSlots.size(); i++) {
            List<TimeSlot> pdSlot;
            if (i == 0) {
                if (time < timeSlots.get(i).getStartSeconds()) {
                    if (day == 1) {
                        pdSlot = this.daySlots.get(6);
                    } else {
                        pdSlot = this.daySlots.get(day - 2);

                    }
                    long total = timeSlots.get(i).getStartSeconds()
                            - pdSlot.get(pdSlot.size() - 1).getEndSeconds();
                    long elapsed = time
                            - pdSlot.get(pdSlot.size() - 1).getEndSeconds();

                    status.setPowerOn(true);
                    // Remaining time is rounded down to whole minutes of each part separately,
                    // e.g. total 3,600 s and elapsed 1,250 s give (60 - 20) × 60 = 2,400 s.
                    status.setRemainingSeconds((total / 60 - elapsed / 60) * 60);
                    status.setPercentElapsed(percentElapsed(total, elapsed));
                    break;
                }
            }
            // This check runs before the between-slots check, so for the last slot get(i + 1) is
            // reached only when time is before its end, where the && short-circuits.
            if (i == timeSlots.size() - 1) {
                if (time >= timeSlots.get(i).getEndSeconds()) {
                    if (day == 7) {
                        pdSlot = this.daySlots.get(0);
                    } else {
                        pdSlot = this.daySlots.get(day);

                    }
                    long total = pdSlot.get(0).getStartSeconds()
                            - timeSlots.get(i).getEndSeconds();
                    long elapsed = time
                            - timeSlots.get(i).getEndSeconds();

                    status.setPowerOn(true);
                    status.setRemainingSeconds((total / 60 - elapsed / 60) * 60);
                    status.setPercentElapsed(percentElapsed(total, elapsed));
                    break;
                }
            }

            if (time >= timeSlots.get(i).getStartSeconds()
                    && time < timeSlots.get(i).getEndSeconds()) {

                long total = timeSlots.get(i).getEndSeconds()
                        - timeSlots.get(i).getStartSeconds();
                long elapsed = time - timeSlots.get(i).getStartSeconds();

                status.setPowerOn(false);
                status.setRemainingSeconds((total / 60 - elapsed / 60) * 60);
                status.setPercentElapsed(percentElapsed(total, elapsed));
                break;
            } else if (time >= timeSlots.get(i).getEndSeconds()
                    && time < timeSlots.get(i + 1).getStartSeconds()) {
                long total = timeSlots.get(i + 1).getStartSeconds()
                        - timeSlots.get(i).getEndSeconds();
                long elapsed = time - timeSlots.get(i).getEndSeconds();
                status.setPowerOn(true);
                status.setRemainingSeconds((total / 60 - elapsed / 60) * 60);
                status.setPercentElapsed(percentElapsed(total, elapsed));
                break;
            }
        }
        return status;
    }

    /**
     * Integer division truncates, e.g. elapsed 1,250 of 3,600 gives 34; a zero total throws
     * ArithmeticException.
     */
    private int percentElapsed(long total, long elapsed) {
        return (int) Math.floor((elapsed * 100) / total);
    } 
}
