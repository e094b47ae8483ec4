package se.melterel.watw;

import com.aldabex.libpbx.PDL;

import javax.microedition.lcdui.Graphics;

public class ErrorMenuPage extends MenuPage
{	
	private PDL multiLineText = null;
	private int textRow = 0;
	
	private boolean fatalError = false;
	
	private String errorText = "";
	int apa = 0;
	public ErrorMenuPage(WATWEngine engine)
	{
		super(engine);
		
		m_bShowCommandBar = true;
		m_bShowTopBar = true;
		
		m_pageName = "";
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
		l_commandBar.LoadResources();
		l_topBar.LoadResources();
		
		return true;
	}

	public void Render(Graphics g)
	{
		super.Render(g);
		
		int h;
		
		// Slide-in offsets, shrinking to zero as the page becomes fully shown
		int offz_x = (int) (176.0f * (1.0f - m_currentShowFactor));
		int step_x = (int) (80.0f * (1.0f - m_currentShowFactor));
		int base_x = 0;
		int base_y = 0;

		int w = 159;
    	h = 25;
    	
    	base_x = 6 + g.getClipX();
    	base_y = 57 + g.getClipY();
    	
    	// The text is wrapped again from errorText on every frame, at width 149.
    	multiLineText = MenuPage.CreateMultilineText(errorText, 149, MenuPage.l_smallFont);
    	
    	MenuPage.drawTextBox(g, base_x-offz_x, base_y-27, 165, 162, 0, multiLineText);
	}

	public void OnShow()
	{
		
		m_pageName = WATWEngine.localize.getLabel(18);
		
		// Each set bit adds its message in bit order. ERROR_CRITICAL adds no text and only marks the
		// error as fatal.
		super.OnShow();

		// Build the message from the engine's error flags
		StringBuffer strBuff = new StringBuffer();
		if((m_engine.m_errorCode & WATWEngine.ERROR_CRITICAL) != 0)
			fatalError = true;
		
		if((m_engine.m_errorCode & WATWEngine.ERROR_CSV_NO_FILE) != 0){
			strBuff.append(WATWEngine.localize.getLabel(953));
			strBuff.append(WATWEngine.localize.getLabel(954));
		}
		
		if((m_engine.m_errorCode & WATWEngine.ERROR_CSV_SHORT_DST) != 0)
			strBuff.append(WATWEngine.localize.getLabel(20));
		
		if((m_engine.m_errorCode & WATWEngine.ERROR_DATA_NO_FILE) != 0)
			strBuff.append(WATWEngine.localize.getLabel(21));
		
		if((m_engine.m_errorCode & WATWEngine.ERROR_RS_FULL) != 0)
			strBuff.append(WATWEngine.localize.getLabel(22));
		
		
		// A fatal error offers a single command, which quits.
		if(!fatalError)
		{
			l_commandBar.SetLeftCommand(WATWEngine.localize.getLabel(952));
			l_commandBar.SetRightCommand(WATWEngine.localize.getLabel(10));
			l_topBar.SetText(m_pageName, false);
		}else{
			l_commandBar.SetLeftCommand(WATWEngine.localize.getLabel(10));
			l_commandBar.SetRightCommand("");
			l_topBar.SetText(m_pageName, false);
		}		
		
		errorText = strBuff.toString();
		
		if(IsCommandBarVisible())
			l_commandBar.SetShowFactor(1.0f, true);
		else
			l_commandBar.SetShowFactor(0.0f, true);
		
		if(IsTopBarVisible())
			l_topBar.SetShowFactor(1.0f, true);
		else
			l_topBar.SetShowFactor(0.0f, true);
		
		multiLineText = MenuPage.CreateMultilineText(errorText, 144, MenuPage.l_smallFont);
	}

	public void OnSystemKeyRepeated(int key_code)
	{
	}
	
	public void OnSystemKeyPressed(int key_code)
	{
		// When fatal, the application quits. Otherwise play resumes in the menu state and the return
		// page is shown, with the main page used if none was set.
		if(key_code == KEY_SOFT_LEFT || key_code == KEY_ACTIVATE)
		{
			if(fatalError){
				System.gc();
				m_engine.GetApplication().notifyDestroyed();
			}else{
				m_engine.GotoGameState(WATWEngine.GS_Menu);
				if(m_returnMenu == null)
				{
					m_returnMenu = m_engine.GetMenuPage(WATWEngine.MENUPAGE_MainMenu);
				}
				m_engine.ChangePage(m_returnMenu);			
			}
		}

		// These keys quit whether or not the error is fatal.
		if(key_code == KEY_SOFT_RIGHT || key_code == KEY_BACK){
			System.gc();
			m_engine.GetApplication().notifyDestroyed();
		}
	}
}
