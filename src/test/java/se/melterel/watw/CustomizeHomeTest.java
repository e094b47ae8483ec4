/*
 * On a first start, creates an own place named Hut at 50 N 10 E through the customize-home page
 * and its name form. It then makes Hut the home, finds it in the A-Z city list, and checks in a
 * second process that the home is kept.
 */
package se.melterel.watw;

import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import se.melterel.watw.util.DistanceDB;

public class CustomizeHomeTest
{
	@Test
	public void anOwnPlaceBecomesAListedCityAndTheHomeAndStays() throws Exception
	{
		File home = Phone.home("customize", Phone.CSV);
		Phone.start(home, "en-US");
		Phone.press(Phone.SOFT_LEFT);
		Phone.press(Phone.SELECT); // the "own place" entry
		assertEquals(WATWEngine.MENUPAGE_CustomizeHomeMenu, Phone.pageIndex());

		Phone.press(Phone.SELECT); // the name form
		// The name is set on the LCDUI form that is current on the display and confirmed by
		// calling its command listener directly, as press only reaches the engine.
		Displayable form = Display.getDisplay(Phone.engine.GetApplication()).getCurrent();
		((TextField) Phone.get(form, "tfName")).setString("Hut");
		((CommandListener) form).commandAction((Command) Phone.get(form, "cmdDone"), form);
		Phone.settle();
		Phone.press(Phone.DOWN); // latitude
		Phone.press(Phone.SELECT);
		Phone.press(Phone.UP, 5); // 50
		Phone.press(Phone.SELECT);
		Phone.press(Phone.DOWN); // longitude
		Phone.press(Phone.SELECT);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.UP); // 010
		Phone.press(Phone.SELECT);
		// Back saves the place and returns to the change-home page, which then lists Hut second.
		Phone.press(Phone.BACK); // save

		assertEquals(WATWEngine.MENUPAGE_ChangeHomeMenu, Phone.pageIndex());
		assertEquals("Hut", Phone.city(1));
		assertEquals(50, DistanceDB.customCity.latH);
		assertEquals(10, DistanceDB.customCity.longH);
		assertEquals("N", DistanceDB.customCity.getNorth());
		assertEquals("E", DistanceDB.customCity.getEast());
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SELECT);
		assertEquals("Hut", DistanceDB.getHomeName());

		// Hut is the seventh city A-Z; after the sort the list starts at Amsterdam
		Phone.press(Phone.SELECT);
		Phone.press(Phone.SOFT_LEFT);
		Phone.press(Phone.DOWN, 6);
		Phone.sortAToZ();
		assertEquals("Hut", Phone.city(6));
		Phone.press(Phone.SELECT);
		assertEquals(WATWEngine.MENUPAGE_InfoMenu, Phone.pageIndex());

		// A new JVM on the same folder reads the stored settings: page 0, home Hut, no help field
		// there, both units 0.
		assertEquals("page=0 home=Hut help=- units=00", Phone.startAgain(home, "en-US", new int[0]));
	}
}
