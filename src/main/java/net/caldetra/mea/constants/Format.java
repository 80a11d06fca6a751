package net.caldetra.mea.constants;

import net.caldetra.mea.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formats: the origin format in which dates are stored and sent, and the display formats.
 */
public class Format {

    public static final SimpleDateFormat ORIGIN_DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    public enum eDateTimeFormats {
        dateTime("dd.MM.yyyy HH:mm");

        private final String mPattern;

        eDateTimeFormats(String pattern) {
            mPattern = pattern;
        }
    }

    /**
     * @param date a date in {@link #ORIGIN_DATE_TIME_FORMAT}
     * @return the date in the display format, or the given text when it is no such date
     */
    public static String convert(String date, eDateTimeFormats format) {
        try {
            Date parsed = ORIGIN_DATE_TIME_FORMAT.parse(date);
            return new SimpleDateFormat(format.mPattern, Locale.getDefault()).format(parsed);
        } catch (ParseException e) {
            Log.ex(e);
            return date;
        }
    }
}
