/*
 * Formats and parses dates in the day.month.year pattern, where parse returns null instead of
 * throwing on bad text, and reports today's weekday numbered from Monday 1 to Sunday 7.
 */
package com.renlato.util;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Calendar;

public class DateUtil {

	/**
	 * 日期格式：dd.MM.yyyy
	 */
	private static final String PATTERN = "dd.MM.yyyy";
	private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern(PATTERN);

	public static String format(LocalDate date){
		if(date==null){return null;}
		return FORMATTER.format(date);
	}
	
	/**
	 * Only DateTimeParseException is caught, so a null string still throws here.
	 */
	public static LocalDate parse(String dateString){
		try{
			return FORMATTER.parse(dateString,LocalDate::from);
		}catch(DateTimeParseException e){
			return null;
		}
	}
	
	public static boolean isValid(String dateString){
		return parse(dateString)!=null;
	}
	
	/**
	 * Calendar numbers Sunday 1 through Saturday 7; subtracting one and mapping 0 to 7 gives
	 * Monday 1 through Sunday 7, so Sunday goes 1 to 0 to 7 and Wednesday goes 4 to 3.
	 */
	public static int getWeekDay(){
		Calendar c = Calendar.getInstance(); //当前日期  
        boolean isFirstSunday=true;//DAY_OF_WEEK 不论地区都从周日 (1) 开始  
        int weekDay=c.get(Calendar.DAY_OF_WEEK);  
        if(isFirstSunday){
        	--weekDay;
            if(weekDay==0)  
                weekDay=7;  
        }  
        return weekDay;
	}
}
