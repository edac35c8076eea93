/*
 * Moves a date one day back or forward, gives the current moment, and renders dates as
 * "yyyy-MM-dd" or as a weekday display string. isNow compares two dates by their formatted day
 * strings, so the time of day is ignored. Each call builds its own Calendar or formatter, using
 * the default time zone and locale, so no state is shared between calls.
 */
package com.altator.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateController {

	public Date getPrevDay(Date aDate){
	    
		Calendar cal = Calendar.getInstance();       
		cal.setTime(aDate);
		// Adding to DAY_OF_YEAR rolls over month and year boundaries; for example, January 1
		// becomes December 31 of the previous year.
		cal.add(Calendar.DAY_OF_YEAR, -1);
		return cal.getTime();
	}

	public Date getNextDay(Date aDate){
	    
		Calendar cal = Calendar.getInstance();       
		cal.setTime(aDate);
		cal.add(Calendar.DAY_OF_YEAR, 1);
		return cal.getTime();
	}
	
    public Date getNowDay(){
    	
		return new Date();
	}
    
    public boolean isNow(Date aDate){
    	
		Date now = new Date();
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String sNow = formatter.format(now);
		String sDate= formatter.format(aDate);
		
		return sNow.equals(sDate);
    }

    public String dateToString(Date aDate){
    	
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		return formatter.format(aDate);
    }

    public String dateToDisplayString(Date aDate){
    	
		SimpleDateFormat formatter = new SimpleDateFormat("EEEE, dd-MM-yyyy");
		return formatter.format(aDate);
    }
}
