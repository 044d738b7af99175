package com.bravotro.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeUtils {

	/**
	 * Turns the server's ISO 8601 timestamp into a short date and time; text it cannot read comes back as given.
	 */
	public static String formateDate(String date) {
		try {
			// XXX reads offsets such as +02:00; the result is in the default time zone, e.g.
			// 2024-05-01T14:20:30+02:00 gives 01 May 2024, 12:20 in UTC.
			return new SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.US).format(
					new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).parse(date));
		} catch (ParseException e) {
			return date;
		}
	}
}
