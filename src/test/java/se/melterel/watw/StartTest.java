/*
 * Starts on an empty home folder, where the program opens on the home choice page. It picks the
 * tenth entry, checks that it becomes the home on the main page and in the top bar, and checks
 * that a second start on the same folder keeps it.
 */
package se.melterel.watw;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

import se.melterel.watw.util.DistanceDB;

public class StartTest
{
	@Test
	public void firstStartChoosesTheHomeAndTheNextStartKeepsIt() throws Exception
	{
		File home = Phone.home("start", Phone.CSV);
		Phone.start(home, "en-US");
		assertEquals(WATWEngine.MENUPAGE_ChangeHomeMenu, Phone.pageIndex());

		Phone.press(Phone.BACK); // leave the help (shown again next time)
		// With the own place entry first, nine DOWNs select the tenth row, London in this city
		// file.
		Phone.press(Phone.DOWN, 9); // the list starts with the "own place" entry, then A-Z
		Phone.press(Phone.SELECT);
		assertEquals("London", DistanceDB.getHomeName());
		assertEquals(WATWEngine.MENUPAGE_MainMenu, Phone.pageIndex());

		Phone.press(Phone.SELECT);
		assertEquals(WATWEngine.MENUPAGE_CityMenu, Phone.pageIndex());
		assertEquals("London", Phone.get(MenuPage.l_topBar, "m_home_text"));

		assertEquals("page=0 home=London help=- units=00", Phone.startAgain(home, "en-US", new int[0]));
	}
}
