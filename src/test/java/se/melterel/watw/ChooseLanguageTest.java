/*
 * Sets Rome as home and adds an own place named Hut in English, then switches to German through
 * Settings. It checks that the page name and city names turn German while the home and the own
 * place stay.
 */
package se.melterel.watw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import se.melterel.watw.util.DistanceDB;

public class ChooseLanguageTest
{
	@Test
	public void labelsAndCitiesSwitchAndHomeAndOwnPlaceStay() throws Exception
	{
		Phone.start(Phone.home("language", Phone.CSV), "en-US");
		Phone.firstHome(14); // Rome
		Phone.db().setCustomCity("Hut", 47, 30, 1, 8, 15, 1, 47.5, 8.25);
		// setCustomCity does not put the own place in the city list, so it is inserted here; the
		// reload on the language change clears the list and inserts it again.
		DistanceDB.insertSorted(Phone.db().getCityListRef(), DistanceDB.customCity, 0);

		Phone.press(Phone.DOWN, 2);
		Phone.press(Phone.SELECT); // Settings
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SELECT); // Language
		assertEquals(WATWEngine.MENUPAGE_LanguageMenu, Phone.pageIndex());
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SELECT); // Deutsch

		assertEquals(WATWEngine.MENUPAGE_OptionsMenu, Phone.pageIndex());
		assertEquals("Einstellungen", Phone.page().GetPageName());
		assertEquals("Rom", DistanceDB.getHomeName());
		assertTrue(Phone.db().getCityListRef().contains(DistanceDB.customCity));
		assertEquals("Hut", DistanceDB.customCity.name);
		assertEquals(19, Phone.db().getCityListRef().size());
		boolean cairo = false;
		for (int i = 0; i < 19; i++)
			cairo |= Phone.city(i).equals("Kairo");
		assertTrue(cairo);
	}
}
