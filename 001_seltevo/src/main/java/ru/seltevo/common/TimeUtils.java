package ru.seltevo.common;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Conversions between Date, Calendar and java.sql.Date. A null date converts to null.
 */
public class TimeUtils {

    /**
     * Returns the date as a java.sql.Date, or null.
     */
    public static java.sql.Date convertDateToSqlDate(Date date) {
        return date == null ? null : new java.sql.Date(date.getTime());
    }

    /**
     * Returns a calendar set to the date, or null.
     */
    public static Calendar convertDateToCalendar(Date date) {
        if (date == null) {
            return null;
        }
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * Returns the calendar's time as a java.sql.Date, or null.
     */
    public static java.sql.Date convertCalendarToSqlDate(Calendar calendar) {
        return calendar == null ? null : new java.sql.Date(calendar.getTimeInMillis());
    }

    /**
     * Returns true when both calendars fall on the same calendar day.
     */
    public static boolean dateEqual(Calendar first, Calendar second) {
        return first != null && second != null
                && first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }
}
