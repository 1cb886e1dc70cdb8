/*
 * Reads three values from the system-root preferences node /renlato and decides from them whether
 * the current state lies inside the allowed window. The values are stored under the prefKeys
 * entries and compared as integers.
 */
package com.renlato.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.prefs.Preferences;

/**
 * 程序试用周期期置时间工具类
 */
public class TrialChecker {

	/**
	 * Index 0 is the last-time key, 1 the user key and 2 the create-date key. The checks refer to
	 * the keys only by index.
	 */
	private static String[] prefKeys = { "lt", "un", "ct" }; // 0 last time 1 for
														// user 2 create date

	// key为lt或ct时格式化当前系统时间为yyyyMMdd
	public static void markDate(final String key, final String v) {

		// Only the lt and ct keys trigger formatting of the current date as yyyyMMdd.
		if (key.equals(prefKeys[0]) || key.equals(prefKeys[2])) {
			// 获取当前系统时间转yyyyMMdd
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			Calendar c = Calendar.getInstance();
			c.setTime(new Date());
			sdf.format(c.getTime());
		}

	}

	public static boolean isWithinTrialWindow() {
		// 为true时 为有效期状态
		boolean flag = true;
		String lastTime, userUn, createTime;
		lastTime = readPref(prefKeys[0]);
		createTime = readPref(prefKeys[2]);
		userUn = readPref(prefKeys[1]);
		// Returns false when a user value is present but either date is absent.
		if ((userUn != null) && ((lastTime == null) || (createTime == null))) {
			flag = false;
			return flag;
		}
		// Both values must parse as integers, or NumberFormatException is thrown. For example, lt
		// 500 and ct 100 give a gap of 400, which is above 300, so the result is false; lt 350 and
		// ct 100 give 250, which passes.
		if (Integer.parseInt(lastTime) < Integer.parseInt(createTime)) {
			flag = false;
			return flag;
		}
		if ((Integer.parseInt(lastTime) - Integer.parseInt(createTime)) > 300) {
			flag = false;
			return flag;
		}
		return flag;
	}

	// 获取key包含的date
	public static String readPref(final String key) {

		// A key with no stored value yields the empty string, and every value read is printed to
		// standard output.
		String flagDate = Preferences.systemRoot().node("/renlato")
				.get(key, "");
		System.out.println(flagDate);
		return flagDate;
	}

	public static void main(String[] args) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		System.out.println(sdf.format(c.getTime()));
		TrialChecker.markDate("lt", sdf.format(c.getTime()));
		// 三个月零二十天前
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(new Date());
		// Steps back three months and then twenty more days from today before printing the result.
		gc.add(GregorianCalendar.MONTH, -3);
		gc.add(GregorianCalendar.DATE, -20);
		System.out.println(sdf.format(gc.getTime()));
	}
}
