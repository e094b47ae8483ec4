/*
 * Hides the landmark file by renaming it and starts the MIDlet. It checks that the error page
 * shows a fatal error with its text, and that its left soft key ends the MIDlet.
 */
package se.melterel.watw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class MissingDataFileTest
{
	@Test
	public void theErrorPageIsFatalAndExitEndsTheMidlet() throws Exception
	{
		File file = new File(WATWEngine.class.getResource("/landmarks_eng.txt").toURI());
		File away = new File(file.getPath() + ".away");
		assertTrue(file.renameTo(away));
		try
		{
			Phone.start(Phone.home("missingdata", Phone.CSV), "en-US");
		}
		finally
		{
			// Renaming back in finally restores the file for later tests even when the start
			// throws.
			away.renameTo(file);
		}
		assertEquals(WATWEngine.MENUPAGE_ErrorMenu, Phone.pageIndex());
		assertEquals("A data file is missing or damaged.", Phone.get(Phone.page(), "errorText"));
		assertEquals(Boolean.TRUE, Phone.get(Phone.page(), "fatalError"));
		Phone.press(Phone.SOFT_LEFT);
		assertFalse(Phone.running());
	}
}
