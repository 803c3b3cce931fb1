package com.ibm.tivoli.monitoring.install.utils;

import com.ibm.tivoli.monitoring.install.utils.ras.RAS;
import com.ibm.tivoli.monitoring.install.utils.ras.RASLevel;

import java.util.Calendar;
import java.util.Date;

/**
* Static DateUtility class
*/
public class DateUtil{

	public DateUtil(){
		
	}
	
	////////////////////////////////////////////////////////////////////////
	//                        PUBLIC METHODS
	////////////////////////////////////////////////////////////////////////	
	
	/**
	* Returns a TimeStamp in the format: yyyymmdd-HHmmss 
	* for example: 20041120-025123
	* 
	* @param long seconds - seconds since the epoch
	* @return String
	*/
	public static String convertSecondsToDate( long seconds ){
	   return convertSecondsToDate( seconds, true );
	}

	/**
	* Returns a TimeStamp in the format: yyyymmdd-HHmmss 
	* for example: 20041120-025123
	* 
	* @param String seconds - seconds since the epoch
	* @return String
	*/
	public static String convertSecondsToDate( String seconds ){
	   return convertSecondsToDate( seconds, true );
	}

	/**
	* Returns a TimeStamp in the format: yyyymmdd-HHmmss, or yymmdd-HHmmss
	* when fourDigitYear is false <br>
	* for example: 041120-025123
	* 
	* @param long seconds - seconds since the epoch
	* @return String
	*/
	public static String convertSecondsToDate( long seconds, boolean fourDigitYear ){
	   return convertSecondsToDate( seconds, fourDigitYear, 0 );
	}

	/**
	* Returns a TimeStamp in the format: yyyymmdd-HHmmss, or yymmdd-HHmmss
	* when fourDigitYear is false <br>
	* for example: 041120-025123
	* 
	* @param long seconds - seconds since the epoch
	* @param boolean fourDigitYear 
	* @param int output - see the documentation in the convertSecondsToDate method that
	*                     uses a String as a parameter instead of long
	* @return String
	*/
	public static String convertSecondsToDate( long seconds, boolean fourDigitYear, int output ){
	   return convertSecondsToDate( new Long( seconds ).toString(), fourDigitYear, output );
	}

	/**
	* Returns a TimeStamp in the format: yyyymmdd-HHmmss, or yymmdd-HHmmss
	* when fourDigitYear is false <br>
	* for example: 041120-025123
	* 
	* @param String seconds - seconds since the epoch
	* @param boolean fourDigitYear 
	* 
	* @return String
	*/
	public static String convertSecondsToDate( String seconds, boolean fourDigitYear ){
	   return convertSecondsToDate( seconds, fourDigitYear, 0 );
	}

	/**
	* Returns a TimeStamp in the format: yyyymmdd-HHmmss, or yymmdd-HHmmss
	* when fourDigitYear is false <br>
	* for example: 041120-025123
	* 
	* @param String seconds - seconds since the epoch
	* @param boolean  fourDigitYear
	* @param int 0 - Returns a String in yearmonthdate-hoursminutesseconds format  
	*            1 - Returns a String in yearmonthdate-hoursminutesseconds format
	*            any other value returns an empty String
	*            
	* @return String
	*/
	public static String convertSecondsToDate( String seconds, boolean fourDigitYear, 
	        int output ){
	    Object[] traceArgs = new Object[]{ seconds, new Boolean(fourDigitYear), new Integer(output) };
	    RAS.entry( RASLevel.DEBUG_MID, traceArgs );
	   String outDate = "";
	   // seconds must parse as a long, otherwise NumberFormatException; it is scaled to
	   // milliseconds for Date.
	   long msec = new Long( seconds ).longValue() * 1000;

	   Date date = new Date( msec );
	   // Fields are read in the JVM's default time zone, so the same seconds value can format
	   // differently on other hosts.
	   Calendar calendar = Calendar.getInstance();
	   calendar.setTime(date);
	   
	   int year = calendar.get(Calendar.YEAR);
	   int month = calendar.get(Calendar.MONTH) + 1;  // January is 0
	   int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
	   int hour = calendar.get(Calendar.HOUR_OF_DAY);
	   int min = calendar.get(Calendar.MINUTE);
	   int sec = calendar.get(Calendar.SECOND);
	   int msc = calendar.get(Calendar.MILLISECOND);

	   // convert the Time parts to String
	   String shours = new Integer( hour ).toString();
	   String sminutes = new Integer( min ).toString();
	   String sseconds = new Integer( sec ).toString();
	   String smonth = new Integer( month ).toString();
	   String sdayOfMonth = new Integer( dayOfMonth ).toString();
	   String syear = new Integer( year ).toString();

	   // Padding replaces the plain strings above, so 9 becomes "09"; the year is not padded.
	   shours = padDateNum( hour );
	   sminutes = padDateNum( min );
	   sseconds = padDateNum( sec );
	   smonth = padDateNum( month );
	   sdayOfMonth = padDateNum( dayOfMonth );

	   // if we do not want the fourDigitYear, strip off the first 2 digits
	   if (!fourDigitYear)
	       syear = syear.substring(2,4);
	   
	   // Hours are in 24 hour format
	   if (output == 0)
	      outDate = syear+""+smonth+""+sdayOfMonth+"-"+shours+""+sminutes+""+sseconds;
	
	   if (output == 1)
	      outDate = syear+smonth+sdayOfMonth+"-"+shours+""+sminutes+""+sseconds;
	
	   RAS.exit( RASLevel.DEBUG_MID, outDate );
	   
	   return outDate;
	}


