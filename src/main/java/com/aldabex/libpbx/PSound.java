/*
 * Wraps one MMAPI Player: Load builds it once from a resource path or URL and prepares it, and
 * Play starts it. In debugging mode both return true without touching audio.
 */
package com.aldabex.libpbx;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class PSound 
{
	private Player wavPlayer = null;

	/**
	 * Picks the MIME type from the name's ending; any other ending throws, and Load turns that
	 * into false.
	 */
	private static String guessContentType( String url ) throws Exception
	{
		String s;

		if( url.endsWith( "wav" ) ) {
			s = "audio/x-wav";
		} else if( url.endsWith( "jts" ) ) {
			s = "audio/x-tone-seq";
		} else if( url.endsWith( "mid" ) ) {
			s = "audio/midi";
		} else {
			throw new Exception(
				"Cannot guess content type from URL: " + url );
		}
		return s;
	}	
		
	public boolean Load( String wavURL )
	{
	   /* 
		* WARNING: bypass sound manager during development
		*/
		if (PSystem.GetEngine().m_bDebugging) return true;
		
		try
		{
			// The player is built only once; later calls reuse it and just realize and prefetch
			// again.
			if( wavPlayer == null ) {
				if( wavURL.startsWith( "resource" ) ) {
					int idx = wavURL.indexOf( ':' );
					// The resource path is whatever follows the first colon, while the type is
					// still guessed from the whole URL.
					String loc = wavURL.substring( idx+1 );

					String ctype = guessContentType( wavURL );
					InputStream is =
			getClass().getResourceAsStream( loc );
					wavPlayer = Manager.createPlayer( is, ctype );
				} else {

					wavPlayer = Manager.createPlayer( wavURL );
				}
			wavPlayer.setLoopCount(1);
			}

			wavPlayer.realize();
			wavPlayer.prefetch();
			return true;
		}
		catch (Exception ex) 
		{
			if( wavPlayer != null )
			{			
				// Closing and clearing the player lets the next Load try to build a fresh one.
				wavPlayer.close();
				wavPlayer = null;
			}
			return false;
		}
	}

	// Start playing sound.
	public boolean Play()  
	{		
	   /* 
		* WARNING: bypass sound manager during development
		*/	
		if (PSystem.GetEngine().m_bDebugging) return true;
	
		if( wavPlayer == null ) return false;

		try
		{
			wavPlayer.start();
			return true;
		}
		catch( Exception e )
		{
			return false;
		}
	}
}
