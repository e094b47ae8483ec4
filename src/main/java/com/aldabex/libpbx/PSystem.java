/*
 * Holds device-level state for the game in one lazily created instance: a game-key bitmask, frame
 * timing, screen size, platform detection with key-code remapping, and a single looping MMAPI
 * music player. GetInstance must come first, since its constructor creates the PPDB that Init and
 * Term call into. Init reads the microedition.platform property, chooses a platform constant and,
 * for EMP only, overwrites the static KC_ key codes. Every music method reads
 * GetEngine().m_bDebugging, so l_pEngine must be assigned before any of them runs. They all share
 * the static musicPlayer, which PlayMusic creates and StopMusic closes and clears.
 */
package com.aldabex.libpbx;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/*
    PSystem gives you direct access to the hardware. game controls, audio, etc. 
    its highly platform and device dependent code.
*/

public class PSystem {

    //functions below are all platform layer functions. device specific code goes here.

    public final static int  GC_UP            = 0;
    public final static int  GC_DOWN          = 1;
    public final static int  GC_LEFT          = 2;
    public final static int  GC_RIGHT         = 3;
    public final static int  GC_FIRE          = 4;
    public final static int  GC_A             = 5;
    public final static int  GC_B             = 6;
    public final static int  GC_C             = 7;
    public final static int  GC_D             = 8;    
    /**
     * One past the last GC_ index. SetGameKeyState uses it as its upper bound, and each GC_ value
     * is a bit position in l_nGameKeys.
     */
    public final static int  GC_COUNT         = 9;

    /**
     * These KC_ codes are not final because Init overwrites them on EMP, so compare incoming key
     * codes against these fields rather than against literals.
     */
    public static int KC_UP = -1;
    public static int KC_DOWN = -2;
    public static int KC_LEFT = -3;
    public static int KC_RIGHT = -4;
    public static int KC_ACTIVATE = -5;
    public static int KC_SOFT_LEFT = -6;
    public static int KC_SOFT_RIGHT = -7;
    public static int KC_CLEAR = -8;
    public static int KC_BACK = -11;
    public static int KC_0 = 48;
    public static int KC_1 = 49;
    public static int KC_2 = 50;
    public static int KC_3 = 51;
    public static int KC_4 = 52;
    public static int KC_5 = 53;
    public static int KC_6 = 54;
    public static int KC_7 = 55;
    public static int KC_8 = 56;
    public static int KC_9 = 57;
    public static int KC_STAR  = 42;
    public static int KC_POUND = 35;
    /**
     * Outside EMP both stay 0, so KC_YES and KC_NO compare equal to each other there.
     */
    public static int KC_YES = 0;
    public static int KC_NO = 0;

    public static final int evKeyUp = 1;
    public static final int evKeyDown = 2;

    // SYSTEM GLOBAL VARIABLES

    public final static int PLATFORM_Unknown = 0;
    public final static int PLATFORM_SEMC = 1;
    public final static int PLATFORM_EMP = 2;

    public static final boolean l_bLandscape = false;

    // our one and only instance

    private static PSystem l_system = null;
    // and our one and only database 
    public static PPDB thisPDB;
    public static PEngine l_pEngine;
    
    public static float l_tDeltaFrameTime = 0.0f;       // accumulated time differential between frames - milliseconds
    public static float l_tDeltaGameTime = 0.0f;        // adjusted time differential based on game events & events
    public static long lastFrameTime = 0;
    public static int l_nPlatform;

    private int m_screenWidth = 0;
    private int m_screenHeight = 0;

    /**
     * Bit n is set while GC key n is held. For example, UP (bit 0) plus FIRE (bit 4) gives 0x11.
     */
    public static long l_nGameKeys = 0x00000000;                      // represents the state of all game keys, one bit per key
    
    public long l_CURRENTFRAMECOUNT = 0;

    public static void SetGameKeyState( int keycode )
    {
        // Only indices 0 to 8 are accepted. Anything else just calls Warning, which discards its
        // text, so a bad index fails silently.
        if( keycode < PSystem.GC_COUNT && keycode >= PSystem.GC_UP ) {
            // Bits are ORed in, so keys stay set until ResetGameKeys clears them all at once. No
            // single key can be cleared on its own.
            l_nGameKeys |= ( 1 << keycode );            
        } else {
            PSystem.Warning("Invalid keycode in SetGameKey()!");
        }
    }
   
    public static void ResetGameKeys( )
    {
        l_nGameKeys = 0x00000000;
    }

    public void Update()
    {
         l_CURRENTFRAMECOUNT++;
        // Adds the milliseconds elapsed since the previous Update to the running total.
        l_tDeltaFrameTime += System.currentTimeMillis() - lastFrameTime;
        lastFrameTime =  System.currentTimeMillis();
    }

    public static boolean GetGameKeyState( int keycode )
    {
        // No range check here. Because an int shift uses only the low five bits, keycode 32 tests
        // bit 0, so callers should pass GC_ values.
        return ( l_nGameKeys & ( 1 << keycode )) != 0;
    }

    private PSystem()
    {
        // Creating the PPDB here means thisPDB exists before Init or Term touch it.
        thisPDB = new PPDB();
    }
    
    public static int GetPlatform() { return l_nPlatform; } 

