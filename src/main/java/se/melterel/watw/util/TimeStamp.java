package se.melterel.watw.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * TimeStamp
 *
 * The TimeStamp class can save and handle date stuff with hour, minutes and seconds.
 */
public class TimeStamp
{
	/**
	 * The calendar and the scratch stamps are shared by every instance, so calls from different
	 * threads must not overlap. Static fields initialise in textual order, so the calendar and
	 * time zone must stay above l_timeStamp, whose constructor uses them. l_bInitialized is then
	 * reset to false, so the next constructor sets up the calendar again.
	 */
	static private Calendar l_calendar = Calendar.getInstance();
	static private TimeZone l_timeZone = TimeZone.getDefault();
	/**
	 * Scratch copies for SameWeek, so that it modifies neither argument.
	 */
	static private TimeStamp l_timeStamp = new TimeStamp();
	static private TimeStamp l_timeStamp2 = new TimeStamp();
	static private boolean l_bInitialized = false;
	
	static public final int MONTH_JAN = 1;
	static public final int MONTH_FEB = 2;
	static public final int MONTH_MAR = 3;
	static public final int MONTH_APR = 4;
	static public final int MONTH_MAY = 5;
	static public final int MONTH_JUN = 6;
	static public final int MONTH_JUL = 7;
	static public final int MONTH_AUG = 8;
	static public final int MONTH_SEP = 9;
	static public final int MONTH_OCT = 10;
	static public final int MONTH_NOV = 11;
	static public final int MONTH_DEC = 12;

	
	// Day related constants
	static public final int DAY_MONDAY = Calendar.MONDAY;
	static public final int DAY_TUESDAY = Calendar.TUESDAY;
	static public final int DAY_WEDNESDAY = Calendar.WEDNESDAY;
	static public final int DAY_THURSDAY = Calendar.THURSDAY;
	static public final int DAY_FRIDAY = Calendar.FRIDAY;
	static public final int DAY_SATURDAY = Calendar.SATURDAY;
	static public final int DAY_SUNDAY = Calendar.SUNDAY;	

	// Public members
	public int year;
	/**
	 * month is 1..12, unlike Calendar's 0-based MONTH.
	 */
	public byte month;
	public byte day;
	public byte hour;
	public byte minutes;
	public byte seconds;


	/** 
	 * Create a new time stamp.
	 * 
	 * The timestamp will be at 00:00:00 on the specified year, month and day.
	 * 
	 * @param _year for the timestamp
	 * @param _month for the timestamp
	 * @param _day for the timestamp
	 */
	public TimeStamp(int _year, int _month, int _day) {
		if (!l_bInitialized) {
			l_calendar.setTimeZone(l_timeZone);
			l_calendar.set(Calendar.MILLISECOND,0);
			l_bInitialized = true;
			}
		// A month outside 1..12 becomes 1. A day outside 0..31 becomes 1, while 0 is kept. Days
		// past the month's end are not rejected here; the lenient default Calendar rolls them over
		// on conversion, so Feb 31 becomes early March.
		if (_month < 1 || _month > 12) _month = 1;
		if (_day < 0 || _day > 31) _day = 1;
		year = _year;
		month = (byte)_month;
		day = (byte)_day;
		hour = 0;
		minutes = 0;
		seconds = 0;
	}


	/**
	 * Create a new time stamp.
	 * 
	 * The initialized timestamp will have value 1975-10-14 00:00
	 */
	public TimeStamp() {
		if (!l_bInitialized)
		{
			l_calendar.setTimeZone(l_timeZone);
			l_calendar.set(Calendar.MILLISECOND,0);
			l_bInitialized = true;
		}
		
		year = 1975;
		month = 10;
		day = 14;
		hour = 0;
		minutes = 0;
		seconds = 0;
	}

	/**
	 * Save the TimeStamp object to the output stream.
	 * 
	 * @param os the stream to write the object to
	 * @throws IOException thrown on IO exception from stream
	 */
	public void Save(DataOutputStream os) throws IOException {
		// Writes 9 bytes: 4 for year, then one each for month, day, hour, minutes and seconds.
		// Load reads them in the same order.
		os.writeInt(year);
		os.writeByte(month);
		os.writeByte(day);
		os.writeByte(hour);
		os.writeByte(minutes);
		os.writeByte(seconds);
		return;
	}
	
