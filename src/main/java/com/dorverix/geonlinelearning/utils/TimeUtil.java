package com.dorverix.geonlinelearning.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time display helpers.
 */
public class TimeUtil {

	/**
	 * Server time "yyyy-MM-dd'T'HH:mm:ss" (GMT unless it carries its own zone, e.g. "Z" or
	 * "+08:00") shown in local time as "yyyy-MM-dd HH:mm". A value that cannot be read is
	 * returned as it is.
	 */
	public static String GTMToLocal(String gmtTime) {
		// null gives "" rather than null.
		if (gmtTime == null) {
			return "";
		}
		Date date;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).parse(gmtTime);
		} catch (ParseException e) {
			try {
				// A value without a zone is read as GMT.
				SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
				gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
				date = gmt.parse(gmtTime);
			} catch (ParseException e2) {
				return gmtTime;
			}
		}
		// Formatted in the device's default zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(date);
	}
}
