/*
 * Checks that Clear raises the quit question, that Back answers No and keeps the MIDlet running,
 * and that selecting the entry three rows down ends it.
 */
package se.melterel.watw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest
{
	@Test
	public void theQuitQuestionCanBeRefusedAndTheExitButtonEndsTheMidlet() throws Exception
	{
		Phone.start(Phone.home("exit", Phone.CSV), "en-US");
		Phone.firstHome(9);
		Phone.press(Phone.CLEAR); // the quit question
		assertEquals(Boolean.TRUE, Phone.get(Phone.page(), "showQuit"));
		Phone.press(Phone.BACK); // No
		assertEquals(Boolean.FALSE, Phone.get(Phone.page(), "showQuit"));
		assertTrue(Phone.running());

		Phone.press(Phone.DOWN, 3);
		Phone.press(Phone.SELECT);
		assertFalse(Phone.running());
	}
}