	/**
	 * Load the TimeStamp object from the input stream.
	 * 
	 * @param is the stream to load from
	 * @throws IOException thrown on IO exception from stream
	 */
	public void Load(DataInputStream is) throws IOException	{
		year = is.readInt();
		month = is.readByte();
		day = is.readByte();
		hour = is.readByte();
		minutes = is.readByte();
		seconds = is.readByte();
		return;
	}
	
	
	/** 
	 * Checks if this date is the same as the provided date.
	 * 
	 * @param ts the date to compare with
	 * @return true if this dates equals the provided
	 */
	public boolean SameDate(TimeStamp ts)
	{
		if (ts.year == year && ts.month == month && ts.day == day) return true;
		return false;
	}
	
	/**
	 * Get the current systems date in a TimeStamp object.
	 * 
	 * Calls GetToday.
	 * 
	 * @see GetToday()
	 * @return the TimeStamp object set to the current date
	 * TimeStamp 
	 */
	static public TimeStamp GetNow()   
    {
		return GetToday();
    }
	
	
	/**
	 * Get the current systems date in a TimeStamp object.
	 * 
	 * @return the TimeStamp object set to the current date
	 * TimeStamp 
	 */
	static public TimeStamp GetToday()   
    {
		TimeStamp ret = new TimeStamp();

		// Only year, month and day are read back, so the time fields reset on the shared calendar
		// do not affect the result. ret keeps seconds at 0 from its constructor.
		Date date = new Date();
		l_calendar.setTime(date);
		l_calendar.set(Calendar.HOUR_OF_DAY,0);
		l_calendar.set(Calendar.SECOND,0);
		l_calendar.set(Calendar.MILLISECOND,0);

		int year = l_calendar.get(Calendar.YEAR);
		// Calendar months are 0-based: MONTH 0 is January, stored here as 1.
		int month = l_calendar.get(Calendar.MONTH)+1;
		int day = l_calendar.get(Calendar.DATE);
		
		ret.year = year;
		ret.month = (byte)month;
		ret.day = (byte)day;
		ret.hour = 0;
		ret.minutes = 0;
		
		return ret;
    }
	

	/**
	 * Return true if this week is the same week as the provided TimeStamp.
	 * 
	 * @param ts The date to compare with
	 * @return true if same week otherwise false 
	 * 
	 */
	public boolean SameWeek(TimeStamp ts)
	{
		// Both are copied into the scratch stamps before moving to Monday, so neither this nor ts
		// changes. For example, Sunday 2010-03-07 and Monday 2010-03-01 share a week.
		TimeStamp ts1 = l_timeStamp;
		TimeStamp ts2 = l_timeStamp2;
		ts1.Set(this);
		ts2.Set(ts);
		ts1.SetToWeekStart();
		ts2.SetToWeekStart();
		if (ts1.SameDate(ts2)) return true;
		return false;
	}
	
	/**
	 * Return true if this month is the same month as the provided TimeStamp.
	 * 
	 * @param ts The date to compare with
	 * @return true if same month otherwise false 
	 */
	public boolean SameMonth(TimeStamp ts)
	{
		if (year == ts.year && month == ts.month) return true;
		return false;
	}
		
	/**
	 * Return true if this year is the same year as the provided TimeStamp.
	 * 
	 * @param ts The date to compare with
	 * @return true if same year otherwise false 
	 */
	public boolean SameYear(TimeStamp ts)
	{
		if (year == ts.year) return true;
		return false;
	}
	

	/**
	 * Returns the timestamp as a long value
	 * 
	 * @return milliseconds since 1970-01-01T00:00:00Z
	 * long 
	 */
	public long GetAsLong()
	{
		// Interpreted in the default time zone. MILLISECOND is cleared because the shared calendar
		// may keep a value from an earlier setTime. For example, 2010-03-05 sets MONTH to 2.
		l_calendar.set(Calendar.YEAR, year);
		l_calendar.set(Calendar.MONTH, month-1);
		l_calendar.set(Calendar.DAY_OF_MONTH, day);
		l_calendar.set(Calendar.HOUR_OF_DAY, hour);
		l_calendar.set(Calendar.MINUTE, minutes);
		l_calendar.set(Calendar.SECOND, seconds);
		l_calendar.set(Calendar.MILLISECOND,0);
		Date date = l_calendar.getTime();

		return date.getTime();
	}

