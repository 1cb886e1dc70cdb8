package com.renlato.util;

import java.time.LocalDate;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * 日期格式转换工具类
 */
public class LocalDateAdapter extends XmlAdapter {

	/**
	 * Expects yyyy-MM-dd text. Malformed input throws DateTimeParseException.
	 */
	public LocalDate parseDate(final String xml) throws Exception {
		return LocalDate.parse(xml);
	}

	public String formatDate(final LocalDate dateTime) throws Exception {
		return dateTime.toString();
	}

	/*
	 * Converts the LocalDate value to its string form
	 */
	@Override
	public Object marshal(final Object dateTime) throws Exception {
		// The casts mean a value of the wrong type throws ClassCastException.
		return formatDate((LocalDate) dateTime);
	}

	/*
	 * Parses the string back to a LocalDate
	 */
	@Override
	public Object unmarshal(final Object xml) throws Exception {
		return parseDate((String) xml);
	}
}
