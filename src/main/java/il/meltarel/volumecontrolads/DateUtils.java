/*
 * Formats times following the device's 12/24-hour setting, optionally adding a weekday or a
 * localized today/tomorrow label. The hour/minute overload writes into one shared static Date and
 * delegates to the millis overload.
 */
package il.meltarel.volumecontrolads;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date utilities for time format
 * uses system 24/12 hour format
 */
public class DateUtils {

    /**
     * Shared across calls; only hours and minutes are overwritten, so its date and seconds keep
     * their class-load values.
     */
    static Date date=new Date();

    public static String getFormatedTime(Context context, boolean includeDayOfWeek, long millis) {

        DateFormat df = new DateFormat();
        String dayString = "";

        if (includeDayOfWeek) {
            Calendar cal = Calendar.getInstance();
            Calendar today = Calendar.getInstance();
            Calendar tomorrow = (Calendar) today.clone();
            tomorrow.add(Calendar.DAY_OF_YEAR, 1);
            cal.setTimeInMillis(millis);
            // Compares year and day-of-year with now, so 23:30 today becomes "11:30 PM" plus the
            // today string. Tomorrow is found by adding one day, so the new-year case still
            // matches.
            if (cal.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                    && cal.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
                dayString = " " + context.getString(R.string.auto_profile_date_today);
            } else if (cal.get(Calendar.YEAR) == tomorrow.get(Calendar.YEAR)
                    && cal.get(Calendar.DAY_OF_YEAR) == tomorrow.get(Calendar.DAY_OF_YEAR)) {
                dayString = " " + context.getString(R.string.auto_profile_date_tomorrow);
            }
            if (!dayString.equals("")) {
                includeDayOfWeek = false;//if day of week is today or tomorrow, no need for day of week
            }
        }

        // Pattern is HH:mm or hh:mm a, with " EEEE" appended only when a weekday was asked for and
        // no label replaced it.
        SimpleDateFormat alarmTimeFormat = new SimpleDateFormat((df.is24HourFormat(context) ? "HH:mm" : "hh:mm a") + (includeDayOfWeek ? " EEEE" : ""));
        return alarmTimeFormat.format(millis) + dayString;

    }

    /**
     * Uses the shared Date, so only hours and minutes shape the result, with no day label.
     */
    public static String getFormatedTime(Context c, int hours, int minutes, boolean global) {
        date.setHours(hours);
        date.setMinutes(minutes);
        return getFormatedTime(c, false, date.getTime());
    }

    public static boolean is24(Context applicationContext) {
        DateFormat df = new DateFormat();
        return df.is24HourFormat(applicationContext);
    }
}
