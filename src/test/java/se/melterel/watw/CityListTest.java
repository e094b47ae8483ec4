/*
 * With London as home, checks that the city list starts nearest-first with distances that never
 * decrease and that the farthest city shows a years-long estimate. It also checks that Left and
 * Right move between the distance, city and landmark pages, and that after sorting A-Z keys 9 and
 * 2 jump to the list's last and first rows.
 */
package se.melterel.watw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import se.melterel.watw.util.DistanceDB;

public class CityListTest
{
	@Test
	public void nearestFirstThenAToZWithProgressAndTheOtherLists() throws Exception
	{
		Phone.start(Phone.home("citylist", Phone.CSV), "en-US");
		Phone.firstHome(9); // London
		Phone.press(Phone.SELECT);
		assertEquals(Boolean.TRUE, Phone.get(Phone.page(), "showHelp"));
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(Boolean.FALSE, Phone.get(Phone.page(), "showHelp"));

		Vector list = Phone.db().getCityListRef();
		assertEquals("London", Phone.city(0));
		assertEquals("Paris", Phone.city(1));
		for (int i = 1; i < list.size(); i++)
			assertTrue(((DistanceDB.City) list.elementAt(i - 1)).distance <= ((DistanceDB.City) list.elementAt(i)).distance);
		DistanceDB.City sydney = (DistanceDB.City) list.lastElement();
		assertEquals("Sydney", sydney.name);
		// updateProgress truncates the walked distance times 100 over Sydney's distance to 0, and
		// writes a 'y' estimate only once the hours left reach 24 * 730.
		assertEquals(0, sydney.percent);
		assertTrue(sydney.eta, sydney.eta.endsWith("y"));

		Phone.press(Phone.RIGHT);
		assertEquals(WATWEngine.MENUPAGE_LandmarkMenu, Phone.pageIndex());
		Phone.press(Phone.LEFT);
		assertEquals(WATWEngine.MENUPAGE_CityMenu, Phone.pageIndex());
		Phone.press(Phone.LEFT);
		assertEquals(WATWEngine.MENUPAGE_DistanceMenu, Phone.pageIndex());

		// Called from the distance page, since sortAToZ begins with Back to reach the main menu.
		Phone.sortAToZ();
		assertEquals(WATWEngine.MENUPAGE_CityMenu, Phone.pageIndex());
		assertEquals("Amsterdam", Phone.city(0));
		assertEquals("Athens", Phone.city(1));
		assertEquals("Washington", Phone.city(list.size() - 1));

		CityMenuPage page = (CityMenuPage) Phone.page();
		Phone.press(Phone.KEY_9); // the last city
		assertEquals("Washington", Phone.city(page.selected_button_index));
		Phone.press(Phone.KEY_2); // a city in the first rows
		assertEquals("Amsterdam", Phone.city(page.selected_button_index));
	}
}
