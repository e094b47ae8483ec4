/*
 * Picks London as home and compares the distance and average speed on the statistics page with the
 * sports file's row. It then switches to miles, checks Paris's percent and days to go, and
 * restarts on a rewritten file.
 */
package se.melterel.watw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

import se.melterel.watw.util.DistanceDB;

public class StatisticsTest
{
	/** The number before the unit in the page text, e.g. "12.5" of "12.5 km". */
	private static double valueBefore(String text, String unit)
	{
		// Cuts before the first unit with a space on each side and parses the last word: for "12.5
		// km " the head ends in "12.5". The spaces keep "km" from matching inside "km/h".
		String head = text.substring(0, text.indexOf(" " + unit + " "));
		return Double.parseDouble(head.substring(head.lastIndexOf(' ') + 1));
	}

	@Test
	public void walkedDistanceAndSpeedFromTheSportsFileInTheSelectedUnit() throws Exception
	{
		Phone.start(Phone.home("statistics", Phone.CSV), "en-US");
		Phone.firstHome(9); // London
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SELECT);
		assertEquals(WATWEngine.MENUPAGE_StatMenu, Phone.pageIndex());

		// 12.5 km on the AC row; the speed counts from the file's oldest date, 2026-12-01 00:00
		Calendar first = Calendar.getInstance();
		first.clear();
		first.set(2026, Calendar.DECEMBER, 1);
		// The speed is the distance over the hours since the oldest date, so it falls as the clock
		// runs; the speed check allows 5 percent, while the distance must match exactly.
		double kmh = 12.5 / ((System.currentTimeMillis() - first.getTimeInMillis()) / 3600000.0);
		String text = Phone.text(Phone.page(), "multiLineText");
		assertEquals(12.5, valueBefore(text, "km"), 0.0);
		assertEquals(kmh, valueBefore(text, "km/h"), kmh * 0.05);

		Phone.press(Phone.BACK);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SELECT); // Settings
		Phone.press(Phone.DOWN, 4);
		Phone.press(Phone.SELECT); // distance unit: miles
		Phone.press(Phone.BACK);
		Phone.press(Phone.UP);
		Phone.press(Phone.SELECT);
		text = Phone.text(Phone.page(), "multiLineText");
		// 12.5 km / 1.609344 = 7.767..., which shows as 7.76, so the page cuts to two decimals
		// instead of rounding.
		assertEquals(7.76, valueBefore(text, "mi"), 0.0);

		Phone.press(Phone.BACK);
		Phone.press(Phone.UP);
		Phone.press(Phone.SELECT);
		Phone.press(Phone.SOFT_LEFT); // hide the city help
		DistanceDB.City paris = (DistanceDB.City) Phone.db().getCityListRef().elementAt(1);
		assertEquals("Paris", paris.name);
		// The percent is walked km times 100 over Paris's distance, cut to an int. The days to go
		// divide the km left by DistanceDB.velocity and then by 24, and the result is cut to whole
		// days.
		assertEquals((int) (12.5 * 100 / paris.distance), paris.percent);
		assertEquals((long) ((paris.distance - 12.5) / DistanceDB.velocity / 24) + "d", paris.eta);

		// A file with one-digit hours and a walk of half a metre
		String csv = Phone.CSV.replace("HH:mm:ss", "h:mm:ss").replace("08:00:00", "8:00:00").replace("12.5,", "0.0005,");
		// The keys replay a first start: SOFT_LEFT past the help, nine DOWNs and SELECT for
		// London, then DOWN and SELECT into statistics.
		assertTrue(Phone.startAgain(Phone.home("shortwalk", csv), "en-US", new int[] { Phone.SOFT_LEFT,
				Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN,
				Phone.SELECT, Phone.DOWN, Phone.SELECT }).startsWith("page=" + WATWEngine.MENUPAGE_StatMenu));
		// Half a metre shows as 0.000 km, so the one-digit hours and the tiny walk are read
		// without error.
		assertTrue(Phone.shownText, Phone.shownText.contains(" 0.000 km "));
	}
}
