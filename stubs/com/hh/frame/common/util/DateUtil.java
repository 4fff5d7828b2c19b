package com.hh.frame.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in for the maker's common module: date formatting.
 */
public class DateUtil {
	public static String dateToStr(Date date, boolean dateOnly) {
		return new SimpleDateFormat(dateOnly ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss").format(date);
	}
}
