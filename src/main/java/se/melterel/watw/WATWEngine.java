/*
 * Runs the application as a state machine over splash, title (GS_WATW), menu and error states:
 * MainLoop advances timers and pages each frame, Render draws the active state, and key events go
 * either to the error page or to the current menu page. Init loads fonts and images, builds all
 * thirteen menu pages and calls LoadResources, which drives DistanceDB loading through loadData.
 * loadData turns load results into bits of m_errorCode and repoints m_currentMenuPage, and
 * enterErrorState then picks the page to show. Menu changes are two-phase: ChangePage hides the
 * current page, and MainMenuLoop swaps in the new one once it is fully hidden.
 */
package se.melterel.watw;

import com.aldabex.libpbx.PApplication;
import com.aldabex.libpbx.PEngine;
import com.aldabex.libpbx.PFont;
import com.aldabex.libpbx.PImage;
import com.aldabex.libpbx.PSystem;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import se.melterel.watw.util.DistanceDB;
import se.melterel.watw.util.Localize;

public class WATWEngine extends PEngine 
{

	/**
	 * Created in the constructor and read statically by other classes, for example TopBar for its
	 * label.
	 */
	public static Localize localize;

	// Game states
	public static final int GS_Splash			= 0;
	public static final int GS_WATW					= 1;
	public static final int GS_Menu				= 2;
	public static final int GS_Error			= 3;
	
	/**
	 * Each error code is a single bit, so several can be set in m_errorCode at once and tested
	 * with &; for example, CSV_NO_FILE|RS_EMPTY = 34.
	 */
	public static final int ERROR_NOERROR = 0;			//no error
	public static final int ERROR_CRITICAL = 1;			//all errors are critical at this point
	public static final int ERROR_CSV_NO_FILE = 2;		//CSV file data is missing/damaged
	public static final int ERROR_CSV_SHORT_DST = 4;	//Some cities are missing from distance file
	public static final int ERROR_DATA_NO_FILE = 8;			//cities and landmarks file missing/damaged
	public static final int ERROR_RS_FULL = 16;		//Recordstore is full/damaged
	public static final int ERROR_RS_EMPTY = 32;		//Recordstore is existing but empty(could be that user deleted DB).. setup could be needed
	public static final int ERROR_NO_LANG = 64;			//Lang info not found in DB
	
	

	/**
	 * Fixed design area; Render centres it on larger screens using half of each size (88 and 110).
	 */
	public static final int SCREEN_WIDTH = 176;
	public static final int SCREEN_HEIGHT = 220;

	public static final int MENUPAGE_MainMenu = 0;
	public static final int MENUPAGE_CityMenu = 1;
	public static final int MENUPAGE_LandmarkMenu = 2;
	public static final int MENUPAGE_DistanceMenu = 3;
	public static final int MENUPAGE_InfoMenu = 4;
	public static final int MENUPAGE_ResetMenu = 5;
	public static final int MENUPAGE_ChangeHomeMenu = 6;
	public static final int MENUPAGE_ErrorMenu = 7;
	public static final int MENUPAGE_StatMenu = 8;
	public static final int MENUPAGE_LanguageMenu = 9;
	public static final int MENUPAGE_CustomizeHomeMenu = 10;
	public static final int MENUPAGE_GlobeMenu = 11;
	public static final int MENUPAGE_OptionsMenu = 12;

	/**
	 * Length of m_menuPages; the page indices above run from 0 to 12.
	 */
	public static final int MENUPAGE_COUNT = 13;

	/**
	 * Top-left corner of the centred design area; Render sets these only when the screen is larger
	 * in both directions, otherwise they stay 0.
	 */
	public int m_offX;
	public int m_offY;


	// The current game state
	protected int m_gameState = GS_Splash;

	protected int m_errorCode = ERROR_NOERROR;

	
	// Fonts
	protected PFont m_smallFont;
	protected PFont m_grayFont;
	protected PFont m_bigFont;
	protected PFont m_smallWFont;
	protected PFont m_mediumWFont;
	protected PFont m_bigWFont;

