/*
 * Calendar helpers using the device's default time zone and locale: the current hour, a localized
 * weekday name for a day offset, and a night-hour test.
 */
package app.util;

import android.content.Context;

import com.yy.only.base.R;

import java.util.Calendar;

public class TimeUtils {

    public static int getCurrentHour() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public static String getDayName(Context context, int offset, boolean returnShort) {
        String dayName = "";
        Calendar calendar = Calendar.getInstance();
        // Calendar days run from 1 (Sunday) to 7 (Saturday), so the offset is added and then
        // wrapped. For example, Friday (6) + 3 = 9 becomes (9-1)%7+1 = 2, Monday.
        int day = calendar.get(Calendar.DAY_OF_WEEK) + offset;
        // In short mode, offsets 0 and 1 return the today and tomorrow strings instead of a
        // weekday name.
        if (returnShort) {
            if (offset == 0) {
                dayName = context.getResources().getString(R.string.today);
                return dayName;
            } else if (offset == 1) {
                dayName = context.getResources().getString(R.string.tomorrow);
                return dayName;
            }
        }
        // Only values above 7 are wrapped. A negative offset can give 0 or less, which matches no
        // case and returns an empty string.
        if (day > 7) {
            day = (day - 1) % 7 + 1;
        }
        switch (day) {
            case Calendar.SUNDAY:
                dayName = context.getResources().getString(R.string.sunday);
                break;
            case Calendar.MONDAY:
                dayName = context.getResources().getString(R.string.monday);
                break;
            case Calendar.TUESDAY:
                dayName = context.getResources().getString(R.string.tuesday);
                break;
            case Calendar.WEDNESDAY:
                dayName = context.getResources().getString(R.string.wednesday);
                break;
            case Calendar.THURSDAY:
                dayName = context.getResources().getString(R.string.thursday);
                break;
            case Calendar.FRIDAY:
                dayName = context.getResources().getString(R.string.friday);
                break;
            case Calendar.SATURDAY:
                dayName = context.getResources().getString(R.string.saturday);
                break;
            default:
                break;
        }
        return dayName;
    }

    public static boolean isNightHour(int hour) {
        // Night covers hours 20 through 8 inclusive, so hour 8 is night and hour 9 is not.
        return hour >= 20 || hour <= 8;
    }

}
