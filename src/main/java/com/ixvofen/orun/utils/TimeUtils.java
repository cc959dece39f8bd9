/*
 * Formats durations, timestamps and dates for display and works out an age in whole years from a
 * birth date. Durations are given in seconds, and formatTimestamp takes epoch seconds as text.
 */
package com.ixvofen.orun.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {
	/**
	 * 格式化运动时长
	 */
	public static String formatDuration(long seconds) {
		// Exactly 3600 takes the minute branch as "60m0s"; e.g. 3725 gives "1h2m", 125 gives
		// "2m5s" and 60 gives "60s".
		if (seconds > 3600) {
			return (seconds / (60 * 60)) + "h" + ((seconds % (60 * 60)) / 60) + "m";
		} else {
			if (seconds > 60) {
				return (seconds / 60) + "m" + (seconds % 60) + "s";
			} else {
				return seconds + "s";
			}
		}
	}

	public static String formatShortDuration(long seconds) {
		String res = "";
		// The cast applies to seconds before dividing; only the largest whole unit is shown, e.g.
		// 3725 gives "1h", 125 gives "2min", 45 gives "45s".
		int orderTime = (int) seconds / (60 * 60);
		if (orderTime == 0) {
			orderTime = (int) seconds / 60;
			if (orderTime == 0) {
				res = (int) seconds + "s";
			} else {
				res = orderTime + "min";
			}
		} else {
			res = orderTime + "h";
		}
		return res;
	}
	/**
	 * 取date的下个月
	 */
	public static Calendar getNextMonthCalendar(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Calendar.add clamps the day when the next month is shorter, e.g. the 31st becomes that
		// month's last day.
		calendar.add(Calendar.MONTH, 1);
		return calendar;
	}
	public static Date parseDate(String strDate) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
		Date date = null;
		try {
			date = simpleDateFormat.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
			// Unparsable text yields the current time rather than null.
			date = new Date();
		}
		return date;
	}
	public static String formatHourMinute(int totalSeconds) {
		// The result is hours, a dot, then unpadded minutes, not a decimal: 3725 gives "1.2" and
		// 1800 gives "0.30".
		int num = totalSeconds % 3600;
		int hours = 0;
		int minutes = 0;
		if (totalSeconds >= 3600) {
			hours = totalSeconds / 3600;
			if (num != 0) {
				if (num > 60) {
					minutes = num / 60;
				}
			}
		} else {
			minutes = totalSeconds / 60;
		}
		return hours+"."+minutes%60;
	}
	public static String formatTimestamp(String timestamp) {
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		// Input is epoch seconds as text, scaled to milliseconds; non-numeric text throws
		// NumberFormatException.
		Long longTimestamp = Long.parseLong(timestamp) * 1000;
		Date d = new Date(longTimestamp);
		return simpleDate.format(d);
	}
	public static String calculateAge(Date birthDay)  {
		Calendar cal = Calendar.getInstance();

		// A birth date later than now throws IllegalArgumentException.
		if (cal.getTime().before(birthDay)) {
			throw new IllegalArgumentException(
					"The birthDay is before Now.It's unbelievable!");
		}
		int yearNow = cal.get(Calendar.YEAR);
		int monthNow = cal.get(Calendar.MONTH)+1;
		int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);

		cal.setTime(birthDay);
		int yearBirth = cal.get(Calendar.YEAR);
		int monthBirth = cal.get(Calendar.MONTH)+1;
		int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);

		int age = yearNow - yearBirth;

		// One year comes off when this year's birthday hasn't come yet: for someone born on day 15
		// of a month, on day 10 of that month the year difference drops by one, and on day 15 or
		// later it is kept.
		if (monthNow <= monthBirth) {
			if (monthNow == monthBirth) {
				// monthNow==monthBirth
				if (dayOfMonthNow < dayOfMonthBirth) {
					age--;
				}
			} else {
				// monthNow<monthBirth
				age--;
			}
		}
		return age+"";
	}
}
