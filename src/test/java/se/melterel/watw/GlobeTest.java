/*
 * Opens Paris from the city list with London as home and goes from its info page to the globe. It
 * checks the shown name and coordinates, that holding Right turns the camera and holding 1 moves
 * the main camera, and that Back returns while frames are still drawn.
 */
package se.melterel.watw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.m3g.Node;

import org.junit.Test;

public class GlobeTest
{
	@Test
	public void showsTheCityAndTurnsAndZooms() throws Exception
	{
		Phone.cityListFromLondon("globe");
		Phone.press(Phone.DOWN); // Paris, the nearest after London
		Phone.press(Phone.SELECT);
		assertEquals(WATWEngine.MENUPAGE_InfoMenu, Phone.pageIndex());
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(WATWEngine.MENUPAGE_GlobeMenu, Phone.pageIndex());

		MenuPage globe = Phone.page();
		// The wait lets the coordinate text finish appearing; currCharLongIndex equal to the
		// text's length shows it is complete.
		Thread.sleep(1500);
		assertEquals("Paris", Phone.get(globe, "textName"));
		assertEquals("Latitude 48° 51'  N", Phone.get(globe, "textLat"));
		String longitude = (String) Phone.get(globe, "textLong");
		assertEquals("Longitude 2° 21'  E", longitude);
		assertEquals(longitude.length(), Phone.get(globe, "currCharLongIndex"));

		float[] before = new float[4], after = new float[4];
		((Node) Phone.get(globe, "oCamera")).getOrientation(before);
		Phone.hold(Phone.RIGHT, 500);
		((Node) Phone.get(globe, "oCamera")).getOrientation(after);
		assertTrue(Math.abs(before[0] - after[0]) > 1);

		Phone.hold(Phone.KEY_1, 300);
		((Node) Phone.get(globe, "oMainCam")).getTranslation(after);
		assertTrue(after[2] < 0);

		Phone.press(Phone.BACK);
		assertEquals(WATWEngine.MENUPAGE_InfoMenu, Phone.pageIndex());
		assertTrue(Phone.alive());
	}
}
