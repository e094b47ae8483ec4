/*
 * Shows the entries of the engine's distance list as a scrolling window of up to five flag
 * progress buttons, and switches to related pages on key presses. LoadResources keeps a reference
 * to the list, and OnShow reads its size, so LoadResources must run before OnShow. When the
 * inherited reset flag is set, OnShow moves the window back to the top. The key handlers move the
 * window and the selection, and Render draws rows startPos through endPos with the selected row
 * highlighted.
 */
package se.melterel.watw;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import se.melterel.watw.util.DistanceDB;

public class DistanceMenuPage extends MenuPage
{
	public static final int BUTTON_COUNT = 4;
	
	protected int m_selectedButton = 0;
	/**
	 * Number of rows visible at once; it sets the window length and the scroll bar's page size.
	 */
	protected static final int MAX_ON_SCREEN = 5;
	
	/**
	 * startPos and endPos are the inclusive list indices of the first and last visible rows, and
	 * indexPos is the selected entry's list index; the key handlers keep indexPos equal to
	 * startPos plus m_selectedButton.
	 */
	private int startPos = 0;
	private int endPos = 0;
	private int indexPos = 0;
    public int selected_button_index = 0;
    private Vector vector;
    private int nbrElements;
    private int arrowTimer = 0;
    private int arrowCounter = 0;
    private boolean dontResetMe = false;

	public DistanceMenuPage(WATWEngine engine)
	{
		super(engine);
		
		m_bShowCommandBar = true;
		m_bShowTopBar = true;
	}

	public boolean Init()
	{
		if(!super.Init())
			return false;
		
		return true;
	}

	public void DataUpdated()
	{
	}
	
	public boolean LoadResources()
	{
		vector = m_engine.distanceDB.getDistanceListRef();
		
		l_commandBar.LoadResources();
		l_topBar.LoadResources();

		return true;
	}

	public synchronized void Render(Graphics g)
	{
		super.Render(g);
		
		int h;
		
		// Slide-in offsets, shrinking to zero as the page becomes fully shown
		int offz_x = (int) (176.0f * (1.0f - m_currentShowFactor));
		int step_x = (int) (80.0f * (1.0f - m_currentShowFactor));
		int base_x = 0;
		int base_y = 0;
		int step_y = 27;

		int w = 154;
    	h = 25;
    	int scrollW = 10;
    	base_x = 5 + g.getClipX();
    	base_y = 57 + g.getClipY();
    	
    	// The heading arrows blink a few times before staying visible
    	boolean renderArrow = true;
    	arrowTimer += 25;
    	// The arrow is hidden while the timer is under 400 and shown until it passes 800, when the
    	// timer restarts and the counter goes up. Counting from zero, the first 15 frames hide it
    	// and the next 17 show it; after three cycles it stays visible.
    	if(arrowTimer < 400 && arrowCounter < 3){
			 renderArrow = false;
		}else if(arrowTimer > 800){
			arrowTimer = 0;
			arrowCounter++;
		}
    	
    	MenuPage.drawHeadingMenu(g, base_x-offz_x, 30, 166, h, base_x+77-offz_x, WATWEngine.localize.getLabel(16), renderArrow);
		offz_x += step_x;
		
		int i = 0;
		DistanceDB.Distance itr = null;
		
		// The caller's clip is saved here so it can be restored after the list is drawn inside its
		// own clip.
		int clip_x = g.getClipX();
		int clip_y = g.getClipY();
		int clip_h = g.getClipHeight();
		int clip_w = g.getClipWidth();
		
		// Rows still sliding in, or lying below the list area, are cut off at this 166 by 133 box.
		g.setClip(5, 57, 166, 133);
		
		MenuPage.drawScrollBar(g, base_x + offz_x + w + 2, base_y, scrollW, 133, MAX_ON_SCREEN, nbrElements, startPos);
		
		
    	// i is the on-screen row, so the highlight follows m_selectedButton rather than the list
    	// index. Each row adds step_x, so lower rows start further off while the page slides in.
    	for(int j = startPos; j <= endPos; j++){

	        itr = (DistanceDB.Distance)vector.elementAt(j);
	        MenuPage.drawFlagProgressButton(g, base_x-offz_x, base_y+step_y*i, w, h, itr.name, itr.eta, itr.imageCode, itr.percent, Graphics.LEFT | Graphics.VCENTER, (m_selectedButton == i) ? BUTTONMODE_Selected : BUTTONMODE_Unselected);
			offz_x += step_x;
			i++;
		}
		
		g.setClip(clip_x, clip_y, clip_w, clip_h);
	}

	private int buttonMode(int button_nbr)
	{
		return (m_selectedButton == button_nbr) ? BUTTONMODE_Selected : BUTTONMODE_Unselected;
	}

