/*
 * Runs the main game loop on a canvas that also handles key input and timing. PApplication calls
 * PreInit, then Init, then Start; Start launches a thread that executes run(). Each pass of run()
 * measures the frame time, publishes it through PSystem's static delta fields, and then calls
 * MainLoop and Render. Subclasses override those two empty hooks to supply game logic and drawing.
 */
package com.aldabex.libpbx;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.m3g.Graphics3D;

/**
 * PEngine main rendering and screen class.
 */
public class PEngine extends GameCanvas implements Runnable {
	protected PApplication 	m_app;
	protected Graphics3D 	m_g3d;
	protected int m_screenWidth;
	protected int m_screenHeight;

	public long m_oldTime;
	public long m_currTime;

	public PEngine() {
		//Create a non suppressed-key version of GameCanvas
		super(false);

		// Publishes this instance through PSystem's static field as soon as it is constructed,
		// before PreInit or Init run.
		PSystem.l_pEngine = this;
	}

	public boolean m_bDebugging = false;

	public void ShowSystemProperties() {
		String platform = System.getProperty("microedition.platform");
		String locale = System.getProperty("microedition.locale");
		String hostname = System.getProperty("microedition.hostname");

		if (platform == null) {
			platform = "N/A";
		}

		if (locale == null) {
			locale = "N/A";
		}

		if (hostname == null) {
			hostname = "N/A";
		}

		PSystem.Info("Platform: " + platform);
		PSystem.Info("Locale: " + locale);
		PSystem.Info("Hostname: " + hostname);
	}


	protected boolean m_bQuit = false;
	/**
	 * Clears all PSystem game keys, then sets one for each pressed bit, so several can be active
	 * at once (for example, LEFT and FIRE together).
	 */
	public  void UpdateKeys() {
		int keyState = getKeyStates();

		PSystem.ResetGameKeys();

		//Convert MIDP key states to keyboard input

		if ((keyState & LEFT_PRESSED) !=0 ) {
			PSystem.SetGameKeyState(PSystem.GC_LEFT);
		}

		if ((keyState & RIGHT_PRESSED) !=0 ) {
			PSystem.SetGameKeyState(PSystem.GC_RIGHT);
		}

		if ((keyState & DOWN_PRESSED) !=0  ) {
			PSystem.SetGameKeyState(PSystem.GC_DOWN);
		}

		if ((keyState & UP_PRESSED) !=0  ) {
			PSystem.SetGameKeyState(PSystem.GC_UP);
		}

		if ((keyState & FIRE_PRESSED) !=0  ) {
			PSystem.SetGameKeyState(PSystem.GC_FIRE);
		}

		if ((keyState & GAME_A_PRESSED) !=0  ) {
			PSystem.SetGameKeyState(PSystem.GC_A);
		}

		if ((keyState & GAME_B_PRESSED) !=0  ) {
			PSystem.SetGameKeyState(PSystem.GC_B);
		}

		if ((keyState & GAME_C_PRESSED) !=0  ) {
			PSystem.SetGameKeyState(PSystem.GC_C);
		}

		if ((keyState & GAME_D_PRESSED) !=0  ) {
			PSystem.SetGameKeyState(PSystem.GC_D);
		}
	}
	
	/**
	 * Clears the canvas to black and flushes it so the screen is blank before Init; this always
	 * returns true.
	 */
	public boolean PreInit( PApplication app ) {
		m_app = app;
		
        Graphics graphics = getGraphics();
        graphics.setColor(0x0);
        graphics.fillRect(0, 0,getWidth(), getHeight());
        flushGraphics();

		return true;
	}

	/**
	 * Reads the screen size only after switching to full-screen mode, so the viewport gets the
	 * full-screen dimensions. It also seeds both timestamps, which run() and GetLastFrameTime rely
	 * on.
	 */
	public boolean Init() {
		// Set fullscreen mode.
		setFullScreenMode(true);

		m_screenWidth = getWidth();
		m_screenHeight = getHeight();

		PSystem theSystem = PSystem.GetInstance();
		theSystem.SetViewport(m_screenWidth, m_screenHeight);
		ShowSystemProperties();

		PSystem.Info( "Screen: " + m_screenWidth + "x" + m_screenHeight );

		m_g3d = Graphics3D.getInstance();

		m_oldTime = m_currTime = System.currentTimeMillis();

		return true;
	}
	
	public Graphics getGfx() {
		return getGraphics();
	}
	
	public void Start() {
		Thread t = new Thread( this );
		t.start();
	}

	public void sleep(int millis) {
		try {
			Thread.sleep(millis);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean Term() {
		return true;
	}
	
	public void MainLoop() {
		
	}

	public void Render(Graphics graphics) {
		
	}

	public long GetLastFrameTime() {
		// Any gap over 1000 ms is reported as 100 ms and m_oldTime is rewritten; for example, a
		// 1500 ms gap returns 100.
		if (m_currTime - m_oldTime > 1000)
			m_oldTime = m_currTime - 0x64;

		return m_currTime - m_oldTime;
	}
	volatile boolean m_pauseGame = false; 
	protected void PauseGame(boolean pause) {
		m_pauseGame = pause;
	}

	public void run() {
		Graphics graphics = getGraphics();

		while( !m_bQuit ) {
			// While paused, the timestamps are not advanced; the field is volatile so a change
			// made on another thread is seen here.
			if (m_pauseGame)
				continue;

			m_oldTime = m_currTime;
			m_currTime = System.currentTimeMillis();

			// Clamp overly long frames.
			if ((m_currTime - m_oldTime) > 500)
				m_oldTime = m_currTime - 0x64;

			// Gaps over 500 ms were clamped to 100 ms, so a 40 ms frame gives 0.04 s and a 900 ms
			// frame gives 0.1 s.
			PSystem.l_tDeltaFrameTime = (m_currTime - m_oldTime) * 0.001f;
			PSystem.l_tDeltaGameTime	  =  PSystem.l_tDeltaFrameTime;

			MainLoop();
			Render(graphics);
		}

	}

	protected PApplication GetApplication() {
		return m_app;
	}
}
