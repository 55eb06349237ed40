package org.evlevel.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
	public static String getToday(String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
	}

	/**
	 * Reformats a date given as yyyyMMdd, yyyy-MM-dd, yyyyMMddHHmm(ss) or yyyy-MM-dd HH:mm(:ss);
	 * text that is none of these comes back as it is.
	 */
	public static String dateFormat(String date, String pattern) {
		if (date == null) return "";
		String digits = numberFormat(date);
		String source = digits.length() >= 14 ? "yyyyMMddHHmmss" : digits.length() >= 12 ? "yyyyMMddHHmm" : "yyyyMMdd";
		try {
			Date parsed = new SimpleDateFormat(source, Locale.getDefault()).parse(digits.substring(0, Math.min(digits.length(), source.length())));
			return new SimpleDateFormat(pattern, Locale.getDefault()).format(parsed);
		} catch (ParseException e) {
			return date;
		}
	}

	public static String dateFormat(Calendar calendar, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(calendar.getTime());
	}

	/** Left-pads the number with zeros to the given width. */
	public static String numberFormat(int number, int width) {
		return String.format(Locale.US, "%0" + width + "d", number);
	}

	/** The digits of the text alone: "2024-03-05" gives "20240305". */
	public static String numberFormat(String text) {
		return text == null ? "" : text.replaceAll("[^0-9]", "");
	}

	/** Moves a yyyyMMdd date by amount of the Calendar field, giving yyyyMMdd back. */
	public static String moveDate(String ymd, int field, int amount) {
		int[] date = getIntArray(ymd);
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(date[0], date[1], date[2]);
		calendar.add(field, amount);
		return dateFormat(calendar, "yyyyMMdd");
	}

	/** Year, month from 0 and day of a yyyy-MM-dd (or yyyyMMdd) date, as DatePickerDialog takes them. */
	public static int[] getIntArray(String date) {
		String digits = numberFormat(date);
		return new int[] {
				Integer.parseInt(digits.substring(0, 4)),
				Integer.parseInt(digits.substring(4, 6)) - 1,
				Integer.parseInt(digits.substring(6, 8)) };
	}

	/** Hour and minute of an HH:mm time. */
	public static int[] getTimeIntArray(String time) {
		String digits = numberFormat(time);
		return new int[] { Integer.parseInt(digits.substring(0, 2)), Integer.parseInt(digits.substring(2, 4)) };
	}
}
