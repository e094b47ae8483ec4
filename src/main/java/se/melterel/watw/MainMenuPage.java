/*
 * Draws the four-button main menu and turns key presses into page changes or an exit. Up and down
 * move m_selectedButton with wraparound. Activate or the left soft key act on the selected button:
 * the city list or change-home page, the stat page, the options page, or exit. The back key
 * toggles showQuit, which makes Render show a two-line quit confirmation instead of the buttons
 * and swaps the title and soft key labels. While the confirmation is shown, back, activate or the
 * left soft key exit the application and the right soft key cancels.
 */
package se.melterel.watw;

import com.aldabex.libpbx.PDL;

import javax.microedition.lcdui.Graphics;

import se.melterel.watw.util.DistanceDB;

/**
 * MainMenuPage is the application's main menu.
 */

public class MainMenuPage extends MenuPage
{
	public static final int BUTTON_COUNT = 3;

	/**
	 * Index of the highlighted button, 0 to BUTTON_COUNT in the order Render draws them. OnShow
	 * does not reset it, so the last choice stays highlighted when the page is shown again.
	 */
	protected int m_selectedButton = 0;

	/**
	 * True while the quit confirmation replaces the buttons; Render and the key handler read it.
	 */
	private boolean showQuit = false;
	private int quitStartPos = 0;
	private int quitEndPos = 0;
	private int nbrElements;
	private PDL multiLineText;
	public boolean showCSVError = false;


	public MainMenuPage(WATWEngine engine)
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
		// We want the same command bar and top bar as most of the other pages.
		l_commandBar.LoadResources();
		l_topBar.LoadResources();