    public boolean Init()
    {
        Info("Initializing PSystem...");

        thisPDB.Init();

        String platform = System.getProperty("microedition.platform");

        // A case-insensitive match on the first 12 characters. A null property skips both checks
        // and falls through to PLATFORM_Unknown.
        if( platform != null && platform.regionMatches(true, 0, "SonyEricsson", 0, 12)) {
            l_nPlatform = PLATFORM_SEMC;
            Info("SEMC platform found...");
        }else if( platform != null && platform.regionMatches(true, 0, "Ericsson", 0, 8)) {
            // EMP
            l_nPlatform = PLATFORM_EMP;
            Info("EMP platform found...");
        }else {
            l_nPlatform = PLATFORM_Unknown;
            Info("Unknown platform!");
        }

        // do our platform specific key mappings

        if( l_nPlatform == PSystem.PLATFORM_EMP ) {

            // Only EMP gets remapped; every other platform keeps the field defaults. The soft keys
            // use '7' and '9', which are 55 and 57, the same values as KC_7 and KC_9.
            KC_UP         = 23;
            KC_DOWN       = 27;
            KC_LEFT       = 29;
            KC_RIGHT      = 25;
            KC_ACTIVATE   = 4;
            KC_SOFT_LEFT  = '7';
            KC_SOFT_RIGHT = '9';
            KC_CLEAR      = 10;
            KC_BACK       = 2;
            KC_0 = 48;
            KC_1 = 49;
            KC_2 = 50;
            KC_3 = 51;
            KC_4 = 52;
            KC_5 = 53;
            KC_6 = 54;
            KC_7 = 55;
            KC_8 = 56;
            KC_9 = 57;
            KC_STAR       =  42;
            KC_POUND      =  35;
            KC_YES = 2;
            KC_NO = 3;
        }

        // Every path returns true, even when the platform is unknown.
        return( true );
    }

    public boolean Term()
    {
        Info("Terminating PSystem...");
        thisPDB.Term();
        return( true );
    }
    
    public static PEngine GetEngine()
    {
        return l_pEngine;
    }

    public void SetViewport( int width, int height )
    {
        m_screenWidth = width;
        m_screenHeight = height;
    }

    public int GetScreenWidth()  { return( m_screenWidth ); }
    public int GetScreenHeight() { return( m_screenHeight ); }

    //
    // Service functons for debug/tracking/etc
    //
    public static void Warning(String text)
    {
    }
    /**
     * Error and Info, like Warning, have empty bodies, so all diagnostic text is dropped.
     */
    public static void Error(String text)
    {
    }
    public static void Info(String text)
    {
    }
    
    public static void Sleep( long nMilliSeconds )
    {
        try{
            // Any exception, including an interrupt, is printed and swallowed, so the caller
            // cannot tell whether the sleep was cut short.
            Thread.sleep(nMilliSeconds);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
   
    /**
     * Returns the single shared instance, creating it on first use.
     */
    public static PSystem GetInstance()
    {
        // if it doesn't exist, create it
        if( l_system == null )
            l_system = new PSystem();
        return( l_system );
    }


    static Player musicPlayer = null;
    static Player tonePlayer = null;

    /**
     * Picks the MIME type from the URL suffix, so "resource:/a.mid" gives audio/midi. Any other
     * suffix throws, and PlayMusic turns that into a false return.
     */
    private static String guessContentType( String url) throws Exception {
	String contentType;
	if (url.endsWith("wav")) {
	    contentType = "audio/x-wav";
	} else if (url.endsWith("jts")) {
	    contentType = "audio/x-tone-seq";
	} else if (url.endsWith("mid")) {
	    contentType = "audio/midi";
	} else {
	    throw new Exception("Cannot guess content type from URL: " + url);
	}
	return contentType;
    }
    public void SetTempo(float tempo)
    {

    }
    /**
     * If a player already exists it is simply restarted and musicURL is ignored, so call StopMusic
     * before switching tracks.
     */
    public boolean PlayMusic(String musicURL)
    {
        if( GetEngine().m_bDebugging ) { 
            // not available
            return( true );
        }

        try {
            if (musicPlayer == null) {
                // For "resource:/music/theme.mid" the text after the first ':' is
                // "/music/theme.mid", which is loaded as a class resource. Other URLs go straight
                // to Manager as a locator.
                if (musicURL.startsWith("resource")) {
                    int idx = musicURL.indexOf(':');
                    String loc = musicURL.substring(idx + 1);

                    InputStream is = getClass().getResourceAsStream(loc);
                    String ctype = guessContentType(musicURL);
                    musicPlayer = Manager.createPlayer(is, ctype);
                } else {
                    musicPlayer = Manager.createPlayer(musicURL);
                }

                // A loop count of -1 makes the player repeat indefinitely.
                musicPlayer.setLoopCount(-1);
            }
            musicPlayer.start();
            return true;
        } catch (Exception ex) {
            // On failure the player is closed and nulled so the next PlayMusic call builds a fresh
            // one.
            if (musicPlayer != null) {
                musicPlayer.close();
                musicPlayer = null;
            }
            return false;
        }
    }
    public boolean PauseMusic()
    {
        if( GetEngine().m_bDebugging ) { 
            // not available
            return( true );
        }

        if (musicPlayer == null) return false;
        try {
            // stop keeps the player and its position, so UnpauseMusic can resume it.
            musicPlayer.stop();
        } catch (Exception ex) {
            //ignore
        }
        return true;
    }

    public boolean UnpauseMusic()
    {
        if( GetEngine().m_bDebugging ) { 
            // not available
            return( true );
        }

        if (musicPlayer == null) return false;
        try {
            musicPlayer.start();
        } catch (Exception ex) {
            //ignore
        }
        return true;
    }

    public boolean StopMusic()
    {
        if( GetEngine().m_bDebugging ) { 
            // not available
            return( true );
        }

        // Returns false when no player exists, unlike Pause and Unpause, which return true once a
        // player is there.
        if (musicPlayer == null) return false;
        try {
            musicPlayer.stop();
            musicPlayer.close();
            musicPlayer = null;
        } catch (Exception ex) {
            // If stop throws, the player is still closed and cleared, but the call reports false.
            musicPlayer.close();
            musicPlayer = null;
            return false;
        }
        return true;
    }
}