	/**
	 * Sets the timestamp to the start of this day.
	 * 
	 * The time settings of the time stamp are changed
	 * 
	 */
	public void SetToDayStart()
	{
		hour = 0;
		minutes = 0;
		seconds = 0;
	}
	
	/**
	 * Sets the timestamp to the start of this week.
	 * 
	 * The time settings of the time stamp are changed
	 * 
	 */
	public void SetToWeekStart()
	{
		hour = 0;
		minutes = 0;
		seconds = 0;
		
		// Weeks start on Monday, so Calendar.SUNDAY goes back six days to the preceding Monday.
		switch (GetDayOfWeek())
		{
			case DAY_MONDAY: break;
			case DAY_TUESDAY: AddDays(-1); break;
			case DAY_WEDNESDAY: AddDays(-2); break;
			case DAY_THURSDAY: AddDays(-3); break;
			case DAY_FRIDAY: AddDays(-4); break;
			case DAY_SATURDAY: AddDays(-5); break;
			case DAY_SUNDAY: AddDays(-6); break;			
		}
	}
	
	/**
	 * Sets the timestamp to the start of this month.
	 * 
	 * The time settings of the time stamp are changed
	 * 
	 */
	public void SetToMonthStart()
	{
		hour = 0;
		minutes = 0;
		seconds = 0;
		day = 1;
	}

	/**
	 * Sets the timestamp to the start of this year.
	 * 
	 * The time settings of the time stamp are changed
	 * 
	 */
	public void SetToYearStart()
	{
		hour = 0;
		minutes = 0;
		seconds = 0;
		day = 1;
		month = 1;
	}
	
	/**
	 * Gets the current day of week
	 * 
	 * @return the weekday interger as defined in Calendar
	 */
	public int GetDayOfWeek()
	{
		l_calendar.set(Calendar.YEAR, year);
		l_calendar.set(Calendar.MONTH, month-1);
		l_calendar.set(Calendar.DAY_OF_MONTH, day);
		l_calendar.set(Calendar.HOUR_OF_DAY, hour);
		l_calendar.set(Calendar.MINUTE, minutes);
		l_calendar.set(Calendar.SECOND, seconds);
		Date date = l_calendar.getTime();
		// Reading the time and setting it again forces Calendar to recompute DAY_OF_WEEK from the
		// fields just set.
		l_calendar.setTime(date);

		return l_calendar.get(Calendar.DAY_OF_WEEK);
	}
	
	
	/**
	 * Adds number of days to this time stamp.
	 * 
	 * @param days number of days
	 */
	public void AddDays(int days)
	{
		l_calendar.set(Calendar.YEAR, year);
		l_calendar.set(Calendar.MONTH, month-1);
		l_calendar.set(Calendar.DAY_OF_MONTH, day);
		// Counted from noon, so a 23 or 25 hour day at a daylight-saving change keeps the date.
		l_calendar.set(Calendar.HOUR_OF_DAY, 12);
		l_calendar.set(Calendar.MINUTE, minutes);
		l_calendar.set(Calendar.SECOND, seconds);
		Date date = l_calendar.getTime();
		// days is cast to long first so the product stays in long. As an int, 25 days (2 160 000
		// 000 ms) would overflow.
		date.setTime(date.getTime() + (long)(days) * 24*60*60 * 1000);
		l_calendar.setTime(date);
		
		// Only the date is read back; hour, minutes and seconds keep their values.
		year	= l_calendar.get(Calendar.YEAR);
		month	= (byte)(l_calendar.get(Calendar.MONTH)+1);
		day		= (byte)l_calendar.get(Calendar.DATE);		
	}


