/*
 * Starts the application by handing the engine class to the PApplication base, looking it up by
 * name once.
 */
package se.melterel.watw;

import com.aldabex.libpbx.PApplication;

public class WATWApplication extends PApplication 
{

	/**
	 * Filled on the first lookup and reused on later constructions.
	 */
	static Class cachedEngineClass;

	public WATWApplication() throws ClassNotFoundException
	{
		super(engineClass());
	}


	private static Class engineClass() throws ClassNotFoundException {
		Class c = cachedEngineClass;
		if (c == null) {
			try {
				c = Class.forName("se.melterel.watw.WATWEngine");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			cachedEngineClass = c;
		}
		return c;
	}



} // class WATWApplication
