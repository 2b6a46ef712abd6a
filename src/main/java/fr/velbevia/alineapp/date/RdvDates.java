/*
 * Turns appointment timestamps into French display text and builds the same timestamp string from
 * date and time pickers. formatRdvDate parses a "yyyy-MM-dd HH:mm:ss" string and uses the private
 * day checks to pick a today, tomorrow or yesterday label, or else prints the full date.
 * formatPickerDateTime writes that same pattern, so its output can be passed back to
 * formatRdvDate.
 */
package fr.velbevia.alineapp.date;

import android.content.Context;
import android.os.Build;
import android.text.format.DateUtils;
import android.widget.DatePicker;
import android.widget.TimePicker;

import fr.velbevia.aiveprofessionnels.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class RdvDates {

    public static String formatRdvDate(Context context, String date) throws ParseException {
        SimpleDateFormat sdf;
        // Parsed in the device's default time zone; input that does not match the pattern throws
        // ParseException to the caller.
        Date db = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date);
        String out;

        if (isToday(db)) {
            out = context.getString(R.string.rdv_today);
        } else if (isTomorrow(db)) {
            out = context.getString(R.string.rdv_tomorrow);
        } else if (isYesterday(db)) {
            out = context.getString(R.string.rdv_yesterday);
        } else {
            // Any other day returns here with the full French date and skips the shared time
            // suffix below.
            sdf = new SimpleDateFormat("E d MMM yyyy 'à' HH'h'mm", Locale.FRANCE);
            return sdf.format(db);
        }

        sdf = new SimpleDateFormat("HH'h'mm", Locale.FRANCE);
        // A matched label gets the time appended, so 09:05 on the current day reads as the today
        // label followed by " à 09h05".
        out += " à " + sdf.format(db);

        return out;
    }

    public static String formatPickerDateTime(DatePicker date, TimePicker time) {
        //AAAA-MM-jj HH:mm:ss
        int year = date.getYear();
        int month = date.getMonth() + 1; //January == 0
        int day = date.getDayOfMonth();
        int hour, minute;

        // TimePicker.getHour and getMinute exist only from API 23, so older devices use the
        // deprecated getters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hour = time.getHour();
            minute = time.getMinute();
        } else {
            hour = time.getCurrentHour();
            minute = time.getCurrentMinute();
        }

        // Seconds are always 00. A picker month index of 2 becomes 3 after the +1 and is padded to
        // "03".
        return String.format(Locale.US, "%d-%02d-%02d %02d:%02d:00",
                year, month, day, hour, minute);
    }

    /*
     * Helpers
     */

    private static boolean isToday(Date when) {
        return DateUtils.isToday(when.getTime());
    }

    private static boolean isDayOffset(Date when, int offset) {
        Calendar today = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(when.getTime());
        // Calendar.add rolls over month and year ends, so offset 1 on a month's last day gives the
        // first of the next month. Only year, month and day are compared, so the time of day is
        // ignored.
        today.add(Calendar.DAY_OF_MONTH, offset);

        return today.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && today.get(Calendar.MONTH) == then.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) == then.get(Calendar.DAY_OF_MONTH);
    }

    private static boolean isTomorrow(Date when) {
        return isDayOffset(when, 1);
    }

    private static boolean isYesterday(Date when) {
        return isDayOffset(when, -1);
    }
}