	// Splash	(inner image)
	protected PImage m_background;
	protected PImage m_splash;
	private Image splash; //splash image
	protected PImage m_watw;
	
	// For fading in the start
	protected long m_screenFlipTimer = 0;
	
	/**
	 * Lets Render paint a large screen black on the first frame only.
	 */
	protected boolean m_bClearBackground = true;
	
	// MenuPages
	protected MenuPage m_menuPages [] = new MenuPage[MENUPAGE_COUNT];
	
	/**
	 * A non-null m_desiredMenuPage means a page transition is under way; keys do not reach the
	 * current page until MainMenuLoop completes it.
	 */
	protected MenuPage m_currentMenuPage;
	protected MenuPage m_desiredMenuPage;
	protected MenuPage m_errorMenuPage;
	
	protected DistanceDB distanceDB = null;

	protected boolean m_bLanguageError=false;

	protected boolean quitOnChooseHomeBack=false;
	/**
	 * DistanceDB load step reached so far, kept so that later calls to loadData resume from it.
	 */
	private int loadProgress = 0;
	
	private Thread startThread;
	
	/**
	 * If no language can be read, the engine falls back to language 78 and records the failure,
	 * which Init and GotoGameState later turn into ERROR_NO_LANG. The screen is then cleared to
	 * black.
	 */
	public WATWEngine()
	{
		m_errorCode = ERROR_NOERROR;
		localize = new Localize();
		if(!localize.getAndSetLang())
		{
			quitOnChooseHomeBack=true;
			m_bLanguageError=true;
			localize.setCurrentLanguage(78);
		}
		else
		{
			quitOnChooseHomeBack=false;
		}

		Graphics g = getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());

