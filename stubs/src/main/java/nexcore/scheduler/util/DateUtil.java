/*
 * Stand-in for the batch scheduler's API (the scheduler is not part of this project and is
 * not rebuilt here): only the members that this project calls.
 */
package nexcore.scheduler.util;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Time strings are yyyyMMddHHmmss.
 */
public class DateUtil {

    private static final String FORMAT = "yyyyMMddHHmmss";

    /**
     * Null or empty text (a job that has not ended yet) gives null.
     */
    public static Timestamp getTimestamp(String time) {
        if (time == null || time.isEmpty()) {
            return null;
        }
        try {
            return new Timestamp(new SimpleDateFormat(FORMAT).parse(time).getTime());
        } catch (ParseException e) {
            throw new IllegalArgumentException(time, e);
        }
    }

    public static Timestamp getCurrentTimestamp() {
        return new Timestamp(System.currentTimeMillis());
    }

    public static String getCurrentTimestampString() {
        return new SimpleDateFormat(FORMAT).format(getCurrentTimestamp());
    }

    /**
     * Null or empty text gives 0.
     */
    public static long getTimestampLong(String time) {
        Timestamp timestamp = getTimestamp(time);
        return timestamp == null ? 0 : timestamp.getTime();
    }
}
