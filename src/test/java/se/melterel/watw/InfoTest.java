/*
 * Checks the fact text of Paris and the text and km length of the Golden Gate Bridge landmark. It
 * then checks the same length in miles after the distance unit is switched in Settings.
 */
package se.melterel.watw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InfoTest
{
	@Test
	public void aCitysFactsAndALandmarksTextAndLengthInTheUnit() throws Exception
	{
		Phone.cityListFromLondon("info");
		Phone.press(Phone.DOWN); // Paris
		Phone.press(Phone.SELECT);
		assertEquals(WATWEngine.MENUPAGE_InfoMenu, Phone.pageIndex());
		assertEquals("Capital of  France  Currency  Euro  Languages  French  Time zone  +1  Population  2161000  ",
				Phone.text(Phone.page(), "multiLineText"));

		Phone.press(Phone.BACK);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.SELECT); // Golden Gate Bridge
		String text = Phone.text(Phone.page(), "multiLineText");
		assertTrue(text, text.startsWith("The bridge at the mouth of  San Francisco Bay.  Distance: 2.7 km"));

		Phone.press(Phone.BACK);
		Phone.press(Phone.BACK); // main menu
		Phone.press(Phone.DOWN, 2);
		Phone.press(Phone.SELECT);
		Phone.press(Phone.DOWN, 4);
		// This Settings entry toggles the distance unit from 0 to 1, so lengths are multiplied by
		// 1 / 1.609344.
		Phone.press(Phone.SELECT); // miles
		Phone.press(Phone.BACK);
		Phone.press(Phone.UP, 2);
		Phone.press(Phone.SELECT);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.SELECT);
		text = Phone.text(Phone.page(), "multiLineText");
		// 2.7 km / 1.609344 is 1.6777..., shown here as 1.677.
		assertTrue(text, text.contains("Distance: 1.677 mi"));
	}
}
