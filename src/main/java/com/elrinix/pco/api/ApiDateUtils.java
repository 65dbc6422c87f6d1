/*
 * Formats and parses the API timestamp form yyyy-MM-dd'T'HH:mm:ss'Z' and derives file-expiry times
 * from it. Each call builds its own SimpleDateFormat, so no formatter is shared between threads.
 * Failures are logged and replaced by a fallback value (empty string, null, 0, or a time 15 days
 * ahead) instead of being thrown.
 */
package com.elrinix.pco.api;

import android.text.TextUtils;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ApiDateUtils {

    public static final String TAG = ApiDateUtils.class.getName();

    private static final String[] LONG_MONTHS = new String[] { "January", "February", "March", "April", "May", "June",
            "July", "August", "September", "October", "November", "December"
    };

    private static final String[] SHORT_MONTHS = new String[] { "Jan", "Feb", "Mar", "Apr", "May",
            "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"
    };

    /**
     * Returns "" when the template is null or invalid; a null apiDate also ends in the
     * null-pointer catch and yields "". Without offsetToGMT0000 the device's default time zone is
     * used.
     */
    public static String generateFormattedDate(Date apiDate, String dateFormatTemplate, Locale dateFormatLocale, boolean offsetToGMT0000) {
        try {
            DateFormat dateFormat = new SimpleDateFormat(dateFormatTemplate, dateFormatLocale);
            if (offsetToGMT0000) {
                // zeroing out here to keep everything on
                // API time zone/UTC
                dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+0000"));
            }
            return dateFormat.format(apiDate);
        } catch (NullPointerException npe) {
            Log.w(TAG, "generateFormattedDate(): Date format template cannot be null...skipping formatting.");
        } catch (IllegalArgumentException iae) {
            Log.w(TAG, "generateFormattedDate(): Date format template is invalid...skipping formatting.");
        }


        return "";
    }

    /**
     * @return today's month and day, formatted like "April 02"
     */
    public static String generateSavedLoginLastSessionDate() {
        Date now = new Date();
        // The month name follows the device locale and time zone, and the day is always two
        // digits.
        return (String) android.text.format.DateFormat.format("MMMM dd", now);
    }

    /**
     * Returns null for null or empty input, unparsable text, or a null locale. With
     * offsetToGMT0000 false, the trailing Z is only a literal, so a value ending in 10:00:00Z is
     * read as 10:00 in the device zone, not in UTC.
     */
    public static Date parseApiPCODate(String apiPCODate, Locale dateFormatLocale, boolean offsetToGMT0000) {
        if (!TextUtils.isEmpty(apiPCODate)) {
            try {
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", dateFormatLocale);
                if (offsetToGMT0000) {
                    // zeroing out here to keep everything on
                    // API time zone/UTC
                    dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+0000"));
                }
                try {
                    return dateFormat.parse(apiPCODate);
                } catch (ParseException pe) {
                    Log.w(TAG, "Date parsing exception: " + apiPCODate);
                }
            } catch (NullPointerException npe) {
                Log.w(TAG, "parseApiPCODate(): Date format template cannot be null...skipping formatting.");
            } catch (IllegalArgumentException iae) {
                Log.w(TAG, "parseApiPCODate(): Date format template is invalid...skipping formatting.");
            }
        }
        return null;
    }

    /**
     * Performs the same parse as parseApiPCODate, fixed to the US locale and UTC, and returns
     * epoch milliseconds. A result of 0 stands for empty or unparsable input, so callers cannot
     * tell it apart from the epoch itself.
     */
    public static long getApiPCODateTime(String apiPCODate) {
        if (!TextUtils.isEmpty(apiPCODate)) {
            try {
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                // zeroing out here to keep everything on
                // API time zone/UTC
                dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+0000"));
                try {
                    return dateFormat.parse(apiPCODate).getTime();
                } catch (ParseException pe) {
                    Log.w(TAG, "Date parsing exception: " + apiPCODate);
                }
            } catch (NullPointerException npe) {
                Log.w(TAG, "getApiPCODateTime(): Date format template cannot be null...skipping formatting.");
            } catch (IllegalArgumentException iae) {
                Log.w(TAG, "getApiPCODateTime(): Date format template is invalid...skipping formatting.");
            }
        }
        return 0;
    }

    /**
     * @return the API-formatted timestamp of the date the given
     *         number of days from today
     */
    public static String getFilesExpireAtDaysFromToday(int numDays) {
        // Days are added in the device zone and the result is formatted in UTC, so the clock time
        // shifts by the zone offset. For example, at 09:00 in UTC+2 with numDays 5, the result is
        // five days later at 07:00:00Z. A negative numDays gives a past time.
        Calendar calendarFiveDaysFromNow = Calendar.getInstance();
        calendarFiveDaysFromNow.add(Calendar.DAY_OF_MONTH, numDays);
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+0000"));
        return dateFormat.format(calendarFiveDaysFromNow.getTime());
    }

    public static long getFilesExpireAtTimestamp(String filesExpireAtString) {
        long filesExpireAtTimestamp = 0;
        // A null string skips parsing and falls through to the 15-day default below; an empty
        // string fails to parse and gets the same default.
        if (filesExpireAtString != null) {
            try {
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                // zeroing out here to keep everything on
                // API time zone/UTC
                dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+0000"));
                try {
                    Date filesExpireAtDate = dateFormat.parse(filesExpireAtString);
                    // If date has expired set the date to 15 days from now
                    if (filesExpireAtDate.before(new Date())) {
                        Calendar calendarFiveDaysFromNow = Calendar.getInstance();
                        calendarFiveDaysFromNow.add(Calendar.DAY_OF_MONTH, 15);
                        filesExpireAtTimestamp = calendarFiveDaysFromNow.getTimeInMillis();
                    } else {
                        filesExpireAtTimestamp = filesExpireAtDate.getTime();
                    }
                } catch (ParseException pe) {
                    Log.w(TAG, "Date parsing exception: " + filesExpireAtString);
                }
            } catch (NullPointerException npe) {
                Log.w(TAG, "getFilesExpireAtTimestamp(): Date format template cannot be null...skipping formatting.");
            } catch (IllegalArgumentException iae) {
                Log.w(TAG, "getFilesExpireAtTimestamp(): Date format template is invalid...skipping formatting.");
            }
        }

        // Catches every path that left the value at 0: null input, a parse failure, or a format
        // error. The result is therefore either a future parsed expiry or now plus 15 days.
        if (filesExpireAtTimestamp == 0) {
            Calendar calendarFiveDaysFromNow = Calendar.getInstance();
            calendarFiveDaysFromNow.add(Calendar.DAY_OF_MONTH, 15);
            filesExpireAtTimestamp = calendarFiveDaysFromNow.getTimeInMillis();
        }
        return filesExpireAtTimestamp;
    }


}