	/**
	 * Gets the days between this timestamp and another timestamp.
	 * 
	 * This function disregards time (hours, minutes and seconds).
	 * The result is never negative.
	 * @param ts The timestamp to compare to this
	 * @return the number of days between dates
	 */
	public int GetDaysApart(TimeStamp ts)
	{
		long time1,time2;
		
		// ts is taken at midnight. The time fields zeroed here stay zero when this stamp's date is
		// set below, so both instants are midnights.
		l_calendar.set(Calendar.YEAR, ts.year);
		l_calendar.set(Calendar.MONTH, ts.month-1);
		l_calendar.set(Calendar.DAY_OF_MONTH, ts.day);
		l_calendar.set(Calendar.HOUR_OF_DAY, 0);
		l_calendar.set(Calendar.MINUTE, 0);
		l_calendar.set(Calendar.SECOND, 0);
		l_calendar.set(Calendar.MILLISECOND,0);
		Date date = l_calendar.getTime();

		time1 = date.getTime();
		
		l_calendar.set(Calendar.YEAR, year);
		l_calendar.set(Calendar.MONTH, month-1);
		l_calendar.set(Calendar.DAY_OF_MONTH, day);

		
		date = l_calendar.getTime();
		time2 = date.getTime();
		// Whole days, made positive and rounded, since a span across a daylight-saving change is
		// an hour short or over. For example, 2010-03-01 and 2010-03-04 give 3 in either order.
		long delta = (time2-time1);
		if (delta<0) delta = -delta;		
		return (int)((delta + 12L*60L*60L*1000L)/(24L*60L*60L*1000L));		
	}

	
	
	
	/**
	 * Checks whether the TimeStamp values are equal.
	 * 
	 * @param ts the timestamp to compare with
	 * @return true if the dates are equal to the seconds
	 */
	public boolean IsSame(TimeStamp ts) {
		if (
			ts.year == year && 
			ts.month == month && 
			ts.day == day &&
			ts.hour == hour && 
			ts.minutes == minutes &&
			ts.seconds == seconds) return true;
		return false;
	}

	/**
	 * Checks whether this TimeStamp is later than the provided date.
	 * 
	 * @param ts the timestamp to compare with
	 * @return true if this timestamp is later than the provided
	 */
	public boolean IsAfter(TimeStamp ts) {
		// Compares field by field from year down to seconds. Equal stamps give false.
		if (year > ts.year) return true;
		else if (year < ts.year) return false;
		if (month > ts.month) return true;
		else if (month < ts.month) return false;
		if (day > ts.day) return true;
		else if (day < ts.day) return false;		
		if (hour > ts.hour) return true;
		else if (hour < ts.hour) return false;
		if (minutes > ts.minutes) return true;
		else if (minutes < ts.minutes) return false;
		if (seconds > ts.seconds) return true;
		else if (seconds < ts.seconds) return false;
		return false;
	}

	/**
	 * Checks whether this TimeStamp is earlier than the provided date.
	 * 
	 * @param ts the timestamp to compare with
	 * @return true if this timestamp is earlier than the provided
	 */
	public boolean IsBefore(TimeStamp ts) {
		if (year < ts.year) return true;
		else if (year > ts.year) return false;
		if (month < ts.month) return true;
		else if (month > ts.month) return false;
		if (day < ts.day) return true;
		else if (day > ts.day) return false;		
		if (hour < ts.hour) return true;
		else if (hour > ts.hour) return false;
		if (minutes < ts.minutes) return true;
		else if (minutes > ts.minutes) return false;
		if (seconds < ts.seconds) return true;
		else if (seconds > ts.seconds) return false;
		return false;
	}

	/**
	 * Checks if this date is later than the provided date.
	 * 
	 * This makes a complete check on day level, disregarding time
	 * stamps hours, minutes and seconds.

	 * @param ts the date to compare with
	 * @return true if this date is later than other.
	 */
	public boolean IsDateAfter(TimeStamp ts) {
		// Like IsAfter but stops at the day, so a later time on the same day gives false.
		if (year > ts.year) return true;
		else if (year < ts.year) return false;
		if (month > ts.month) return true;
		else if (month < ts.month) return false;
		if (day > ts.day) return true;
		else if (day < ts.day) return false;		
		return false;
	}

