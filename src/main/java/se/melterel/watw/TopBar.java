/*
 * Draws a 26-pixel bar across the top of the screen that slides in and out. Callers set a target
 * with SetShowFactor, call Animate each frame to ease toward it, and Render draws the bar at the
 * resulting offset. SetText picks one of two modes: a plain right-aligned text, or a home line
 * made of a flag tile, a localized label and the home name from DistanceDB.
 */
package se.melterel.watw;

import com.aldabex.libpbx.PFont;

import javax.microedition.lcdui.Graphics;

import se.melterel.watw.util.DistanceDB;

class TopBar {

	/**
	 * Number of pixels the bar is pushed above the top edge: 0 when fully shown, 26 (fully
	 * off-screen) when the factor is 0.
	 */
	protected int m_offsetY = 32;
	protected float m_currentShowFactor = 0;
	protected float m_desiredShowFactor = 1;
	protected String m_text = "";
	protected boolean m_home;
	//home
	protected String m_home_text="";
	protected String homeLabel="";

	public TopBar() {
		try {
			SPACE = new String(" ".getBytes("UTF8"),"UTF8");
		} catch (Exception e) {
			SPACE= new String(" ");
		}
	}
	private static String SPACE;


	public boolean LoadResources(){

		homeLabel = WATWEngine.localize.getLabel(25);

		return true;
	}

	/**
	 * Without animation both factors are set, so the bar jumps at once; with animation only the
	 * target moves and Animate closes the gap.
	 */
	public void SetShowFactor(float showFactor, boolean bAnimate) {
		if(bAnimate)
			m_desiredShowFactor = showFactor;
		else
		{
			m_currentShowFactor = showFactor;
			m_desiredShowFactor = showFactor;
		}
	}

	public void SetText(String text, boolean home) {
		m_text = text;

		homeLabel = WATWEngine.localize.getLabel(25);
		
		m_home = home;
		// Cleared first so that a missing home name shows as empty rather than as the previous
		// one.
		m_home_text="";
		if( DistanceDB.getHomeName() != null)
		{
			m_home_text= DistanceDB.getHomeName();
		}
	}

	public void Animate() {
		// Moves a quarter of the remaining gap per call. Going from 0 toward 1, the factor becomes
		// 0.25 and then 0.4375, so the offset becomes (int)19.5 = 19 and then (int)14.625 = 14.
		m_currentShowFactor += (m_desiredShowFactor - m_currentShowFactor) * 0.25f;

		m_offsetY = (int)(26 * (1 - m_currentShowFactor));
	}

	public synchronized void Render(Graphics g, PFont font, PFont smallFont) {

		MenuPage.DrawAlphaRect(g, 0, 0-m_offsetY, WATWEngine.SCREEN_WIDTH, 26, MenuPage.DARK_GRAY);

		if( m_home )
		{
			int imageCode = DistanceDB.getHome().imageCode;

			// Code 194 is drawn as tile 0, and tile 0 reserves no flag width in the layout below.
			if (imageCode == 194) 
				imageCode = 0;

			try
			{
				// The flags image is a grid of 15x12 tiles, 20 per row; code 45 takes column 5,
				// row 2, which is source x 75, y 24.
				int selcol = imageCode % 20;
				int selrow = imageCode / 20;
				int flagW=0;
				if (imageCode == 0) {
					flagW = 0;
				} else {
					flagW = 15;
				}

				try
				{
					// A tile outside the image makes drawRegion throw; the exception is swallowed
					// so the texts still draw.
					g.drawRegion(MenuPage.l_flagsImage.GetImage(), 15 * selcol, 12 * selrow, 15, 12, 0, 168-font.StringWidth(m_home_text), 20, Graphics.RIGHT | Graphics.BOTTOM);
				} catch( IllegalArgumentException iae ){}

				//home label
				font.SetOverrideColor(MenuPage.COLOR_MEDIUM_GREEN);
				// The right edge sits left of the home name by the name's width, the flag width
				// and two 3-pixel gaps: for a 40-pixel name with a flag, 171-15-6-40 = 110.
				font.DrawString(g, homeLabel, 171-flagW-3-3-font.StringWidth(m_home_text), 21, Graphics.RIGHT | Graphics.BOTTOM);

				//home text
				font.SetOverrideColor(MenuPage.COLOR_WHITE);
				font.DrawString(g, m_home_text, 171, 21, Graphics.RIGHT | Graphics.BOTTOM);
			} catch( StringIndexOutOfBoundsException e) {}

			font.SetOverrideColor(MenuPage.COLOR_WHITE);
		}

		else
		{

			font.SetOverrideColor(MenuPage.LIGHT_GRAY);
			font.DrawString(g, m_text, 171, 21, Graphics.RIGHT | Graphics.BOTTOM);
		}
		font.SetOverrideColor(MenuPage.COLOR_WHITE);

	}

}
