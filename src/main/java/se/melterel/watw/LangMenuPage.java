package se.melterel.watw;

import com.aldabex.libpbx.PDL;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import se.melterel.watw.util.DistanceDB;

/**
 * LangMenuPage lets the user choose the application language.
 */

public class LangMenuPage extends MenuPage
{
	public static int BUTTON_COUNT = 0;

	protected int m_selectedButton = 0;

	protected static final int MAX_ON_SCREEN = 7;

	private int startPos = 0;
	private int endPos = 0;
	private int indexPos = 0;

	private Vector cityDB;
	private Vector distanceDB;
	private Vector landmarkDB;
	private int nbrElements;

	private PDL multiLineText = null;
	private int textRow = 0;
	private boolean readText = true;

	private DistanceDB.Info info;
	private String[] langLabels;

	private boolean showUpdating = false;
	private int timer = 0;

	public static boolean hasBeenShown = false;


	public LangMenuPage(WATWEngine engine)
	{
		super(engine);

		m_bShowCommandBar = true;
		m_bShowTopBar = true;

		// Static, and rewritten by every construction. It holds the highest selectable index, so
		// with 4 languages it is 3.
		BUTTON_COUNT = WATWEngine.localize.NUMBEROFAVAILABLELANGUAGES-1; // highest selectable index

		// Label 0 of each language is read once here and is not refreshed when the page is shown
		// again.
		langLabels = new String[WATWEngine.localize.NUMBEROFAVAILABLELANGUAGES];
		for(int i=0;i<WATWEngine.localize.NUMBEROFAVAILABLELANGUAGES;i++)
			langLabels[i] = WATWEngine.localize.getLabelByLang(i, 0);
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
		startPos = 0;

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
		int dY = (int)(80.0f * (1.0f - m_currentShowFactor));

		int rW = 159;
		int rH = 19;

		int rX = 9 + g.getClipX();
		int rY = 55 + g.getClipY();

		if( !showUpdating ) {
			// Every language gets a row 19 high at a 21 pixel pitch, with no scrolling.
			for(int i=0; i<langLabels.length; i++)
				DrawButton(g, rX - dX, rY + (21*i), rW, rH , langLabels[i], Graphics.HCENTER | Graphics.VCENTER, buttonMode(i));
		}
		else {
			// Centres the sprite on the screen.
			MenuPage.pleaseWaitSprite.setPosition(WATWEngine.SCREEN_WIDTH/2-MenuPage.pleaseWaitSprite.getWidth()/2, WATWEngine.SCREEN_HEIGHT/2-MenuPage.pleaseWaitSprite.getHeight()/2);
			MenuPage.pleaseWaitSprite.paint(g);

			// timer takes the values 0 through 11 before resetting, so the animation advances one
			// frame every 12 renders.
			if(timer++>10) { // advance the 'please wait' animation
				MenuPage.pleaseWaitSprite.nextFrame();
				timer = 0;
			}
		}

		int cX = g.getClipX();
		int cY = g.getClipY();
		int cH = g.getClipHeight();
		int cW = g.getClipWidth();

		g.setClip(5, 57, 159, 133);
		g.setClip(cX, cY, cW, cH);
	}


	private int buttonMode(int nbr) {
		return (m_selectedButton == nbr ? BUTTONMODE_Selected : BUTTONMODE_Unselected);
	}



	public void OnShow()
	{
		super.OnShow();
		hasBeenShown = true;

		m_pageName = WATWEngine.localize.getLabel(47);

		readText = true;

		l_commandBar.SetRightCommand(WATWEngine.localize.getLabel(11));
		l_commandBar.SetLeftCommand(WATWEngine.localize.getLabel(13));
		l_topBar.SetText(m_pageName, false);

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

		showUpdating = false;
	}


	public void OnSystemKeyRepeated(int key)
	{
		if(key == KEY_UP)
		{
			if(l_menuMoveSound != null) {
				l_menuMoveSound.Play();
			}
			if (m_selectedButton > 0) {
				m_selectedButton--;
			} else {
				// Moving up from the first language wraps to the last, and moving down from the
				// last wraps to the first.
				m_selectedButton = BUTTON_COUNT;
			}
		}

		if(key == KEY_DOWN)
		{
			if(l_menuMoveSound != null) {
				l_menuMoveSound.Play();
			}
			if (m_selectedButton < BUTTON_COUNT) {
				m_selectedButton++;
			} else {
				m_selectedButton = 0;
			}
		}
	}

	public void OnSystemKeyPressed(int key)
	{
		super.OnSystemKeyPressed(key);

		MenuPage menuPage = null;

		if(key == KEY_UP)
		{
			if(l_menuMoveSound != null) {
				l_menuMoveSound.Play();
			}
			if (m_selectedButton > 0) {
				m_selectedButton--;
			} else {
				m_selectedButton = BUTTON_COUNT;
			}
		}

		if(key == KEY_DOWN)
		{
			if(l_menuMoveSound != null) {
				l_menuMoveSound.Play();
			}
			if (m_selectedButton < BUTTON_COUNT) {
				m_selectedButton++;
			} else {
				m_selectedButton = 0;
			}
		}

		if( key == KEY_SOFT_RIGHT || key == KEY_BACK)
		{
			// Without a return menu the application exits. It also exits after changing page when
			// the return menu is the main page.
			if(m_returnMenu == null) {
				System.gc();
	    		m_engine.GetApplication().notifyDestroyed();
			} else {
				menuPage = m_returnMenu;
				m_engine.ChangePage(menuPage);
			}

			if (menuPage == m_engine.GetMenuPage(WATWEngine.MENUPAGE_MainMenu)) {
				System.gc();
				m_engine.GetApplication().notifyDestroyed();
			}
		}

		if( key == KEY_SOFT_LEFT || key == KEY_ACTIVATE)
		{

			// The row index is used directly as the language number, so the row order must match
			// the localizer's language order.
			WATWEngine.localize.setCurrentLanguage(m_selectedButton);

			if(m_engine.returnFromError(WATWEngine.ERROR_NO_LANG)) {

				// Clearing the language bit leaves only the other pending errors to decide whether
				// to re-enter the error state.
				m_engine.m_errorCode &= ~WATWEngine.ERROR_NO_LANG;
	    		m_engine.m_errorMenuPage = null;
	            

				if(m_engine.m_errorCode != 0) {
					m_engine.GotoGameState(WATWEngine.GS_Splash);
					m_engine.GotoGameState(WATWEngine.GS_Error);
					}

				// Setup new return point
				if(m_engine.m_errorMenuPage != null) {
					m_engine.m_errorMenuPage.SetReturnMenu( m_engine.GetMenuPage(WATWEngine.MENUPAGE_ChangeHomeMenu) );
				}

				m_engine.distanceDB.reloadData();
	        }
			else {
				if(m_returnMenu == null) {
					m_returnMenu = m_engine.GetMenuPage(WATWEngine.MENUPAGE_ChangeHomeMenu);
				}
				// The list is replaced by the wait sprite and the commands are blanked while the
				// data reloads. The page falls back to the change-home page as its target.
				showUpdating = true;
				l_commandBar.SetLeftCommand("");
				l_commandBar.SetRightCommand("");
				m_engine.distanceDB.reloadData();
				try {
					menuPage = m_returnMenu;
					m_engine.ChangePage(menuPage);
				}
				catch(NullPointerException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