		flushGraphics();

	}

	/**
	 * Becoming visible resumes the game; hideNotify below pauses it.
	 */
	protected void showNotify() {

		super.showNotify();

		PauseGame(false);

	}

	protected void hideNotify() {

		super.hideNotify();

		PauseGame(true);

	}

	/**
	 * Returns null for indices outside 0..12 instead of throwing.
	 */
	public MenuPage GetMenuPage(int nIndex) {

		if(nIndex < 0 || nIndex >= MENUPAGE_COUNT)
			return null;

		return m_menuPages[nIndex];
	}



	/**
	 * Folds a pending language failure into the error code first, even when the state does not
	 * change. Asking for the current state does nothing, so repeated GS_Error requests from
	 * LoadResources act only once.
	 */
	public void GotoGameState(int nNewState) {

		if (m_bLanguageError) {
			m_errorCode |= ERROR_NO_LANG;
			m_bLanguageError=false;
		}

		if (m_gameState == nNewState)
			return;

		if (nNewState == GS_Error) {
			enterErrorState();
		}
		
		// Returning from the error state sets the state directly, so the branches below see
		// GS_Splash as the old state.
		if (nNewState == GS_Splash && m_gameState == GS_Error) { //back from error
			m_gameState = GS_Splash;
		}

		// Splash
		if (nNewState == GS_WATW && m_gameState == GS_Splash)
		{
			// Free the animation image
			m_splash = null;
			// The title fade restarts from fully transparent, because Render shares m_fadeAlpha
			// between the two images.
			m_fadeAlpha = 0;

		} 
		// Menu
		else if (nNewState == GS_Menu && m_gameState == GS_WATW)
		{
			// Free the animation image
			m_watw = null;
			
			//ensure destination is null
			m_desiredMenuPage = null;

			// Callers that jump from the splash straight to the menu set m_gameState to GS_WATW
			// first, so that this branch runs and the main page gets OnShow.
			m_currentMenuPage.OnShow();

		}


		// Now update the game state
		m_gameState = nNewState;

	}

	/**
	 * Outside the error state, this only reports whether the code carries ERROR_RS_EMPTY. Inside
	 * it, loading resumes from loadProgress. A language error goes through the splash state to the
	 * change-home page, with the language menu as its return. An empty store then moves on to the
	 * menu state. The method returns true whenever the error state was active.
	 */
	public boolean returnFromError(int errorCode) {
		if (m_gameState == GS_Error) {
			loadProgress = loadData(loadProgress);
			if((errorCode&ERROR_NO_LANG)!=0) {
				GotoGameState(GS_Splash); 
				m_currentMenuPage = m_menuPages[MENUPAGE_ChangeHomeMenu];
				m_currentMenuPage.SetReturnMenu(m_menuPages[MENUPAGE_LanguageMenu]);
			}
			if((errorCode&ERROR_RS_EMPTY)!=0) {
				GotoGameState(GS_Menu);
			}
			return true;
		}
		if((errorCode&ERROR_RS_EMPTY)!=0) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * The page is chosen and shown on the first entry only; later entries reuse it. ERROR_NO_LANG
	 * is cleared after the choice so it is not reported again.
	 */
	private void enterErrorState() {
		m_gameState = GS_Error;
			
		if (m_errorMenuPage == null) {
			m_errorMenuPage = setErrorMenu(m_errorCode);
			if ((m_errorCode & ERROR_NO_LANG) != 0) {
				m_errorCode &= ~ERROR_NO_LANG;
			}
			m_errorMenuPage.SetReturnMenu(m_menuPages[MENUPAGE_MainMenu]);
			m_errorMenuPage.OnShow();
			
		}
	}
	
	/**
	 * Tests bits in a fixed priority: language, then CSV file, data file, empty store, then
	 * anything else. For example, code 34 (CSV_NO_FILE|RS_EMPTY) yields the error page, not
	 * change-home. The language, change-home and fallback error pages are created and loaded on
	 * demand.
	 */
	public MenuPage setErrorMenu(int errorCode) {
		MenuPage returnPage = null;
		if((errorCode&ERROR_NO_LANG)!=0)
		{
			if( m_menuPages[ MENUPAGE_LanguageMenu ]==null)
			{
				m_menuPages[ MENUPAGE_LanguageMenu] = new LangMenuPage(this);

				m_menuPages[ MENUPAGE_LanguageMenu].LoadResources();
			}
			returnPage =  m_menuPages[MENUPAGE_LanguageMenu];
		} else 
		if((errorCode&ERROR_CSV_NO_FILE)!=0 ) {
			returnPage =  m_menuPages[MENUPAGE_ErrorMenu];
		}
		else
		if((errorCode&ERROR_DATA_NO_FILE)!=0 ) {
			returnPage =  m_menuPages[MENUPAGE_ErrorMenu];
		}
		else
		if((errorCode&ERROR_RS_EMPTY)!=0) {
			if( m_menuPages[ MENUPAGE_ChangeHomeMenu ]==null)
			{
				m_menuPages[ MENUPAGE_ChangeHomeMenu] = new ChangeHomeMenuPage(this);

				m_menuPages[ MENUPAGE_ChangeHomeMenu].LoadResources();
			}
			m_menuPages[MENUPAGE_ChangeHomeMenu].LoadResources();
			returnPage =  m_menuPages[MENUPAGE_ChangeHomeMenu];
			// Leaving the change-home page returns to the language menu.
			returnPage.SetReturnMenu(m_menuPages[MENUPAGE_LanguageMenu]);
			
		} 
		else
		{
			if( m_menuPages[ MENUPAGE_ErrorMenu ]==null)
			{
				m_menuPages[ MENUPAGE_ErrorMenu] = new ErrorMenuPage(this);

				m_menuPages[ MENUPAGE_ErrorMenu].LoadResources();
			}
			returnPage =  m_menuPages[MENUPAGE_ErrorMenu];
		}
			
		return returnPage;
	}

	// PGE observers

	public boolean PreInit(PApplication app) {
		PSystem.Info("WATWEngine - PreInit()");

		if (!super.PreInit(app))
			return false;

		// Clears the screen to black once the base class has accepted the application.
		Graphics g = getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		flushGraphics();

		// Nothing to do
		return true;
	}

	public boolean LoadResources() {

		boolean retVal = true;

		PSystem.Info("Loading engine resources...");
		// A fresh DistanceDB is asked to load from the step that loadProgress already records.
		distanceDB = new DistanceDB();
		loadProgress = loadData(loadProgress);
		
		// Steps 0 and 1 get one more pass; for example, a first pass that returns 1 is bumped to 2
		// and loaded again.
		if(loadProgress<=1) {
			loadProgress++;
			loadProgress = loadData(loadProgress);
		}
		
		// When everything is loaded the error flags are not checked here.
		if(loadProgress != DistanceDB.LOAD_DONE) { 
			// Each failing check asks for GS_Error; after the first, the state is already GS_Error
			// and later calls return early.
			if ((m_errorCode & ERROR_CRITICAL) != 0 || (m_errorCode &  ERROR_NO_LANG) != 0) {
				GotoGameState(GS_Error);
			}
			if ((m_errorCode & ERROR_CSV_NO_FILE) != 0 ) {
				GotoGameState(GS_Error);
			}
			if((m_errorCode & ERROR_DATA_NO_FILE) != 0) {
				GotoGameState(GS_Error);
			}
			if ((m_errorCode & ERROR_CSV_SHORT_DST) !=0 ) {
				GotoGameState(GS_Error);
			}
			
		}
		
		// Only pages that already exist are loaded; any failure makes the whole call return false
		// but does not stop the loop.
		for(int i = 0; i < MENUPAGE_COUNT; ++i)
		{
			if( m_menuPages[i] != null)
			{
				boolean nRet = m_menuPages[i].LoadResources();
				if(!nRet)
					retVal = false;
			}
		}
		if( !retVal )
			System.err.println("LoadResources - error");

		return retVal;
	}

	/**
	 * Order matters: the pages must exist before LoadResources, because loadData repoints
	 * m_currentMenuPage to them and LoadResources loads every non-null page. Font and image
	 * failures are only printed, and the method returns true once the base class succeeds.
	 */
	public boolean Init() {

		PSystem.Info("WATWEngine - Init()");

		if (!super.Init())
			return false;

		setFullScreenMode(true);
		
		Graphics g = getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());


		//start splash image
		try {
			
			// The splash is drawn straight to the screen so that something shows while the rest
			// loads; a missing file is only printed.
			Image splash = Image.createImage("/splash.png");
			g.drawImage(splash, 0, 0, Graphics.TOP | Graphics.LEFT);

		} catch(Exception e) {
			e.printStackTrace();
		}

		flushGraphics();
			
		try {
			m_background = PImage.LoadImage("/background.png", false);
	
			m_grayFont = PFont.GetFont("/font11x13.png", (byte)11, (byte)13, false, 12);
			m_grayFont.SetSpacing(0);
			
			m_smallFont = PFont.GetFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
			m_grayFont.SetOverrideColor(0x999999);
			
			m_smallWFont = PFont.GetFont( Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL) );
	
			m_mediumWFont = PFont.GetFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
	
			m_bigWFont = PFont.GetFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD | Font.STYLE_ITALIC, Font.SIZE_LARGE));
		}
		catch (Exception e) {
			e.printStackTrace();
		}


		// Initialize the game variables
		m_menuPages[MENUPAGE_MainMenu] = new MainMenuPage(this);
		m_menuPages[MENUPAGE_CityMenu] = new CityMenuPage(this);
		m_menuPages[MENUPAGE_LandmarkMenu] = new LandmarkMenuPage(this);
		m_menuPages[MENUPAGE_DistanceMenu] = new DistanceMenuPage(this);
		m_menuPages[MENUPAGE_InfoMenu] = new InfoMenuPage(this);
		m_menuPages[MENUPAGE_ResetMenu] = new ResetMenuPage(this);
		// The change-home, error and language pages keep any instance setErrorMenu already made,
		// so a page shown for an earlier error is not replaced.
		if(m_menuPages[MENUPAGE_ChangeHomeMenu] == null)
		{
			m_menuPages[MENUPAGE_ChangeHomeMenu] = new ChangeHomeMenuPage(this);
		}
		if(m_menuPages[MENUPAGE_ErrorMenu] == null)
		{
			m_menuPages[MENUPAGE_ErrorMenu] = new ErrorMenuPage(this);
		}
		
		m_menuPages[MENUPAGE_StatMenu] = new StatMenuPage(this);
		if(m_menuPages[MENUPAGE_LanguageMenu] == null)
		{
			m_menuPages[MENUPAGE_LanguageMenu] = new LangMenuPage(this);
		}
		m_menuPages[MENUPAGE_CustomizeHomeMenu] = new CustomizeHomeMenuPage(this);
		m_menuPages[MENUPAGE_GlobeMenu] = new GlobeMenuPage(this);
		m_menuPages[MENUPAGE_OptionsMenu] = new OptionsMenuPage(this);
		for(int i = 0; i < MENUPAGE_COUNT; ++i)
		{
			// A failed page Init is only logged, and start-up continues.
			if(!m_menuPages[i].Init())
			{
				PSystem.Error("Failed to initialize menupages!");
			}
		}
		
		// Set before LoadResources so that loadData can replace it with the error or change-home
		// page.
		m_currentMenuPage = m_menuPages[MENUPAGE_MainMenu];
		
		if(!LoadResources()) {
			System.err.println("GotoGameState - going error...");
			GotoGameState(GS_Error); 
		}
			
		// A language failure seen in the constructor sends start-up straight to the language error
		// page.
		if (m_bLanguageError) { 
			m_errorCode |= WATWEngine.ERROR_NO_LANG;
			GotoGameState(WATWEngine.GS_Error);
		}

		return true;
	}


	/**
	 * Runs one DistanceDB load step from startProgress and returns the step reached. Results 0,
	 * LOAD_NO_CSV and LOAD_NO_CITY_FILE set the CSV bit and show the error page, returning to the
	 * main menu. LOAD_NO_SETTINGS sets the empty-store bit and shows change-home, returning to the
	 * language menu. Missing city, distance or landmark files overwrite m_errorCode with
	 * CRITICAL|DATA_NO_FILE (9), so for a missing city file the CSV bit just set, and any earlier
	 * bit, is dropped.
	 */
	private int loadData(int startProgress) {
		int progress = startProgress;
		if(distanceDB == null) {
			distanceDB = new DistanceDB();
		}
		
		progress = distanceDB.loadIncremental(progress);
		if (progress == 0) {
			m_errorCode |= ERROR_CSV_NO_FILE;
			m_currentMenuPage = m_menuPages[MENUPAGE_ErrorMenu];
			m_currentMenuPage.SetReturnMenu(m_menuPages[MENUPAGE_MainMenu]);
		}
		if (progress == DistanceDB.LOAD_NO_CSV) {
			m_errorCode |= ERROR_CSV_NO_FILE;
			m_currentMenuPage = m_menuPages[MENUPAGE_ErrorMenu];
			m_currentMenuPage.SetReturnMenu(m_menuPages[MENUPAGE_MainMenu]);
		}
		if (progress == DistanceDB.LOAD_NO_CITY_FILE) {
			m_errorCode |= ERROR_CSV_NO_FILE;
			m_currentMenuPage = m_menuPages[MENUPAGE_ErrorMenu];
			m_currentMenuPage.SetReturnMenu(m_menuPages[MENUPAGE_MainMenu]);
		}
		if (progress == DistanceDB.LOAD_NO_SETTINGS) {
			m_errorCode |= ERROR_RS_EMPTY;
			m_currentMenuPage = m_menuPages[MENUPAGE_ChangeHomeMenu];
			m_currentMenuPage.SetReturnMenu(m_menuPages[MENUPAGE_LanguageMenu]);
		} else if (progress == DistanceDB.LOAD_NO_CITY_FILE || progress == DistanceDB.LOAD_NO_DIST_FILE || progress == DistanceDB.LOAD_NO_LAND_FILE) {
			m_errorCode = (ERROR_CRITICAL | ERROR_DATA_NO_FILE);
		}
		
		return progress;
	}
	
	
	/**
	 * In the error state, keys go to the error page. Otherwise they go to the current page only
	 * while no transition is pending, so presses during a page change are dropped; the two
	 * handlers below route the same way.
	 */
	public void keyReleased(int value) {

		if (m_gameState == GS_Error && m_errorMenuPage != null) {
			m_errorMenuPage.OnSystemKeyReleased(value);
		} else if(m_desiredMenuPage == null) {
			m_currentMenuPage.OnSystemKeyReleased(value);
		}
	}

	public void keyPressed(int keyCode) {


		if (m_gameState == GS_Error && m_errorMenuPage != null) {
			m_errorMenuPage.OnSystemKeyPressed(keyCode);
		} else if(m_desiredMenuPage == null) {
			m_currentMenuPage.OnSystemKeyPressed(keyCode);
		}
		
	}

	public synchronized void keyRepeated(int keyCode) {

		if (m_gameState == GS_Error && m_errorMenuPage != null) {
			m_errorMenuPage.OnSystemKeyRepeated(keyCode);
		} else if(m_desiredMenuPage == null) {
			m_currentMenuPage.OnSystemKeyRepeated(keyCode);
		}
	}
	
	/**
	 * Delegates to DistanceDB, which holds the unit choice statically.
	 */
	public void changeSpeedUnit()
	{
		DistanceDB.nextSpeedUnit();
	}
	
	public void changeDistUnit()
	{
		
		DistanceDB.nextDistUnit();
	}

	/**
	 * Fire skips the intro: from the splash it sets GS_WATW before asking for GS_Menu, so that
	 * GotoGameState frees the title image and shows the main page.
	 */
	public void CheckKeys(int keyState)
	{
		switch(m_gameState)
		{
		//Splash gamestate
		case WATWEngine.GS_Splash :
		{
			// If A is pressed go to the main menu
			if (PSystem.GetGameKeyState( PSystem.GC_FIRE ) )
			{
				m_gameState = WATWEngine.GS_WATW;
				GotoGameState( WATWEngine.GS_Menu );
			}
			break;
		}
		//WATW gamestate
		case WATWEngine.GS_WATW :
		{
			if (PSystem.GetGameKeyState( PSystem.GC_FIRE ) )
			{
				GotoGameState( WATWEngine.GS_Menu );
			}
			break;
		}
		}

	}

	public PApplication GetApplication() {
		return m_app;
	}


	// Observers

	void ChangePage(MenuPage newPage)
	{
		 // Starts a transition: the old page begins hiding, and MainMenuLoop switches pages once
		 // the old one reports fully hidden.
		 m_currentMenuPage.OnHide();
		 m_desiredMenuPage = newPage;
	}
	

	/** Resets the menu pages, */
	public void resetPages()
	{
		// Needs all thirteen slots filled, as they are after Init.
		for(int i = 0; i < MENUPAGE_COUNT; ++i)
		{
			m_menuPages[i].resetPage();
		}
	}
	 
	public void MainMenuLoop()
	{
		 // Show new page when the old one is hidden 
		 if( m_desiredMenuPage != null && m_currentMenuPage.IsFullyHidden() )
		 {
			 // The swap happens in the frame where the old page finishes hiding; clearing
			 // m_desiredMenuPage ends the transition and lets keys and Update reach the new page.
			 m_currentMenuPage = m_desiredMenuPage;
			 m_desiredMenuPage.OnShow();
			 m_desiredMenuPage = null;
		  }
			 
		// Only update the current page if it is visible and no transition is in place
		if( m_desiredMenuPage == null )
		   m_currentMenuPage.Update();
	}
	
	private void errorMenuLoop() {
		
	}


	public void MainLoop() 
	{
		PSystem pse = PSystem.GetInstance();
		pse.Update();


		UpdateKeys();

		// Check the game state to see what we should do
		if(m_gameState == GS_Menu)
		{
			MainMenuLoop();
		} else if (m_gameState == GS_Error){
			errorMenuLoop();
		} else if (m_gameState == GS_Splash) {

			// The timer adds each frame's time and flips once it passes 1. The splash goes
			// straight to the menu through GS_WATW, as in CheckKeys, and the timer is reset for
			// the next use.
			m_screenFlipTimer += GetLastFrameTime();

			if (m_screenFlipTimer > 1)
			{
				try {
					m_gameState = GS_WATW;
					GotoGameState(GS_Menu); 
					m_screenFlipTimer = 0;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (m_gameState == GS_WATW) {

			m_screenFlipTimer += GetLastFrameTime();

			if (m_screenFlipTimer > 1) 
			{
				try {
					GotoGameState(GS_Menu); 
					m_screenFlipTimer = 0;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}


		int nKeyState = getKeyStates();

		CheckKeys(nKeyState);

	}

	/**
	 * Shared by the splash and title fades; reset when the splash state ends.
	 */
	int m_fadeAlpha = 0;

	public void Render(Graphics graphics) {
		// Draw the final screen

		if (m_screenWidth > SCREEN_WIDTH && m_screenHeight > SCREEN_HEIGHT) {
			if (m_bClearBackground) {
				graphics.clipRect(0, 0, m_screenWidth, m_screenHeight);
				graphics.setColor(0);
				graphics.fillRect(0, 0, m_screenWidth, m_screenHeight);
				m_bClearBackground = false;
			}
			// Centres the 176x220 area: a 240x320 screen gives offsets 120-88 = 32 and 160-110 =
			// 50, and the clip keeps drawing inside that area.
			m_offX = m_screenWidth / 2 - 88;
			m_offY = m_screenHeight / 2 - 110;
			graphics.clipRect(m_offX, m_offY, SCREEN_WIDTH, SCREEN_HEIGHT);
		}

		if (m_gameState == GS_Splash)
		{

			graphics.setColor(0xffffff);
			graphics.fillRect(graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight());

			if (m_splash != null)
			{
				if (m_splash.GetBuffer() != null) {
					// Alpha is applied before the step of 4, so the first frame is fully
					// transparent and full opacity (256 clamped to 255) arrives on the 65th frame.
					// Images without an RGB buffer are drawn without fading.
					m_splash.ReplaceAlpha(m_fadeAlpha);
					m_fadeAlpha += 4;
					if (m_fadeAlpha > 255) m_fadeAlpha = 255;
					graphics.drawRGB(m_splash.GetBuffer(), 0,
							m_splash.GetWidth(), m_offX, m_offY,
							m_splash.GetWidth(), m_splash.GetHeight(),
							true);
				} else {
					graphics.drawImage(m_splash.GetImage(), m_offX, m_offY,
							Graphics.TOP | Graphics.LEFT);
				}
			}
			flushGraphics();

		} else if (m_gameState == GS_WATW) {
			
			// Draw the splash
			if (m_watw != null)
			{
				if (m_watw.GetBuffer() != null) {
					m_watw.ReplaceAlpha(m_fadeAlpha);
					m_fadeAlpha += 4;
					if (m_fadeAlpha > 255) m_fadeAlpha = 255;
					graphics.drawRGB(m_watw.GetBuffer(), 0,
									m_watw.GetWidth(), m_offX, m_offY,
									m_watw.GetWidth(), m_watw.GetHeight(),
									true);
				} else {
					graphics.drawImage(m_watw.GetImage(), m_offX, m_offY,
							Graphics.TOP | Graphics.LEFT);
				}
			}
			flushGraphics();

		}else if(m_gameState == GS_Menu) {
			
			// Draw the background
			try {
				// Throwable is caught so that a failing page draw only skips this frame's flush
				// instead of propagating.
				graphics.drawImage(m_background.GetImage(), m_offX, m_offY, Graphics.TOP|Graphics.LEFT);

				m_currentMenuPage.Render(graphics);
				m_currentMenuPage.RenderBars(graphics);
				flushGraphics();
			}
			catch(Throwable h)
			{ h.printStackTrace(); }
		} else if (m_gameState == GS_Error) {
			
			// Draw the background
			try {
				graphics.drawImage(m_background.GetImage(), m_offX, m_offY, Graphics.TOP|Graphics.LEFT);

				// Draws the page chosen by enterErrorState, not m_currentMenuPage.
				m_errorMenuPage.Render(graphics);
				m_errorMenuPage.RenderBars(graphics);
				flushGraphics();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		// Yields briefly after every frame, whatever the state.
		PSystem.Sleep(1);
	}
	}
