/*
 * Converts between epoch milliseconds, epoch seconds, Calendar objects and formatted strings.
 * Every format and parse builds a new SimpleDateFormat with Locale.US, and the "now" helpers
 * format the current time in the default time zone.
 */
package cmsp.sdk.util2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	public static Calendar calendarFromMillis(long millisSinceEpoch) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millisSinceEpoch);
		return calendar;
	}

	public static Calendar calendarFromSeconds(long secondsSinceEpoch) {
		Calendar calendar = Calendar.getInstance();
		// Seconds are scaled to milliseconds in long arithmetic, so 1,700,000,000 s becomes
		// 1,700,000,000,000 ms.
		calendar.setTimeInMillis(secondsSinceEpoch * 1000);
		return calendar;
	}

	public static long toEpochSeconds(Calendar calendar) {
		// Integer division truncates toward zero, so 1,999 ms gives 1 s and -1,500 ms gives -1 s.
		return calendar.getTimeInMillis() / 1000;
	}

	public static String nowTimestamp() {
		Date date = Calendar.getInstance().getTime();
		return formatDate(date, "yyyy-MM-dd'T'HH:mm:ss.SSS");
	}

	public static String today() {
		Date date = Calendar.getInstance().getTime();
		return formatDate(date, "yyyy-MM-dd");
	}

	public static String nowDateTime() {
		Date date = Calendar.getInstance().getTime();
		return formatDate(date, "yyyy-MM-dd HH:mm:ss");
	}

	public static String nowTime() {
		Date date = Calendar.getInstance().getTime();
		return formatDate(date, "HH:mm:ss");
	}

	public static String formatCalendar(Calendar calendar, String dateFormat) {
		return formatDate(calendar.getTime(), dateFormat);
	}

	public static String formatDate(Date date, String dateFormat) {
		// Each call builds its own formatter, so calls on different threads share no formatter
		// state. Locale.US keeps digits and month names the same whatever the device locale is.
		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.US);
		return formatter.format(date);
	}

	public static Calendar parseDate(String dateTime, String dateFormat) throws ParseException {
		SimpleDateFormat df = new SimpleDateFormat(dateFormat, Locale.US);
		// Only the parsed instant is copied into a default-zone Calendar. Text that does not match
		// the pattern makes df.parse throw a ParseException, which reaches the caller.
		Calendar result = Calendar.getInstance();
		result.setTime(df.parse(dateTime));
		return result;
	}

	public static String formatMillis(long millis, String dateFormat) {
		Calendar calendar = calendarFromMillis(millis);
		return formatCalendar(calendar, dateFormat);
	}

	public static String formatSeconds(long sec, String dateFormat) {
		Calendar calendar = calendarFromSeconds(sec);
		return formatCalendar(calendar, dateFormat);
	}
}
