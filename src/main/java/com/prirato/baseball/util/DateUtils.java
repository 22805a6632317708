package com.prirato.baseball.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {

    /**
     * The server sends a date of birth as midnight UTC of that day, e.g. "1990-03-07T00:00:00Z".
     * West of UTC that instant falls on the day before, so the date would show one day early.
     * This keeps the UTC calendar date and returns local midnight of it. Null gives null.
     */
    public static Date correctDobTimezone(Date dob) {
        if (dob == null)
            return null;

        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTime(dob);

        Calendar local = Calendar.getInstance();
        local.clear();
        local.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH));
        return local.getTime();
    }

    /**
     * Time of day in the device's zone, e.g. "7:05 PM". Null gives an empty string.
     */
    public static String dateToNiceTimeString(Date date) {
        if (date == null)
            return "";

        return new SimpleDateFormat("h:mm a").format(date);
    }
}
