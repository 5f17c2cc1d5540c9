package app.log.upload;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class DateUtils {

    /**
     * These shared SimpleDateFormat instances are not thread-safe; concurrent use needs outside
     * synchronization.
     */
    public static final SimpleDateFormat isoDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.ENGLISH);
    public static final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
    public static final SimpleDateFormat slashDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);

    /*
     * Current time as "yyyy-MM-dd'T'HH:mm:ss+hh:mm"
     */
    public static String currentTimestamp() {
        final Calendar cal = Calendar.getInstance();
        final Date date = cal.getTime();
        // %Tz gives the offset as +hhmm; the substrings add a colon, e.g. +0900 becomes +09:00.
        final String zone = String.format(Locale.ENGLISH, "%1Tz", cal);
        return isoDateFormat.format(date) + "T"
                + timeFormat.format(date) + zone.substring(0, 3)
                + ":" + zone.substring(3);
    }

    /**
     * Count days between the sent time stored in the entry and the given date.
     * Returns the time of the given date if no sent time is stored.
     * @return -1 : failure ; other : success
     */
    public static long daysBetween(final String sendedEntity, final String lastDate) {

        try{
            // Format "last date"
            if(lastDate == null)
                return -1;

            final DateFormat format = slashDateFormat;
            final String lastSlashDate = toSlashDate(lastDate);
            if(lastSlashDate == null)
                return -1;
            final long lastTime = format.parse(lastSlashDate).getTime();
            final String sendedDate = ParamStrings.afterComma(ParamStrings.getParam(sendedEntity, "SendedTime"));
            // Without a stored sent time, this returns epoch milliseconds of lastDate, not a day
            // count.
            if(sendedDate == null)
                return lastTime;

            // Division by 86,400,000 ms truncates, so 2.5 days gives 2. The sent time must already
            // be in yyyy/MM/dd form.
            final long sendedTime = format.parse(sendedDate).getTime();
            return (lastTime + format.getTimeZone().getOffset(lastTime)
                    - sendedTime - format.getTimeZone().getOffset(sendedTime)) / (long)(24 * 60 * 60 * 1000);

        }catch(ParseException e4){
            return -1;
        }
    }

    /**
     * Normalize model name by removing the leading "canon" and the trailing "series".
     *
     * @param origName String The model name
     * @return string of the model name
     */
    public static String normalizeModel(final String origName) {
        if (origName == null)
            return null;

        String name = origName.trim();

        // Prefix and suffix are matched ignoring case but cut from the original string; 5 and 6
        // are their lengths.
        name = name.toLowerCase(Locale.ENGLISH).startsWith("canon") ? name.substring(5) : name;
        name = name.toLowerCase(Locale.ENGLISH).endsWith("series") ? name.substring(0, name.length() - 6) : name;

        return name.trim();
    }

    /**
     * Change calendar date format
     * From : "yyyy-MM-dd" to "yyyy/MM/dd"
     *
     * @param date String
     * @return string
     */
    public static String toSlashDate(String date) {
        try {
            // Only positions 0-3, 5-6 and 8-9 are read; the separators are not checked. Too short
            // input gives null.
            return date == null ? null : date.substring(0, 4) + "/" + date.substring(5, 7) + "/" + date.substring(8, 10);
        } catch (IndexOutOfBoundsException ignored) {
            return null;
        }
    }
}
