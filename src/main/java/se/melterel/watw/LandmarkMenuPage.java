/*
 * Shows a scrolling list of landmarks from the distance database, five rows at a time, each drawn
 * as a progress button with name, eta and percent. LoadResources takes the landmark vector from
 * the database. OnShow counts it and, when the inherited reset flag is set, puts the window and
 * selection back at the top. The key handlers move the selection through that window, and Render
 * draws it. Left and right switch to the city and distance pages, the left soft key and activate
 * open the info page, and the right soft key or back returns to the main menu.
 */
package se.melterel.watw;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import se.melterel.watw.util.DistanceDB;

/**
 * LandmarkMenuPage lists the landmarks together with their progress.
 */

public class LandmarkMenuPage extends MenuPage
{
	public static final int BUTTON_COUNT = 4;
	
	/**
	 * Row of the highlight inside the visible window, 0 to MAX_ON_SCREEN - 1; the key handlers
	 * keep it equal to indexPos - startPos.
	 */
	protected int m_selectedButton = 0;
	/**
	 * Copy of indexPos, written at the end of each key press handled while the page is fully
	 * shown.
	 */
	public int selected_button_index = 0;
	
	protected static final int MAX_ON_SCREEN = 5;
	
	/**
	 * startPos and endPos are the first and last vector indices on screen, both inclusive, and
	 * indexPos is the selected vector index. With 8 landmarks and the list at the top, the window
	 * is 0 to 4.
	 */
	private int startPos = 0;
	private int endPos = 0;
	private int indexPos = 0;
	
	private Vector vector;
	private int nbrLandmarks;
	
	private boolean dontResetMe = false;
	
	/**
	 * arrowTimer grows by 25 each frame and arrowCounter counts its completed cycles; together
	 * they hide the heading arrows at the start of the first three cycles.
	 */
	private int arrowTimer = 0;
	private int arrowCounter = 0;

	public LandmarkMenuPage(WATWEngine engine)
	{
		super(engine);

		m_bShowCommandBar = true;
		m_bShowTopBar = true;
	}


	public boolean Init()
	{
		if (!super.Init())
		{
			return false;
		}
		
		return true;
	}

	public void DataUpdated()
	{
	}

	public boolean LoadResources()
	{
		// OnShow reads the size of this vector, so LoadResources must run before OnShow.
		vector = m_engine.distanceDB.getLandmarkListRef();
		
		// We want the same command bar and top bar as most of the other pages.
		l_commandBar.LoadResources();
		l_topBar.LoadResources();

		return true;
	}


