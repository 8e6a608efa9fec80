/*
 * Formats a millisecond timestamp for chat rows, shortening it the closer it is to now.
 */
package cn.gov.vallenor.app.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeDealWith {

    /**
     * 聊天时间：今天只显示时分，今年显示月日时分，否则显示年月日时分
     */
    public static String getNewChatTime(long millis) {
        Calendar now = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(millis);
        String pattern = "yyyy-MM-dd HH:mm";
        // Same year and same day of year give HH:mm; the same year on another day gives MM-dd
        // HH:mm; a different year keeps the full pattern, so a time from last December shows its
        // year.
        if (now.get(Calendar.YEAR) == time.get(Calendar.YEAR)) {
            pattern = now.get(Calendar.DAY_OF_YEAR) == time.get(Calendar.DAY_OF_YEAR) ? "HH:mm" : "MM-dd HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
