package com.aldabex.libpbx;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * PBX application.
 */
public class PApplication extends MIDlet {
	private boolean running = false;
	private Display m_display;
	private PEngine	m_engine;

	/**
	 * PBX Application constructor that loads the PEngine class.
	 *
	 * @exception ClassNotFoundException when a requested class cannot be found
	 * @see PEngine
	 */
	private PApplication() throws ClassNotFoundException {
		this( loadEngineClass() );
	}

	static Class pEngineClass = null;
	/**
	 * Load the PEngine class in a cached-way.
	 *
	 * @exception ClassNotFoundException when a requested class cannot be found
	 * @return The PEngine class
	 * @see PEngine
	 */
   private static Class loadEngineClass() throws ClassNotFoundException {
		// Cached in a static field, so Class.forName runs only on the first call.
		if ( pEngineClass == null ) {
			try {
				pEngineClass = Class.forName("com.aldabex.libpbx.PEngine");
			} catch (ClassNotFoundException e) {
				// The checked exception is rethrown as an unchecked Error, so callers never
				// actually receive ClassNotFoundException.
				throw new NoClassDefFoundError( e.getMessage() );
			}
		}
		return pEngineClass;


	}

 	/**
	 * PBX Application constructor.
	 *
	 * @param engineClass Engine class that runs the app
	 * @see PEngine
	 */
	protected PApplication( Class engineClass ){
		m_display = Display.getDisplay(this);

		// Failures are reported through PSystem.Error rather than propagated. If newInstance
		// throws, m_engine stays null.
		try {
			m_engine = (PEngine) engineClass.newInstance();

			if ( !m_engine.PreInit( this ) ) {
				throw new Exception( "PreInit failed" );
			}
		} catch ( Exception e ) {
			PSystem.Error( "Failed to instanciate engine! (" + e.getMessage() + ")" );
		}
	}

	/**
     * Called when the MIDlet is started. 
     * The MIDlet can use or release resources. 
     * It can also acquire network specific resources, and start threads.
     * Initialize the 3D and other graphics object making it ready for rendering.
     */
	public void startApp() {
		// Repeated startApp calls, such as after a pause, must not re-run Init or start a second
		// engine thread.
		if ( running )
			return;

		running = true;

		// The engine canvas is made current before Init, which switches it to full screen and
		// reads its size.
		m_display.setCurrent( m_engine );

		PSystem theSystem = PSystem.GetInstance();
		// PSystem is initialised before the engine's Init, which calls SetViewport on it.
		theSystem.Init();

		if ( !m_engine.Init() ) {
			PSystem.Error( "Failed to initialize PEngine!" );
		} else {
			m_engine.Start();
		}
	}

	/** Called when the MIDlet is paused.*/
	public void pauseApp() {
	}

	/*
	* Called when the MIDlet is ended. 
	* The application enters a "Dying" state in which the state should be saved and 
	* all resources used should be released. 
	* In particular, it must close streams, terminate all threads and 
	* free up any externalized resources. 
	* It must postpone the destruction of the GUI objects it owns to a later
	* stage, as the underlying platform erase all graphical items. 
	*/
	public void destroyApp( boolean unconditional ) {
		PSystem theSystem = PSystem.GetInstance();

		// Teardown runs in the reverse order of startApp: the engine first, then PSystem.
		if ( !m_engine.Term() ) {
			PSystem.Error( "Failed to terminate PEngine!" );
		}

		theSystem.Term();
	}

	/**
	 * Return the display object used by the application.
	 * 
	 * @return The display object.
	 */
	public Display GetDisplay() {
		return m_display;
	}
}