	public void Render(Graphics g)
	{
		// First render the generic things such as the background.
		super.Render(g);

		// When we show and hide the command bar and the top bar, we make use of some fancy effects.
		// These "effects" are not really important for the form itself, but they depend on the current
		// value of the show/hide factor (m_currentShowFactor) and the maximum possible value 1.0.
		int dX = (int)(176.0f * (1.0f - m_currentShowFactor));
		// Example: at a show factor of 0.5, dX is 88 and dY is 40. The heading is drawn 88 pixels
		// left, and because dX grows by dY before each later row, the rows land 128, 168 and so on
		// pixels left. This gives a staggered slide-in that disappears at factor 1.0.
		int dY = (int)(80.0f * (1.0f - m_currentShowFactor));
		
		int rW = 154;
		int rH = 25 ;
		
		int rX = 5 + g.getClipX();
		int rY = 57 + g.getClipY();
		
		// The scroll bar adds dX instead of subtracting it, so it slides in from the right while
		// the list slides in from the left.
		drawScrollBar(g, rX + dX + rW + 2, rY, 10, 133, MAX_ON_SCREEN, nbrLandmarks, startPos);
		
		// The heading arrows stay hidden for a while during the first blink cycles.
		boolean showArrows = true;
		arrowTimer = arrowTimer + 25;
		// Frames where the timer reads 25 to 375 hide the arrows and frames reading 400 to 800
		// show them. At 825 the timer wraps to 0 and a cycle is counted; from the fourth cycle on
		// the arrows always show. OnShow resets only the counter.
		if(arrowTimer < 400 && arrowCounter < 3) {
			showArrows = false;
		} else if(arrowTimer > 800) {
			arrowTimer = 0;
			arrowCounter++;
		}
		drawHeadingMenu(g, rX - dX, 30, 166, 25 , rX + 77 - dX , WATWEngine.localize.getLabel(12), showArrows);
		dX = dX + dY;
		
		DistanceDB.Info item = null;
		int i = 0;

		// The caller's clip is saved and restored after the list, so rows that are partly slid off
		// are cut at the fixed list area, 154 by 133 at 5,57.
		int cX = g.getClipX();
		int cY = g.getClipY();
		int cH = g.getClipHeight();
		int cW = g.getClipWidth();
		
		g.setClip(5, 57, 154, 133);
		
		// Rows are 25 high on a 27 pitch, so five rows fill the 133 pixel clip. With no landmarks
		// endPos is -1 and no row is drawn.
		for(i=startPos;i<=endPos;i++) {
			item = (DistanceDB.Info) vector.elementAt(i);
			drawFlagProgressButton(g, rX - dX, rY + (27*(i-startPos)), rW, rH , 
				item.name, item.eta, 0, item.percent, Graphics.LEFT | Graphics.VCENTER, buttonMode(i-startPos));
			dX = dX + dY;
		}
		g.setClip(cX, cY, cW, cH);
	}
	
	private int buttonMode(int nbr) {
		return (m_selectedButton == nbr ? BUTTONMODE_Selected : BUTTONMODE_Unselected);
	}
	
	
	
	public void OnShow()
	{
		super.OnShow();
		arrowCounter = 0;
		
		subIndex = 0;
		subIndexEnd = 100;
		
		m_pageName = WATWEngine.localize.getLabel(5);
		l_commandBar.SetLeftCommand(WATWEngine.localize.getLabel(13));
		l_commandBar.SetRightCommand(WATWEngine.localize.getLabel(11));
		l_topBar.SetText(m_pageName, true);
		
		if( IsCommandBarVisible() )
		{
			l_commandBar.SetShowFactor(1.0f, true);
		}
		else
		{
			l_commandBar.SetShowFactor(0.0f, true);
		}

		if( IsTopBarVisible() )
		{
			l_topBar.SetShowFactor(1.0f, true);
		}
		else
		{
			l_topBar.SetShowFactor(0.0f, true);
		}
		
		// The count is refreshed on every show; when reset is false, the window and selection from
		// the last visit are kept.
		nbrLandmarks = vector.size();
		
		if(reset) {
			startPos = 0;
			indexPos = 0;
			m_selectedButton = 0;
			reset = false;
			// endPos is min(MAX_ON_SCREEN, count) - 1, so with 3 landmarks the window is 0 to 2
			// and with 12 it is 0 to 4.
			endPos = MAX_ON_SCREEN > nbrLandmarks ? nbrLandmarks - 1 : MAX_ON_SCREEN - 1;
		}
		
		dontResetMe = false;
	}

	
	/**
	 * Repeats the up and down handling of OnSystemKeyPressed so a held key keeps moving; the two
	 * copies must change together.
	 */
	public void OnSystemKeyRepeated(int key)
	{
		if(!IsFullyShown())
		{
			return;
		}
	
		if(key == KEY_UP)
		{
			if(indexPos > 0)
			{
				subIndex = 0;
				subIndexEnd = 100;
			} else {
				if(l_menuMoveSound != null)
					l_menuMoveSound.Play();
			}
			
			// At the top row the whole window scrolls up one item and the highlight stays on row
			// 0; otherwise only the highlight moves.
			if(indexPos <= startPos) {
				if(indexPos > 0) {
					indexPos--;
					startPos--;
					endPos--;
				}
			} else {
				if (indexPos > 0 && m_selectedButton > 0) {
					indexPos--;
					m_selectedButton--;
				}
			}
		}
		
		if(key == KEY_DOWN)
		{
			if(indexPos < nbrLandmarks - 1)
			{
				subIndex = 0;
				subIndexEnd = 100;
			} else {
				if(l_menuMoveSound != null)
					l_menuMoveSound.Play();
			}
			
			// At the bottom row the window scrolls instead. With 8 items and window 0 to 4, down
			// on index 4 gives index 5, window 1 to 5, and the highlight still on row 4. At the
			// last item nothing moves.
			if(indexPos >= endPos) {
				if(indexPos < nbrLandmarks - 1) {
					indexPos++;
					startPos++;
					endPos++;
				}
			} else {
				indexPos++;
				m_selectedButton++;
			}
		}
	}
	
