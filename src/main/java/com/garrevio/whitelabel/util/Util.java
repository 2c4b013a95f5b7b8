package com.garrevio.whitelabel.util;

import android.content.Context;

import com.garrevio.whitelabel.R;
import com.garrevio.whitelabel.models.business.OrderTimeModel;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;

public final class Util {
    private Util() {
    }

    public static DateTime getCurrentTime() {
        return DateTime.now();
    }

    /** "18:00 - 18:15" in the given Joda-Time pattern ("HH:mm" when none is set). */
    public static String getTimeSlotsLabel(String format, DateTime start, DateTime end) {
        String pattern = format == null || format.isEmpty() ? "HH:mm" : format;
        return start.toString(pattern) + " - " + end.toString(pattern);
    }

    /** Rounds up to the next multiple of the given minutes, dropping seconds. */
    public static DateTime roundDate(DateTime dateTime, int minutes) {
        DateTime floor = dateTime.withSecondOfMinute(0).withMillisOfSecond(0);
        int over = floor.getMinuteOfHour() % minutes;
        if (over == 0 && floor.isEqual(dateTime)) return floor;
        return floor.plusMinutes(minutes - over);
    }

    /**
     * A completion time without the weekday: the time alone today ("ASAP" model: "ASAP (18:05)"),
     * "Tomorrow 18:05", else "24 Dec 18:05"; only the date when showOrderDateOnly.
     */
    public static String formatDateWithoutDay(Context context, DateTime dateTime, OrderTimeModel orderTimeModel, boolean showOrderDateOnly) {
        LocalDate day = dateTime.toLocalDate();
        LocalDate today = getCurrentTime().toLocalDate();
        if (showOrderDateOnly) {
            return DateTimeFormat.forPattern("d MMM").print(dateTime);
        }
        String time = DateTimeFormat.forPattern("HH:mm").print(dateTime);
        if (day.equals(today)) {
            return orderTimeModel == OrderTimeModel.TIMETABLE_HOURS_ONLY_ASAP
                    ? context.getString(R.string.time_asap, time) : time;
        }
        if (day.equals(today.plusDays(1))) {
            return context.getString(R.string.time_tomorrow, time);
        }
        return DateTimeFormat.forPattern("d MMM HH:mm").print(dateTime);
    }
}