	/**
	 * Checks if this date is before the provided date.
	 * 
	 * This makes a complete check on day level, disregarding time
	 * stamps hours, minutes and seconds.
	 * 
	 * @param ts the date to compare with
	 * @return true if this date is before other.
	 */
	public boolean IsDateBefore(TimeStamp ts) {
		if (year < ts.year) return true;
		else if (year > ts.year) return false;
		if (month < ts.month) return true;
		else if (month > ts.month) return false;
		if (day < ts.day) return true;
		else if (day > ts.day) return false;		
		return false;
	}


	
	/** 
	 * Sets this date to the same as the provided date.
	 * 
	 * @param ts the date to copy
	 */
	public void Set(TimeStamp ts) {
		year = ts.year;
		month = ts.month;
		day = ts.day;
		hour = ts.hour;
		minutes = ts.minutes;
		seconds = ts.seconds;
	}

	/**
	 * Gets the month number and returns a three character string 
	 * representing the month.
	 * 
	 * @return the month string or <pre>null</pre> if ill defined
	 */
	public String GetMonthShortString() {
		String ret = null;
		// Only month values 1..12 match. Any other value returns null. The names are fixed English
		// strings, not taken from Localize.
		switch (month) {
			case MONTH_JAN:
				ret = "Jan";
				break;
			case MONTH_FEB:
				ret = "Feb";
				break;
			case MONTH_MAR:
				ret = "Mar";
				break;
			case MONTH_APR:
				ret = "Apr";
				break;
			case MONTH_MAY:
				ret = "May";
				break;
			case MONTH_JUN:
				ret = "Jun";
				break;
			case MONTH_JUL:
				ret = "Jul";
				break;
			case MONTH_AUG:
				ret = "Aug";
				break;
			case MONTH_SEP:
				ret = "Sep";
				break;
			case MONTH_OCT:
				ret = "Oct";
				break;
			case MONTH_NOV:
				ret = "Nov";
				break;
			case MONTH_DEC:
				ret = "Dec";
				break;
		}
		return ret;
	}


	/**
	 * Gets the month number and returns  string 
	 * representing the month.
	 * 
	 * @return the month string or <pre>null</pre> if ill defined
	 */
	public String GetMonthString() {
		String ret = null;
		switch (month) {
			case MONTH_JAN:
				ret = "January";
				break;
			case MONTH_FEB:
				ret = "February";
				break;
			case MONTH_MAR:
				ret = "March";
				break;
			case MONTH_APR:
				ret = "April";
				break;
			case MONTH_MAY:
				ret = "May";
				break;
			case MONTH_JUN:
				ret = "June";
				break;
			case MONTH_JUL:
				ret = "July";
				break;
			case MONTH_AUG:
				ret = "August";
				break;
			case MONTH_SEP:
				ret = "September";
				break;
			case MONTH_OCT:
				ret = "October";
				break;
			case MONTH_NOV:
				ret = "November";
				break;
			case MONTH_DEC:
				ret = "December";
				break;
		}
		return ret;
	}

	   
	/**
	 * Returns a string representing the date.
	 *    
	 * @return the string respresenting the date
	 */ 
	public String GetDateString() {
		String ret = year + "-";
		// Month and day are padded to two digits and the year is not. For example, 2010, 3, 5
		// gives "2010-03-05".
		if (month < 10) ret += "0" + month + "-";
		else ret += month + "-";
		if (day < 10) ret += "0" + day;
		else ret += day;
		return ret;
	}

	   
	/**
	 * Returns a string representing the date and time of time stamp.
	 * 
	 * @param bShowSeconds flag to determine whether to include seconds in string representation
	 * @return the string respresenting the date and time
	 */ 
	public String GetString(boolean bShowSeconds) {
		// For example, 07:04:09 gives "2010-03-05 07:04", or "2010-03-05 07:04:09" with seconds.
		String ret = GetDateString() + " ";
		if (hour < 10) ret += "0" + hour + ":";
		else ret += hour + ":";
		if (minutes < 10) ret += "0" + minutes;
		else ret += minutes;
		if (bShowSeconds) {
			if (seconds < 10) ret += ":0" + seconds;
			else ret += ":" + seconds;
			}
		return ret;
	}
}
