/*
 * Checks SportsDataHandler's month and year slots and TimeStamp's day arithmetic under a default
 * zone with daylight saving, where a clock change could shift day counts.
 */
package se.melterel.watw.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.TimeZone;

import org.junit.BeforeClass;
import org.junit.Test;

/** The date rules under the sports statistics: the saved slots and the day arithmetic. */
public class SportsDataHandlerTest
{
	@BeforeClass
	public static void zoneWithDaylightSaving()
	{
		// Set for the whole class and not restored, so later code in the same JVM also runs in
		// this zone.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Stockholm"));
	}

	@Test(timeout = 20000)
	public void slotsFollowThePhoneDateSetBackSixYears()
	{
		SportsDataHandler handler = new SportsDataHandler();
		// Clears all slots to today, then moves the date 2200 days back, about six years. Older
		// slots must still start before newer ones, and the test fails if the push takes more than
		// 20 s.
		handler.ClearSavedDataToCurrentDate(TimeStamp.GetToday(), true, true, true, true, true, true);
		TimeStamp back = TimeStamp.GetToday();
		back.AddDays(-2200);

		assertTrue(handler.PushSavedDataToCurrentDate(back));
		assertTrue(handler.m_monthsData[11].m_startTS.IsDateBefore(handler.m_monthsData[10].m_startTS));
		assertTrue(handler.m_yearsData[4].m_startTS.IsDateBefore(handler.m_yearsData[3].m_startTS));
	}

	@Test
	public void daysAcrossTheDaylightSavingChanges()
	{
		// March 1 to April 1 crosses the 2026 spring clock change and still counts 31 days. One
		// day after October 25, the day of the autumn change, is the 26th.
		assertEquals(31, new TimeStamp(2026, 3, 1).GetDaysApart(new TimeStamp(2026, 4, 1)));
		TimeStamp fallBack = new TimeStamp(2026, 10, 25);
		fallBack.AddDays(1);
		assertEquals(26, fallBack.day);
	}
}