	/**
	 * Converts a formated date: 8/17/2005-09:45 to a long seconds value based
	 * Calendar.getTime().getTime() / 1000
	 * @param date in a "M/d/y-h:m" format
	 * @return -1 if the date lacks one of the separators, else the seconds value
	 */
	public static long convertDateToSeconds( String date ) {
		long seconds = -1;
		RAS.entry( RASLevel.DEBUG_MID, date );
		// Only the presence of each separator is checked, not the field count, so "1/2-3:4" passes
		// and then fails at monthDayYear[2].
		if( date.indexOf( '/' ) == -1 ||
				date.indexOf( ':' ) == -1 ||
				date.indexOf( '-' ) == -1 ||
				date.indexOf( '-' ) == -1 ) {
				RAS.exit( RASLevel.DEBUG_MID, "Returnet value: "+seconds);
				return seconds;
		}
	
		String[] dateTime = DateUtil.split( '-', date );
		String[] monthDayYear = DateUtil.split( '/', dateTime[0] );
		String[] timeSplit = DateUtil.split( ':', dateTime[1] );
	
		String sMonth = monthDayYear[0];
		String sDay = monthDayYear[1];
		String sYear = monthDayYear[2];
		String sHour = timeSplit[0];
		String sMinute = timeSplit[1];
	
		int year = (new Integer(sYear)).intValue();
		// Two-digit years are placed in the 2000s: "8/17/05-09:45" is read as 2005.
		if( year < 100 )
			year += 2000;
	
		Calendar cal = Calendar.getInstance();
		// Calendar months start at 0, hence the subtraction; seconds are set to 0, but the
		// milliseconds left over from getInstance() remain and are removed by the division below.
		cal.set(
		   year,
		   (new Integer(sMonth)).intValue() - 1,
		   (new Integer(sDay)).intValue(),
		   (new Integer(sHour)).intValue(),
		   (new Integer(sMinute)).intValue(),
		   0);
		seconds = cal.getTime().getTime() / 1000;
		
		RAS.exit( RASLevel.DEBUG_MID, seconds );
		return seconds;
		
	}	

   
	////////////////////////////////////////////////////////////////////////
	//                        PRIVATE METHODS
	////////////////////////////////////////////////////////////////////////	

	/**
	*  Method pads a date number to minutes, seconds and hours to the 
	*  form 00. Returns a string.
	*  
	*  @param int origVal - value to pad
	*                   
	*  @return String
	*/
	private static String padDateNum( int origVal ){
	    RAS.entry( RASLevel.DEBUG_MID, new Integer(origVal) );
	    String val = new Integer( origVal ).toString();
	    // Only one leading zero is added, so negative values are left as they are and 5 becomes
	    // "05".
	    if ( origVal < 10 )
	        val = "0" + (new Integer( origVal )).toString();
	    
	    RAS.exit( RASLevel.DEBUG_MID, val );
	    return val;
	}
	
	

	/**
	 * Splits the inString into a string array by splitting by the 
	 * character parameter. The character is casted as an int.
	 * Example: split((int)':', "M:D:Y") --> String[]{"M","D","Y"}
   *
	 * @param c - a char - ex: ':'
	 * @param inString 
	 * @return String[]
	 */
	public static String[] split( int c, String inString )
	{
	    RAS.entry( RASLevel.DEBUG_MID, new Integer(c), inString );

		int count = 0;
		int idx = 0;
		// The first pass counts separators so the array holds exactly count+1 parts; "a::b" split
		// on ':' gives {"a","","b"}.
		while((idx=inString.indexOf(c, idx))!=-1)
		{
			idx++;
			count++;
		}
		String[] strings = new String[count+1];

		int strIdx = 0;
		int startIdx = 0;
	   
		while((idx=inString.indexOf(c, startIdx))!=-1)
		{
			String substring = inString.substring(startIdx,idx);
			strings[strIdx++] = substring;
			startIdx = idx + 1;
		}
		// The text after the last separator is always stored, so a trailing separator yields an
		// empty last element.
		strings[strIdx] = inString.substring(startIdx, inString.length());
		
		RAS.exit( RASLevel.DEBUG_MID );
		return strings;
	}   



	   /**
	    * Return a long value as defined by 
	    *   System.currentTimeMillis()
	    *   
	    * @return long
	    */
	   public static long getCurrentTime(){
	      return System.currentTimeMillis();
	   }

}