		return true;
	}


	public void Render(Graphics g)
	{
		// First render the generic things such as the background.
		super.Render(g);

		// dX slides the content in from the left as the show factor rises, and each later row adds
		// dY more. At factor 0, dX is 176 and dY 80, so the four buttons start 176, 256, 336 and
		// 416 pixels left of their place.
		int dX = (int)(176.0f * (1.0f - m_currentShowFactor));
		int dY = (int)(80.0f * (1.0f - m_currentShowFactor));

		int rW = 159;
		int rH = 19;

		int rX = 9 + g.getClipX();
		int rY = 65 + g.getClipY();

		// The confirmation uses the same staggered offsets, centring its two lines on the clip
		// width at the second and third button rows.
		if(showQuit) {
			l_smallWFont.DrawString(g, WATWEngine.localize.getLabel(10), g.getClipWidth()/2-dX, rY+22, Graphics.BASELINE | Graphics.HCENTER);
			dX = dX + dY;
			l_smallWFont.DrawString(g, WATWEngine.localize.getLabel(57), g.getClipWidth()/2-dX, rY+44, Graphics.BASELINE | Graphics.HCENTER);
		} else {
			// Buttons are 19 high on a 22 pitch, and each compares its fixed index with
			// m_selectedButton to choose its mode.
			DrawButton(g, rX - dX, rY, rW, rH , WATWEngine.localize.getLabel(5), Graphics.HCENTER | Graphics.VCENTER, m_selectedButton == 0 ? BUTTONMODE_Selected : BUTTONMODE_Unselected);
			dX = dX + dY;
			DrawButton(g, rX - dX, rY + 22, rW, rH , WATWEngine.localize.getLabel(8), Graphics.HCENTER | Graphics.VCENTER, m_selectedButton == 1 ? BUTTONMODE_Selected : BUTTONMODE_Unselected);
			dX = dX + dY;
			DrawButton(g, rX - dX, rY + 44, rW, rH , WATWEngine.localize.getLabel(7), Graphics.HCENTER | Graphics.VCENTER, m_selectedButton == 2 ? BUTTONMODE_Selected : BUTTONMODE_Unselected);
			dX = dX + dY;
			DrawButton(g, rX - dX, rY + 66, rW, rH , WATWEngine.localize.getLabel(10), Graphics.HCENTER | Graphics.VCENTER, m_selectedButton == 3 ? BUTTONMODE_Selected : BUTTONMODE_Unselected);
		}

	}


	public void OnShow()
	{
		super.OnShow();

		subIndex = 0;
		subIndexEnd = 100;
		
		m_pageName = WATWEngine.localize.getLabel(14);
		l_commandBar.SetLeftCommand(WATWEngine.localize.getLabel(13));
		l_commandBar.SetRightCommand(""); //Nothing to the right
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

		
	}


	/**
	 * Holding up or down repeats the same wrapping move as a single press, without calling the
	 * base handler.
	 */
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
				// Selection wraps around indices 0 to BUTTON_COUNT, one for each of the four
				// buttons.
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

		// The right soft key only cancels an open confirmation. With no confirmation open it does nothing here.
		if( key == KEY_SOFT_RIGHT && showQuit)
		{
			m_pageName = WATWEngine.localize.getLabel(14);
			l_commandBar.SetLeftCommand(WATWEngine.localize.getLabel(13));
			l_commandBar.SetRightCommand("");
			l_topBar.SetText(m_pageName, false);
			showQuit = false;

		}

		if( key == KEY_BACK )
		{
				// A first back opens the confirmation and sets its title and soft key labels. A
				// second back, with the confirmation open, calls notifyDestroyed before the toggle
				// below restores the normal labels.
				if(showQuit) {
					System.gc();
		    		m_engine.GetApplication().notifyDestroyed();
				}
				showQuit = !showQuit;
				if(showQuit) {
				m_pageName = WATWEngine.localize.getLabel(10);

				l_commandBar.SetLeftCommand(WATWEngine.localize.getLabel(27));
				l_commandBar.SetRightCommand(WATWEngine.localize.getLabel(26));
				l_topBar.SetText(m_pageName, false);
				} else {
					showQuit = false;
					m_pageName = WATWEngine.localize.getLabel(14);

					l_commandBar.SetLeftCommand(WATWEngine.localize.getLabel(13));
					l_commandBar.SetRightCommand("");
					l_topBar.SetText(m_pageName, false);
				}
		}
		
		// With the confirmation open this confirms the exit, restoring the normal title and labels
		// first; otherwise it acts on the selected button.
		if(key == KEY_ACTIVATE || key == KEY_SOFT_LEFT)
		{
			if(showQuit) {
				showQuit = false;
				m_pageName = WATWEngine.localize.getLabel(14);
				l_commandBar.SetLeftCommand(WATWEngine.localize.getLabel(13));
				l_commandBar.SetRightCommand("");
				l_topBar.SetText(m_pageName, false);
				System.gc();
				m_engine.GetApplication().notifyDestroyed();
			} else {
				// Each target page gets this page as its return menu before ChangePage. Case 3
				// exits at once, without the confirmation that the back key shows.
				switch(m_selectedButton) {
				case 0:
					
					// Without a home set, the change-home page is shown instead of the city list.
					if(DistanceDB.getHome() != null) {
						active_section = WATWEngine.MENUPAGE_CityMenu;
						MenuPage menuPage = m_engine.GetMenuPage(WATWEngine.MENUPAGE_CityMenu);
						menuPage.SetReturnMenu(this);
						m_engine.ChangePage(menuPage);
					} else {
						MenuPage menuPage = m_engine.GetMenuPage(WATWEngine.MENUPAGE_ChangeHomeMenu);
						menuPage.SetReturnMenu(this);
						m_engine.ChangePage(menuPage);
					}
					
				break;
				case 1:
					MenuPage menuPage = m_engine.GetMenuPage(WATWEngine.MENUPAGE_StatMenu);
					menuPage.SetReturnMenu(this);
					m_engine.ChangePage(menuPage);
				break;
				case 2:
					MenuPage settingsPage = m_engine.GetMenuPage(WATWEngine.MENUPAGE_OptionsMenu);
					settingsPage.SetReturnMenu(this);
					m_engine.ChangePage(settingsPage);
				break;
				case 3:
					System.gc();
		    		m_engine.GetApplication().notifyDestroyed();
				break;
				default:
				break;
				}
			}
		}

	}
}
