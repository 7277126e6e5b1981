package com.selvaren.app;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Static and shared by all screens, so a tap on one screen can suppress a quick tap on
	 * another.
	 */
	private static long lastClickTime;

	/**
	 * True for a second tap within 500 ms of the last one.
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		// A suppressed tap does not restart the window. Taps at 0, 400 and 600 ms give false,
		// true, false.
		if (time - lastClickTime < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	public static String timestampToStr(long seconds) {
		// Seconds are turned into milliseconds and formatted in the device's time zone.
		return new SimpleDateFormat(DATE_FORMAT).format(new Date(seconds * 1000L));
	}

	/**
	 * Reads "yyyy-MM-dd HH:mm:ss"; null for another form.
	 */
	public static Date getDateByString(String time) {
		try {
			return new SimpleDateFormat(DATE_FORMAT).parse(time);
		} catch (ParseException e) {
			return null;
		}
	}
}
