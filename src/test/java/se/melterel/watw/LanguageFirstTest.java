/*
 * With a Swedish locale the first page is the language page. Choosing German leads to the
 * change-home page with German page and city names. The own-place page then shows the eastern
 * hemisphere as O.
 */
package se.melterel.watw;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LanguageFirstTest
{
	@Test
	public void anUnknownLocaleOpensTheLanguagePageThenChangeHomeInThatLanguage() throws Exception
	{
		Phone.start(Phone.home("unknownlocale", Phone.CSV), "sv-SE");
		assertEquals(WATWEngine.MENUPAGE_LanguageMenu, Phone.pageIndex());

		Phone.press(Phone.DOWN);
		Phone.press(Phone.SELECT);
		assertEquals(WATWEngine.MENUPAGE_ChangeHomeMenu, Phone.pageIndex());
		assertEquals("Heimatort ändern", Phone.page().GetPageName());
		assertEquals("Kairo", Phone.city(4));

		Phone.press(Phone.SOFT_LEFT);
		Phone.press(Phone.SELECT); // own place: its hemispheres in German too
		assertEquals(WATWEngine.MENUPAGE_CustomizeHomeMenu, Phone.pageIndex());
		assertEquals("O", Phone.get(Phone.page(), "longHemisphere"));
	}
}
