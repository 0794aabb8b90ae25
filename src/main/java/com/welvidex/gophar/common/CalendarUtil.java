/*
 * Converts between Calendar values and strings with SimpleDateFormat, using either a pattern from
 * the caller or SHORT_DATE (four-digit year, month and day joined by hyphens).
 */
package com.welvidex.gophar.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CalendarUtil {
    public static final String SHORT_DATE = "yyyy-MM-dd";

    /**
     * Builds a new formatter on each call with the default locale and time zone, so no formatter
     * is shared between threads.
     */
    public static String format(Calendar calendar, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(calendar.getTime());
    }

    /**
     * Returns null instead of throwing when the text does not match. The parser is lenient by
     * default, so out-of-range fields roll over instead of failing.
     */
    public static Calendar parse(String text, String format) {
        Calendar instance = null;
        try {
            instance = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            instance.setTime(sdf.parse(text));
        } catch (ParseException e) {
            instance = null;
            e.printStackTrace();
        }
        return instance;
    }

    public static String format(Calendar calendar) {
        SimpleDateFormat sdf = new SimpleDateFormat(SHORT_DATE);
        return sdf.format(calendar.getTime());
    }

    public static Calendar parse(String text) {
        Calendar instance = null;
        try {
            instance = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat(SHORT_DATE);
            instance.setTime(sdf.parse(text));
        } catch (ParseException e) {
            instance = null;
            e.printStackTrace();
        }
        return instance;
    }
}
