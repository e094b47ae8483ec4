package se.melterel.watw;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

import se.melterel.watw.util.DistanceDB;

public class ChooseHomeTest
{
	@Test
	public void helpFirstThenHiddenForGoodAndKeyFiveJumpsToJ() throws Exception
	{
		File home = Phone.home("choosehome", Phone.CSV);
		Phone.start(home, "en-US");
		ChangeHomeMenuPage page = (ChangeHomeMenuPage) Phone.page();
		assertEquals(Boolean.TRUE, Phone.get(page, "showHelp"));

		Phone.press(Phone.SOFT_LEFT); // "Yes": hide the help from now on
		assertEquals(Boolean.FALSE, Phone.get(page, "showHelp"));
		Phone.press(Phone.KEY_2); // a city in the first rows
		assertEquals("Amsterdam", Phone.city(page.selected_button_index));
		Phone.press(Phone.KEY_9); // the last city
		assertEquals("Washington", Phone.city(page.selected_button_index));
		Phone.press(Phone.KEY_5);
		assertEquals("Jakarta", Phone.city(page.selected_button_index));
		Phone.press(Phone.SELECT);
		assertEquals("Jakarta", DistanceDB.getHomeName());

		// Settings, then change home: no help after a restart
		assertEquals("page=6 home=Jakarta help=false units=00",
				Phone.startAgain(home, "en-US", new int[] { Phone.DOWN, Phone.DOWN, Phone.SELECT, Phone.SELECT }));
	}
}
