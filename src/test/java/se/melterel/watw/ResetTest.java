/*
 * Drives the program by key presses to the reset page, answers its help and then its yes prompt,
 * and checks that the reset clears the home and brings back the home choice help.
 */
package se.melterel.watw;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import se.melterel.watw.util.DistanceDB;

public class ResetTest
{
	@Test
	public void helpThenYesBringsBackTheFirstRunSettings() throws Exception
	{
		Phone.start(Phone.home("reset", Phone.CSV), "en-US");
		Phone.firstHome(9); // London, its help hidden
		Phone.press(Phone.DOWN, 2);
		Phone.press(Phone.SELECT);
		Phone.press(Phone.DOWN, 5);
		Phone.press(Phone.SELECT);
		assertEquals(WATWEngine.MENUPAGE_ResetMenu, Phone.pageIndex());
		assertEquals(Boolean.TRUE, Phone.get(Phone.page(), "showHelp"));
		// Continue hides the reset help but leaves the page open, so one DOWN then reaches the Yes
		// entry.
		Phone.press(Phone.SOFT_LEFT); // Continue
		assertEquals(Boolean.FALSE, Phone.get(Phone.page(), "showHelp"));
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SELECT); // Yes
		assertEquals(WATWEngine.MENUPAGE_OptionsMenu, Phone.pageIndex());
		assertEquals(null, DistanceDB.getHome());

		Phone.press(Phone.BACK);
		// Two UPs from the row the BACK left selected reach the home choice entry, whose help must
		// show again after the reset.
		Phone.press(Phone.UP, 2);
		Phone.press(Phone.SELECT);
		assertEquals(WATWEngine.MENUPAGE_ChangeHomeMenu, Phone.pageIndex());
		assertEquals(Boolean.TRUE, Phone.get(Phone.page(), "showHelp"));
	}
}
