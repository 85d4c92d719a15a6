package com.brivotra.minicourse.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats and parses dates with SimpleDateFormat patterns.
 */
public class DateUtil {

	/** Epoch milliseconds as text in the pattern. */
	public String longToString(long time, String pattern) {
		return date2String(new Date(time), pattern);
	}

	/** The parsed date, or null when text does not match the pattern. */
	public Date string2Date(String text, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(text);
		} catch (ParseException e) {
			return null;
		} catch (NullPointerException e) {
			return null;
		}
	}

	/** The date in the pattern; "" for a null date. */
	public String date2String(Date date, String pattern) {
		return date == null ? "" : new SimpleDateFormat(pattern).format(date);
	}
}
