/*
 * Converts between Date and epoch milliseconds for storage, passing null through unchanged in both
 * directions.
 */
package app.data;

import java.util.Date;

public class DateConverter {
    public static Long toTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }

    public static Date toDate(Long timestamp) {
        return timestamp == null ? null : new Date(timestamp);
    }
}
