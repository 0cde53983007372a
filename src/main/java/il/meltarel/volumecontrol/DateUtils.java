/*
 * Formats times for display, choosing a 24-hour or 12-hour pattern from the device setting and
 * optionally naming the day. The hour-and-minute overload writes into a shared static Date and
 * passes its millisecond value on to the millisecond overload.
 */
package il.meltarel.volumecontrol;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    /**
     * Shared by every call of the hour-and-minute overload; each call overwrites its hour and
     * minute and keeps its date part.
     */
    static Date date = new Date(); 
    
    public static String getFormatedTime(Context context, int hour, int min, boolean showDay) {
        date.setHours(hour);
        date.setMinutes(min);
        return getFormatedTime(context, showDay, date.getTime());    
    }
    
    public static String getFormatedTime(Context context, boolean showDay, long timeInMilis) {
    	String extraText = "";
    	
        // Today and tomorrow get a localized word appended, and showDay is turned off. Any other
        // date keeps showDay true and gets the weekday name. Example: 14:05 tomorrow in 24-hour
        // mode gives "14:05" plus the tomorrow string, while a date two days out gives "14:05"
        // followed by its weekday.
        if (showDay) {        
        	  Calendar calendar =  Calendar.getInstance();
        	  Calendar todayCalendar =  Calendar.getInstance();
        	  Calendar tomorrowCalendar =  Calendar.getInstance();
        	  tomorrowCalendar.add(Calendar.DAY_OF_YEAR, 1);
        	  calendar.setTimeInMillis(timeInMilis);
        	        	  
        	  if (calendar.get(Calendar.YEAR) == todayCalendar.get(Calendar.YEAR)
        			  && calendar.get(Calendar.DAY_OF_YEAR) == todayCalendar.get(Calendar.DAY_OF_YEAR)) {
            	  extraText = " " + context.getString(R.string.auto_profile_date_today);
        	  } else if (calendar.get(Calendar.YEAR) == tomorrowCalendar.get(Calendar.YEAR)
        			  && calendar.get(Calendar.DAY_OF_YEAR) == tomorrowCalendar.get(Calendar.DAY_OF_YEAR)) {
            	  extraText = " " + context.getString(R.string.auto_profile_date_tomorrow);
        	  }
        	  
        	  if (!extraText.equals("")) {
        		 showDay = false; 
        	  }
        }    	
        
        SimpleDateFormat sdf = new SimpleDateFormat((DateFormat.is24HourFormat(context) ? "HH:mm" : "hh:mm a") + (showDay ? " EEEE" : ""));
        return sdf.format(timeInMilis) + extraText;
    }
    
    public static boolean is24(Context context) {
        return DateFormat.is24HourFormat(context);
    }
}
