/*
 * Starts with no sports file, checks that the error page shows this text, then continues to show
 * that statistics read zero distance and speed and that the home choice page still opens.
 */
package se.melterel.watw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartWithoutSportsFileTest
{
	@Test
	public void errorPageThenContinueToAMenuWithNothingWalked() throws Exception
	{
		Phone.start(Phone.home("nosports", null), "en-US");
		assertEquals(WATWEngine.MENUPAGE_ErrorMenu, Phone.pageIndex());
		assertEquals("The sports statistics file was not found. Put it at Sports/sportsstats.csv on the phone.", Phone.get(Phone.page(), "errorText"));

		Phone.press(Phone.SOFT_LEFT);
		assertEquals(WATWEngine.MENUPAGE_MainMenu, Phone.pageIndex());
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SELECT);
		assertEquals(WATWEngine.MENUPAGE_StatMenu, Phone.pageIndex());
		String text = Phone.text(Phone.page(), "multiLineText");
		// The page text is the failure message, so a failing check shows what was drawn.
		assertTrue(text, text.contains("0.0 km") && text.contains("0.000 km/h"));

		Phone.press(Phone.BACK);
		Phone.press(Phone.UP);
		Phone.press(Phone.SELECT);
		assertEquals(WATWEngine.MENUPAGE_ChangeHomeMenu, Phone.pageIndex());
	}
}