	public void OnSystemKeyPressed(int key)
	{
		super.OnSystemKeyPressed(key);
		
		if(!IsFullyShown())
		{
			return;
		}
	
		if(key == KEY_UP)
		{
			if(indexPos > 0)
			{
				subIndex = 0;
				subIndexEnd = 100;
			} else {
				if(l_menuMoveSound != null)
					l_menuMoveSound.Play();
			}
			
			if(indexPos <= startPos) {
				if(indexPos > 0) {
					indexPos--;
					startPos--;
					endPos--;
				}
			} else {
				if (indexPos > 0 && m_selectedButton > 0) {
					indexPos--;
					m_selectedButton--;
				}
			}
		}
		
		if(key == KEY_DOWN)
		{
			if(indexPos < nbrLandmarks - 1)
			{
				subIndex = 0;
				subIndexEnd = 100;
			} else {
				if(l_menuMoveSound != null)
					l_menuMoveSound.Play();
			}
			
			if(indexPos >= endPos) {
				if(indexPos < nbrLandmarks - 1) {
					indexPos++;
					startPos++;
					endPos++;
				}
			} else {
				indexPos++;
				m_selectedButton++;
			}
		}
		
		// Left and right record the target in active_section and set this page as its return menu
		// before switching.
		if( key == KEY_LEFT)
		{
			MenuPage page = m_engine.GetMenuPage(WATWEngine.MENUPAGE_CityMenu);
			page.SetReturnMenu(this);
			m_engine.ChangePage(page);
			active_section = WATWEngine.MENUPAGE_CityMenu;
		}
		
		if( key == KEY_RIGHT)
		{
			MenuPage page = m_engine.GetMenuPage(WATWEngine.MENUPAGE_DistanceMenu);
			page.SetReturnMenu(this);
			m_engine.ChangePage(page);
			active_section = WATWEngine.MENUPAGE_DistanceMenu;
		}
		
		if( key == KEY_SOFT_LEFT)
		{
			MenuPage page = m_engine.GetMenuPage(WATWEngine.MENUPAGE_InfoMenu);
			page.SetReturnMenu(this);
			dontResetMe = false;
			m_engine.ChangePage(page);
		}
		
		if( key == KEY_SOFT_RIGHT || key == KEY_BACK)
		{
			// The main menu gets no return menu from here.
			MenuPage page = m_engine.GetMenuPage(WATWEngine.MENUPAGE_MainMenu);
			dontResetMe = true;
			m_engine.ChangePage(page);
		}
		
		if( key == KEY_ACTIVATE)
		{
			MenuPage menuPage = m_engine.GetMenuPage(WATWEngine.MENUPAGE_InfoMenu);
			menuPage.SetReturnMenu(this);
			dontResetMe = false;
			m_engine.ChangePage(menuPage);
		}
		
		// Reached only while the page is fully shown, since earlier presses return above.
		selected_button_index = indexPos;
	}


	
}