	public void OnShow()
	{
		super.OnShow();
		arrowCounter = 0;
		MenuPage.subIndex = 0;
		MenuPage.subIndexEnd = 100;
		m_pageName = WATWEngine.localize.getLabel(5);
		
		l_commandBar.SetLeftCommand(WATWEngine.localize.getLabel(13));
		l_commandBar.SetRightCommand(WATWEngine.localize.getLabel(11));
		
		l_topBar.SetText(m_pageName, true);
		
		if(IsCommandBarVisible())
			l_commandBar.SetShowFactor(1.0f, true);
		else
			l_commandBar.SetShowFactor(0.0f, true);
		
		if(IsTopBarVisible())
			l_topBar.SetShowFactor(1.0f, true);
		else
			l_topBar.SetShowFactor(0.0f, true);
		
		nbrElements = vector.size();
		if(reset){
			startPos = 0;
			indexPos = 0;
			m_selectedButton = 0;
			reset = false;
			// With 3 entries endPos becomes 2, and with 8 it becomes 4; an empty list gives -1, so
			// Render draws no rows.
			endPos = (MAX_ON_SCREEN > nbrElements) ? nbrElements - 1: (MAX_ON_SCREEN - 1);
		}
		dontResetMe = false;
	}

	/**
	 * Applies the same up and down moves as a key press, but handles no page changes.
	 */
	public void OnSystemKeyRepeated(int key_code)
	{
		if(!IsFullyShown())
			return;

		
		if(key_code == KEY_UP)
		{
			// subIndex is reset only when there is an entry above; at the top the move sound plays
			// instead.
			if(indexPos > 0){
				subIndex = 0;
				subIndexEnd = 100;
			}else{
				if(l_menuMoveSound != null) l_menuMoveSound.Play();
			}
			
			// When the selection is on the top visible row, the whole window shifts up. For
			// example, window 2..6 with indexPos 2 becomes 1..5, and the row stays 0.
			if(indexPos > startPos){
				if(indexPos > 0 && m_selectedButton > 0){
					indexPos--;
					m_selectedButton--;
				}
			}else{
				if(indexPos > 0){
					indexPos--;
					startPos--;
					endPos--;
				}
			}
		}

		if(key_code == KEY_DOWN)
		{

			if(indexPos < (nbrElements-1)){
				subIndex = 0;
				subIndexEnd = 100;
			}else{
				if(l_menuMoveSound != null) l_menuMoveSound.Play();
			}
			
			// Window 0..4 with 8 entries and indexPos 4 becomes 1..5 with indexPos 5, and the
			// highlighted row stays 4.
			if(indexPos < endPos){
				indexPos++;
				m_selectedButton++;
			}else{
				if(indexPos < (nbrElements-1)){
					indexPos++;
					startPos++;
					endPos++;
				}
			}
		}
		selected_button_index = indexPos;
		
	}
	
	public void OnSystemKeyPressed(int key_code)
	{
		super.OnSystemKeyPressed(key_code);
		
		if(!IsFullyShown())
			return;
		
		if(key_code == KEY_UP)
		{
			if(indexPos > 0){
				subIndex = 0;
				subIndexEnd = 100;
			}else{
				if(l_menuMoveSound != null) l_menuMoveSound.Play();
			}
			
			if(indexPos > startPos){
				if(indexPos > 0 && m_selectedButton > 0){
					indexPos--;
					m_selectedButton--;
				}
			}else{
				if(indexPos > 0){
					indexPos--;
					startPos--;
					endPos--;
				}
			}
		}

		if(key_code == KEY_DOWN)
		{

			if(indexPos < (nbrElements-1)){
				subIndex = 0;
				subIndexEnd = 100;
			}else{
				if(l_menuMoveSound != null) l_menuMoveSound.Play();
			}
			
			if(indexPos < endPos){
				indexPos++;
				m_selectedButton++;
			}else{
				if(indexPos < (nbrElements-1)){
					indexPos++;
					startPos++;
					endPos++;
				}
			}
		}

		// The landmark and city pages get this page as their return page and are recorded in
		// active_section. The main menu set by the back keys gets no return page.
		if(key_code == KEY_LEFT)
		{
			MenuPage menu = m_engine.GetMenuPage(WATWEngine.MENUPAGE_LandmarkMenu);
			menu.SetReturnMenu(this);
			m_engine.ChangePage(menu);
			MenuPage.active_section = WATWEngine.MENUPAGE_LandmarkMenu;
		}
		else if(key_code == KEY_RIGHT)
		{
			MenuPage menu = m_engine.GetMenuPage(WATWEngine.MENUPAGE_CityMenu);
			menu.SetReturnMenu(this);
			m_engine.ChangePage(menu);
			MenuPage.active_section = WATWEngine.MENUPAGE_CityMenu;
		}
		else if(key_code == KEY_SOFT_LEFT)
		{
			MenuPage menu = m_engine.GetMenuPage(WATWEngine.MENUPAGE_InfoMenu);
			menu.SetReturnMenu(this);
			dontResetMe = false;
			m_engine.ChangePage(menu);
		}
		else if(key_code == KEY_SOFT_RIGHT || key_code == KEY_BACK)
		{
			MenuPage menu = m_engine.GetMenuPage(WATWEngine.MENUPAGE_MainMenu);
			dontResetMe = true;
			m_engine.ChangePage(menu);
		}
		else if(key_code == KEY_ACTIVATE)
		{
			MenuPage menu = m_engine.GetMenuPage(WATWEngine.MENUPAGE_InfoMenu);
			menu.SetReturnMenu(this);
			dontResetMe = false;
			m_engine.ChangePage(menu);
		}
		selected_button_index = indexPos;
	}
}
