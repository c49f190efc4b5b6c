// Stands in for Easemob's date helper: a message time as "HH:mm" today, else "yyyy-MM-dd HH:mm".
package com.easemob.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	public static String getTimestampString(Date date) {
		String day = new SimpleDateFormat("yyyy-MM-dd ").format(date);
		boolean today = day.equals(new SimpleDateFormat("yyyy-MM-dd ").format(new Date()));
		return (today ? "" : day) + new SimpleDateFormat("HH:mm").format(date);
	}
}
