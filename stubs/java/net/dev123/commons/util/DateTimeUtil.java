// Stand-in for the dev123 commons library's DateTimeUtil (no registry serves it).
package net.dev123.commons.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeUtil {

	/** The date formatted with a SimpleDateFormat pattern, such as "yyyy-MM-dd-HHmmss". */
	public static String getFormatString(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}
}
