package utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateTime {
    /** The date that text gives in pattern, or null when text does not fit the pattern. */
    public static Calendar convertDate(String text, String pattern) {
        try {
            Calendar calendar = Calendar.getInstance();
            // SimpleDateFormat uses the default locale and time zone. It parses leniently, so
            // month 13 rolls into the next year.
            calendar.setTime(new SimpleDateFormat(pattern).parse(text));
            return calendar;
        } catch (ParseException e) {
            return null;
        }
    }
}
