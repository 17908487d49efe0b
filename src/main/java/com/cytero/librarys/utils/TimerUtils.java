/*
 * Formats a millisecond timestamp as a short label in the device's time zone and locale.
 */
package com.cytero.librarys.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimerUtils {

    /**
     * The "last refreshed" label: only the time for today, month and day before it otherwise.
     * 0 means never refreshed and gives "".
     */
    public static String formatFreshDateTime(long ms) {
        if (ms <= 0) {
            return "";
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(ms);
        // Same day means same year and day of year, so a time one minute before midnight already
        // gets the month and day.
        boolean today = now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
        String pattern = today ? "HH:mm" : "MM-dd HH:mm";
        // A new formatter per call, so no SimpleDateFormat state is shared.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(ms));
    }
}
