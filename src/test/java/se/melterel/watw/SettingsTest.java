/*
 * Switches the speed unit and the distance unit on the options page, checks the unit names they
 * report, and then restarts on the same home folder to check the saved state.
 */
package se.melterel.watw;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

import se.melterel.watw.util.DistanceDB;

public class SettingsTest
{
	@Test
	public void unitsSwitchAndAreKeptAfterARestart() throws Exception
	{
		File home = Phone.home("settings", Phone.CSV);
		Phone.start(home, "en-US");
		Phone.firstHome(9);
		Phone.press(Phone.DOWN, 2);
		Phone.press(Phone.SELECT);
		assertEquals(WATWEngine.MENUPAGE_OptionsMenu, Phone.pageIndex());
		Phone.press(Phone.DOWN, 3);
		Phone.press(Phone.SELECT); // speed
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SELECT); // distance
		assertEquals("mph", DistanceDB.getSpeedUnitAsString());
		assertEquals("mi", DistanceDB.getDistUnitAsString());
		Phone.press(Phone.BACK);

		// After both switches the units field reads 11, where a first start without switches gives
		// 00, so both choices survive the restart.
		assertEquals("page=0 home=London help=- units=11", Phone.startAgain(home, "en-US", new int[0]));
	}
}
