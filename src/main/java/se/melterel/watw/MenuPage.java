/*
 * Provides the base class for the game's menu pages: per-page show/hide animation and key state,
 * plus static drawing helpers that every page shares. The first page constructed copies fonts from
 * the engine, creates the shared CommandBar and TopBar, and loads the flag, chequered-flag and
 * hourglass images into static fields, so a page must exist before any static helper runs. Each
 * frame, Render eases the page's show factor toward the target set by OnShow or OnHide. RenderBars
 * animates and draws the shared bars using the left/right press flags kept by the key callbacks.
 * Button, flag and heading helpers fit long text by cutting it with an ellipsis or by scrolling a
 * window across it; that window state is static and shared, and OnShow or an up/down key restarts
 * it.
 */
package se.melterel.watw;

import com.aldabex.libpbx.PDL;
import com.aldabex.libpbx.PFont;
import com.aldabex.libpbx.PImage;
import com.aldabex.libpbx.PSound;
import com.aldabex.libpbx.PSystem;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import se.melterel.watw.util.Localize;

public abstract class MenuPage {

	/**
	 * Negative values identify non-character keys; OnSystemKeyPressed and OnSystemKeyReleased
	 * compare incoming key codes against them.
	 */
	public static final int KEY_UP = -1;
	public static final int KEY_DOWN = -2;
	public static final int KEY_LEFT = -3;
	public static final int KEY_RIGHT = -4;
	public static final int KEY_ACTIVATE = -5;
	public static final int KEY_SOFT_LEFT = -6;
	public static final int KEY_SOFT_RIGHT = -7;
	public static final int KEY_CLEAR = -8;
	public static final int KEY_BACK = -11;

	/**
	 * Digit keys use the character codes of '0' through '9'.
	 */
	public static final int KEY_0 = 48;
	public static final int KEY_1 = 49;
	public static final int KEY_2 = 50;
	public static final int KEY_3 = 51;
	public static final int KEY_4 = 52;
	public static final int KEY_5 = 53;
	public static final int KEY_6 = 54;
	public static final int KEY_7 = 55;
	public static final int KEY_8 = 56;
	public static final int KEY_9 = 57;

	/**
	 * Button modes read by the drawing helpers. Selected gives a lighter background and white
	 * text. Black is honoured only by the flag and progress helpers, where it gives a darker fill.
	 * Any other value draws as unselected.
	 */
	public static final int BUTTONMODE_Unselected = 0;
	public static final int BUTTONMODE_Selected = 1;
	public static final int BUTTONMODE_Black = 2;

	/**
	 * Colours are 0xAARRGGBB; when passed to DrawAlphaRect the top byte is the blend alpha, so
	 * 0x5f gives roughly 37 percent opacity.
	 */
	public static final int COLOR_SELECTED = 0x5faaaaaa;
	public static final int DARK_GRAY = 0x5f000000;
	public static final int COLOR_NOT_SELECTED = 0x5f000000;
	public static final int LIGHT_GRAY = 0x7f999999;
	public static final int COLOR_BLACK = 0xaf000000;
	public static final int COLOR_WHITE = 0x00ffffff;
	public static final int COLOR_RED = 0x7fff0000;
	public static final int COLOR_LIGHT_RED = 0x7fcc0000;
	public static final int COLOR_GREEN = 0x9f00ff00;
	public static final int COLOR_MEDIUM_GREEN = 0x00aa00;

	public static int active_section = WATWEngine.MENUPAGE_CityMenu;
	/**
	 * Single-character strings built by the constructor and drawn with l_grayFont as scroll and
	 * heading arrows.
	 */
	protected static String LEFT_ARROW;
	protected static String RIGHT_ARROW;
	protected static String UP_ARROW;
	protected static String DOWN_ARROW;
	//For text animations
	protected static int subIndex = 0;
	/**
	 * subIndex and subIndexEnd bound the visible window of scrolling text in the button and flag
	 * helpers. The value 100 in subIndexEnd is a sentinel meaning the window has not started; the
	 * first draw replaces it with the index where the text stops fitting. The h_ fields do the
	 * same for drawHeadingMenu. All are static, so every page and helper shares one window.
	 */
	protected static int subIndexEnd = 100;
	protected static int h_subIndex = 0;
	protected static int h_subIndexEnd = 100;
	protected static int h_scrollCounter = 0;
	protected static int subDrawLength = 10;
	/**
	 * Set to the length of the last text passed to a button or flag helper.
	 */
	protected static int cityNameLength;
	protected static int scrollCounter = 0;
	/**
	 * Held state of the left key (soft-left or activate) and the right key (soft-right or back),
	 * passed to the command bar on each RenderBars call.
	 */
	protected boolean leftPressed = false;
	protected boolean rightPressed = false;
	protected static boolean animatingHeading = false;

	/**
	 * Shared by all pages; filled in by the first constructor call that finds each one still null.
	 */
	protected static CommandBar l_commandBar = null;
	protected static TopBar l_topBar = null;
	protected static PFont l_smallFont = null;
	protected static PFont l_grayFont = null;
	protected static PFont l_bigFont = null;
	protected static PFont l_smallWFont = null;
	protected static PFont l_mediumWFont = null;
	protected static PFont l_bigWFont = null;

	protected WATWEngine m_engine;
	/**
	 * Default title, taken from the localization table at construction.
	 */
	protected String m_pageName = WATWEngine.localize.getLabel(5);
	protected boolean m_bShowTopBar;
	protected boolean m_bShowCommandBar;
	public boolean m_bAllowKeyPressedInTransition = false;

	/**
	 * Accumulates frame time in Update.
	 */
	protected float m_timeSinceShown;

	// Animation
	protected float m_currentShowFactor = 0.0f; //0:Hidden, 1:Full visible
	/**
	 * Render moves m_currentShowFactor halfway toward this target on each call.
	 */
	protected float m_desiredShowFactor = 1.0f; //0:Hidden, 1:Full visible

	// Menu overlay
	protected boolean m_bOverlayMenu = false; //Certain menus should draw the page below themself
	protected MenuPage m_returnMenu = null; //Each menu can decide what page to return to on close

	static protected PSound l_menuMoveSound = null;

	static protected PImage l_roundImageGray = null;
	static protected PImage l_roundImageOrange = null;
	static protected PImage l_roundImageBlack = null;
	static protected PImage l_flagsImage = null;
	static protected PImage l_chequeredFlag = null;

	/**
	 * Hourglass sprite cut into 32x32 frames; it stays null if the image cannot be created.
	 */
	protected static Sprite pleaseWaitSprite = null;
	protected boolean reset = true;

	/**
	 * Only raises the reset flag; acting on it is left to the code that reads reset.
	 */
	protected void resetPage() {
		reset = true;
	}

	public String GetPageName() {
		return m_pageName;
	}

	public boolean IsCommandBarVisible() {
		return m_bShowCommandBar;
	}

	public boolean IsTopBarVisible() {
		return m_bShowTopBar;
	}

	public boolean animateHeading = false;

	/**
	 * Each shared resource is assigned only while its static field is still null, so the first
	 * page loads them and later pages reuse them. The engine's fonts must already be set when the
	 * first page is built, because they are copied by reference here. The arrow strings are
	 * rebuilt on every construction.
	 */
	public MenuPage(WATWEngine engine) {
		m_engine = engine;

		if(l_smallFont == null)
			l_smallFont = m_engine.m_smallFont;
		if(l_grayFont == null)
			l_grayFont = m_engine.m_grayFont;
		if(l_smallWFont == null)
			l_smallWFont = m_engine.m_smallWFont;
		if(l_bigWFont == null)
			l_bigWFont = m_engine.m_bigWFont;
		if (l_mediumWFont == null) {
			l_mediumWFont = m_engine.m_mediumWFont;
		}
		if (l_commandBar == null) {
			l_commandBar = new CommandBar();
		}
		if (l_topBar == null) {
			l_topBar = new TopBar();
		}
		if(l_flagsImage == null) {
			l_flagsImage = PImage.LoadImage("/flags.png", false);
		}
		if(l_chequeredFlag == null) {
			l_chequeredFlag = PImage.LoadImage("/checkeredflag.png", false);
		}
		if(pleaseWaitSprite == null) {
			Image sprImage = null;
			// A failed load is swallowed; the sprite stays null and the next constructor tries
			// again.
			try { sprImage = Image.createImage("/hourglass.png"); } catch (Exception ex) {}
			if (sprImage != null) {
				pleaseWaitSprite = new Sprite(sprImage, 32, 32);
			}
		}

		// One buffer is reused safely because new String copies the char array, so changing
		// tmpChar later does not alter strings already built.
		char[] tmpChar = new char[1];
		tmpChar[0] = 18;
		LEFT_ARROW = new String(tmpChar);
		tmpChar[0] = 19;
		RIGHT_ARROW = new String(tmpChar);
		tmpChar[0] = 16;
		UP_ARROW = new String(tmpChar);
		tmpChar[0] = 17;
		DOWN_ARROW = new String(tmpChar);
	}

	/**
	 * Called when page data has been updated
	 */
	public abstract void DataUpdated();

	/**
	 * Called on startup
	 * @return true if loading successfull
	 */
	public abstract boolean LoadResources();

	/**
	 * Called on return
	 */
	public void ReturnFromError(int nReturnCode) {

	}

	/**
	 * Called to initialise page
	 */
	public boolean Init() {
		return true;
	}

	/**
	 * Called to set which page to return to when this has finished
	 */
	public void SetReturnMenu(MenuPage menu) {
		m_returnMenu = menu;
	}

	/**
	 * Returns true if this page is fully hidden, that is currentShow == 0.0f
	 * @return true if page shouldn't be rendered
	 */
	public boolean IsFullyHidden() {
		// Exact comparison works because Render snaps the factor to its target once it is within
		// 0.01.
		if(m_currentShowFactor == 0.0f)
			return true;
		else return false;
	}

	/**
	 * Returns true if animation is completed and currentShow == 1.0f
	 */
	public boolean IsFullyShown() {
		if(m_currentShowFactor == 1.0f)
			return true;
		else
			return false;
	}

	/**
	 * Only space and tab count; line breaks are not treated as white space here.
	 */
	static boolean IsWhiteSpace ( char ch ) {
		if ( ch == ' ' || ch == '\t' )
			return true;
		return false;
	}

	/**
	 * Wraps str into lines no wider than maxPixelLength, measured with font, and returns them in
	 * order in a PDL. Words end at each space, carriage return, newline and the last character,
	 * and keep their trailing space. A word that brings the line to or past the width starts a new
	 * line. A newline or the last character also closes the line, while a carriage return only
	 * ends a word. Example, width 50 with 'ab ', 'cd ', 'ef' each 20 wide: widths 20, 40, then 60
	 * >= 50, giving lines 'ab cd ' and 'ef'. An empty string yields an empty list.
	 */
	public static PDL CreateMultilineText(String str, int maxPixelLength, PFont font) {
		PDL multiLineText = new PDL();
		int strlen = str.length();
		StringBuffer sb = new StringBuffer();
		char currentChar, lastChar = 0;
		int lineLen = 0, wordLen = 0, newWordLen = 0;

		StringBuffer line = new StringBuffer();
		//For certain languages, we need to use complex rules for line breaks
		Localize loc = WATWEngine.localize;
		// For the Chinese languages, a line may break between any two characters. The other
		// branch breaks only at spaces.
		if ( loc.getCurrentLanguage() == Localize.CHINESESIMPLIFIED || loc.getCurrentLanguage() == Localize.CHINESETRADHK || loc.getCurrentLanguage() == Localize.CHINESETRADTW ) {
			// In this branch a word is also cut as soon as its width plus the line width would
			// exceed maxPixelLength, so a line can break between any two characters.
			for (int i = 0; i < strlen; i++) {
				currentChar = str.charAt(i);
				if ( currentChar != '\n' &&  currentChar != '\r' )
					sb.append(currentChar);

				// newWordLen is measured after the current character is appended, so the test asks
				// whether this character still fits on the line.
				if ( ( newWordLen = font.StringWidth(sb.toString())) + lineLen > maxPixelLength || currentChar == ' ' || i == strlen - 1 || currentChar == '\n' || currentChar == '\r' ) {
					boolean	bNewLine = false;
					// On overflow the character is removed from the word and i steps back, so the
					// next iteration reads it again to start the following line. Example, width 25
					// with glyphs 10 wide: the third glyph makes 30, so the first two are emitted
					// as one line and the third is re-read.
					if ( (newWordLen + lineLen) > maxPixelLength ) {
						i--;
						sb.setLength( sb.length() - 1 );
						bNewLine = true;
					}
					String word = sb.toString();
					sb.delete( 0, sb.length() );
					wordLen = font.StringWidth(word);

					// This branch is also taken when the word exactly fills the remaining width,
					// because the test is >=.
					if ( lineLen + wordLen >= maxPixelLength ) {
						multiLineText.AddLast( line.toString() );
						line.delete( 0, line.length()  );
						line.append( word );

						lineLen = wordLen;
						if ( i == strlen - 1 || currentChar == '\n' ) {
							multiLineText.AddLast( line.toString() );
							line.delete( 0, line.length()  );

							lineLen = 0;
						}
					}
					else {
						line.append(word);
						lineLen += wordLen;
						if ( i == strlen - 1 ||  currentChar == '\n' ) {
							multiLineText.AddLast( line.toString() );
							line.delete( 0, line.length()  );
							lineLen = 0;
						}
						// After an overflow the line is closed here, because the re-read character
						// must begin a new line.
						if ( bNewLine ) {
							multiLineText.AddLast( line.toString() );
							line.delete( 0, line.length()  );
							lineLen = 0;
						}
					}
				}

				lastChar = currentChar;
			}
		}
		else {

			for (int i = 0; i < strlen; i++) {
				currentChar = str.charAt(i);

				if ( currentChar != '\n' &&  currentChar != '\r' )
					sb.append(currentChar);

				// Only separators and the final character end a word, so a word wider than
				// maxPixelLength stays whole on a line of its own.
				if ( currentChar == ' ' || i == strlen - 1 || currentChar == '\n' || currentChar == '\r' ) {
					String word = sb.toString();
					sb.delete( 0, sb.length() );
					wordLen = font.StringWidth(word);
					// The current line is emitted first and the word starts the next one; the
					// width test includes the word's trailing space.
					if ( lineLen + wordLen >= maxPixelLength ) {
						multiLineText.AddLast( line.toString() );
						line.delete( 0, line.length()  );
						line.append( word );
						lineLen = wordLen;
						if ( i == strlen - 1 || currentChar == '\n' ) {
							multiLineText.AddLast( line.toString() );
							line.delete( 0, line.length()  );

							lineLen = 0;
						}
					}
					else {
						line.append(word);
						lineLen += wordLen;
						if ( i == strlen - 1 ||  currentChar == '\n' ) {
							multiLineText.AddLast( line.toString() );
							line.delete( 0, line.length()  );
							lineLen = 0;
						}
					}
				}

				lastChar = currentChar;
			}
		}
		return multiLineText;
	}

	/**
	 * Draws at most pagesize lines starting at index value, one font height apart downward from y.
	 * This overload sets the graphics colour before each line.
	 */
	public static void RenderMultilineText(Graphics graphics, PDL multiLineText, int x, int y, int w, int h, PFont font, int value, int pagesize) {
		if(multiLineText == null)
			return;

		String str = (String)multiLineText.GetByIndex(value);
		int offsetY = 0;

		// str is checked before the count, so a list shorter than value + pagesize ends when
		// GetByIndex returns null. The next line is fetched in the update clause.
		for (int v = value; str != null && v != value + pagesize; v++, str = (String)multiLineText.GetByIndex(v)) {
			graphics.setColor( 0x00ff00 );

			font.DrawString(graphics, str, x, y + offsetY ,
					Graphics.TOP | Graphics.LEFT);

			offsetY += font.GetHeight();
		}
	}

	/**
	 * Same paging as the overload above, but each line is drawn in the given colour through the
	 * font's override colour, which is still set on return.
	 */
	public static void RenderMultilineText(Graphics graphics, PDL multiLineText, int x, int y, int w, int h, PFont font, int value, int pagesize, int color) {
		if(multiLineText == null)
			return;

		String str = (String)multiLineText.GetByIndex(value);
		int offsetY = 0;

		for (int v = value; str != null && v != value + pagesize; v++, str = (String)multiLineText.GetByIndex(v)) {
			font.SetOverrideColor(color);
			font.DrawString(graphics, str, x, y + offsetY ,
					Graphics.TOP | Graphics.LEFT);

			offsetY += font.GetHeight();
		}
	}

	/**
	 * Draws a filled box with a line border inset 2 pixels, paged text inset 10 pixels, and
	 * optional up/down arrows at the right edge. Lines shown are (h - 10) divided by the small
	 * font's height; h 70 with a 12-pixel font shows 5. Sizes below 2 are raised to 2 so the
	 * border coordinates stay ordered.
	 */
	static void DrawHelpRect( Graphics graphics, int x, int y, int w, int h, int startLine, PDL text, boolean drawUpper, boolean drawLower ) {
		if(w < 2)
			w = 2;
		if(h < 2)
			h = 2;

		graphics.setColor( 0xff000000 );
		graphics.fillRect( x, y, w, h );
		graphics.setColor( 0xffff0000 );
		graphics.drawLine( x + 2, y + 2, x + w - 2, y + 2 );
		graphics.drawLine( x + 2, y + h - 2, x + w - 2, y + h - 2 );
		graphics.drawLine( x + 2, y + 2, x + 2, y + h - 2 );
		graphics.drawLine( x + w - 2, y + 2, x + w - 2, y + h - 2 );

		int textWidth = w - 10;
		int textHeight = h - 10;
		int nbrLines  = textHeight / l_smallWFont.GetHeight();

		RenderMultilineText(graphics, text, x+10, y+10, textWidth, textHeight, l_smallWFont, startLine, nbrLines );

		// first the arrows for the progress
		if( drawUpper ){
			l_grayFont.DrawString( graphics, UP_ARROW, x+w-15, y+10, Graphics.TOP | Graphics.LEFT );

		}
		if( drawLower ) {
			l_grayFont.DrawString( graphics, DOWN_ARROW, x+w-15, y+h-10, Graphics.BOTTOM | Graphics.LEFT );
		}
	}
	/**
	 * Shared step timer for every scrolling text. Each animated draw adds 30, and the window
	 * advances once whenever the total exceeds 100, keeping the remainder. From 250 the first
	 * three calls each advance (280, 210, 140); after that about three steps happen per ten calls.
	 * Because it is static, several scrolling texts drawn in one frame all advance it.
	 */
	private static long timePassed = 250;

	/**
	 * Draws a button background and its label, keeping the label 8 pixels from each side. A label
	 * that fits is centred on the anchor's x. A longer one is cut with '...' when unselected, or
	 * scrolled through the shared window when selected. Width and height below 8 are raised to 8,
	 * and the font's override colour is reset to white on return.
	 */
	static void DrawButton(Graphics graphics, int x, int y, int w, int h, String text, int textAnchor, int buttonMode ) {
		if(w < 8)
			w = 8;
		if(h < 8)
			h = 8;

		if(buttonMode == BUTTONMODE_Selected) {
			l_smallWFont.SetOverrideColor(COLOR_WHITE);
			DrawAlphaRect( graphics, x, y, w, h, LIGHT_GRAY );
		}
		else {
			l_smallWFont.SetOverrideColor(LIGHT_GRAY);
			DrawAlphaRect( graphics, x, y, w, h, DARK_GRAY );
		}

		final int oldClipX = graphics.getClipX();
		final int oldClipY = graphics.getClipY();
		final int oldClipWidth = graphics.getClipWidth();
		final int oldClipHeight = graphics.getClipHeight();

		int textX = x;
		int textY = y;
		int spacing=16;
		int textWidth = l_smallWFont.StringWidth(text);

		textY = calcTextY(y, h, textAnchor);
		textX = x + (spacing/2);

		int maxWidth = w - spacing;
		cityNameLength = text.length();

		if ( buttonMode != BUTTONMODE_Selected ) {
			l_smallWFont.SetOverrideColor( LIGHT_GRAY );
		}
		else {
			l_smallWFont.SetOverrideColor( COLOR_WHITE );
		}

		if( textWidth > maxWidth ) {
			// end starts at the last index and shrinks until SubstringWidth of the text from 0 to
			// end fits within maxWidth.
			int end = text.length() - 1;

			boolean done = false;
			while( !done ) {
				if ( l_smallWFont.SubstringWidth( text, 0, end ) > maxWidth )
					end--;
				else
					done = true;
			}
			if ( buttonMode != BUTTONMODE_Selected ) {
				// The ellipsis replaces the last three characters that would fit, so this needs
				// end to be at least 3.
				StringBuffer strBuff = new StringBuffer(text.substring(0, end-3));
				strBuff.append("...");
				l_smallWFont.DrawString(graphics, strBuff.toString(), textX, textY+4, Graphics.BASELINE | Graphics.LEFT);
			}
			else {
				// Here we animate the text since its too long
				if ( subIndexEnd == 100 )
					subIndexEnd = end;

				// On each step the start advances once the end has reached the cut-off, and the
				// end advances until it reaches the text length. Example, length 20 and cut-off
				// 12: the end is set to 12, then steps move the window 0..12, 1..13, up to 8..20.
				// After that only the start moves; when it reaches 19 the window resets to 0..1,
				// and the end grows back to 12 before the start moves again.
				timePassed  += 30;
				if ( timePassed  > 100 ) {
					timePassed -= 100;
					if ( subIndex < text.length() -1 && subIndexEnd >= end )
						subIndex++;

					if ( subIndexEnd < text.length() ) subIndexEnd++;
					else if ( subIndex >= text.length() - 1 ){

						subIndexEnd = 1;
						subIndex = 0;
					}
				}

				l_smallWFont.DrawString(graphics, text.substring(subIndex, subIndexEnd),
										textX, textY+4, Graphics.BASELINE | Graphics.LEFT);

			}
		}
		else {
			// Text that fits is centred on the anchor point from calcTextX.
			textX = calcTextX(x, w, textAnchor);
			l_smallWFont.DrawString(graphics, text, textX, textY+4, Graphics.BASELINE | Graphics.HCENTER );
		}

		// Leaves the shared font's override colour at white so later drawing does not inherit the
		// button colour.
		l_smallWFont.SetOverrideColor( COLOR_WHITE );
		graphics.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
	}


	/**
	 * Draws a button without scrolling text
	 */
	static void _DrawButton(Graphics graphics, int x, int y, int w, int h, String text, int textAnchor, int buttonMode ) {
		// Same background and colours as DrawButton, but the full label is always drawn centred,
		// even when it is wider than the button.
		if(w < 8)
			w = 8;
		if(h < 8)
			h = 8;

		if(buttonMode == BUTTONMODE_Selected) {
			l_smallWFont.SetOverrideColor(COLOR_WHITE);
			DrawAlphaRect( graphics, x, y, w, h, LIGHT_GRAY );
		}
		else {
			l_smallWFont.SetOverrideColor(LIGHT_GRAY);
			DrawAlphaRect( graphics, x, y, w, h, DARK_GRAY );
		}

		final int oldClipX = graphics.getClipX();
		final int oldClipY = graphics.getClipY();
		final int oldClipWidth = graphics.getClipWidth();
		final int oldClipHeight = graphics.getClipHeight();

		int textX = x;
		int textY = y;
		textX = calcTextX(x, w, textAnchor);
		textY = calcTextY(y, h, textAnchor);

		l_smallWFont.DrawString(graphics, text, textX, textY+4, Graphics.BASELINE | Graphics.HCENTER );

		l_smallWFont.SetOverrideColor( COLOR_WHITE );
		graphics.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
	}

	/**
	 * Draws each text centred on x with its baseline starting at y, moving down by the font height
	 * plus 3 pixels per entry. colors needs at least as many entries as texts, since each index is
	 * read.
	 */
	public static void drawInfo(Graphics graphics, final String[] texts, int x, int y, final int[] colors) {

		int y_offset = 0;

		for (int i = 0; i < texts.length; i++) {

			graphics.setColor(colors[ i ]);
			l_smallWFont.DrawString(graphics, texts[ i ], x, y + y_offset,
							  Graphics.BASELINE | Graphics.HCENTER);
			y_offset += l_smallWFont.GetHeight() + 3;
		}
	}

	/**
	 * Draws a non-selectable bar: the city name at the top left in the medium font, a flag from
	 * the flag sheet at the right, the ETA below the name and a progress strip at the bottom. An
	 * over-long name always scrolls, using the shared window, with 30 pixels reserved for margins
	 * and the flag. At 100 percent the chequered flag image precedes the ETA, which moves 12
	 * pixels right to make room.
	 */
	static synchronized void drawFlagBar(Graphics graphics, int x, int y, int w, int h, 
										 String cityName, String eta, 
										 int country, int percentFinished, int textAnchor)
	{
		
		if(w < 8)
			w = 8;
		if(h < 8)
			h = 8;

		DrawAlphaRect( graphics,  x, y, w, h, DARK_GRAY );
		int textX = x + 6;
		int textY = y + 17;

		//Name of cities length calculating
		 int nameWidth = l_mediumWFont.StringWidth(cityName);
		 int maxWidth = w - 15 - 15;

		cityNameLength = cityName.length();
		//If it's too long, scroll it
		if( nameWidth > maxWidth ) {
			//Calculate where to cut off
			int end = cityName.length() - 1;

			boolean done = false;
			while( !done ) {
				if ( l_mediumWFont.SubstringWidth( cityName, 0, end ) > maxWidth )
					end--;
				else
					done = true;
			}

			if ( subIndexEnd == 100 )
				subIndexEnd = end;

			timePassed  += 30;
			if ( timePassed  > 100 ) {
				timePassed -= 100;
				if ( subIndex < cityName.length() -1 && subIndexEnd >= end )
					subIndex++;

				if ( subIndexEnd < cityName.length() ) subIndexEnd++;
				else if ( subIndex >= cityName.length() - 1 ){

					subIndexEnd = 1;
					subIndex = 0;
				}
			}
			// A window that runs past this name's length, such as one left from a longer text,
			// makes substring throw; the catch skips the name for that frame.
			try {
				if (country == 0) {
					l_mediumWFont.DrawString(graphics, cityName.substring(subIndex, subIndexEnd),
											 textX, textY,
											 Graphics.BOTTOM | Graphics.LEFT);
				} else {
					l_mediumWFont.DrawString(graphics, cityName.substring(subIndex, subIndexEnd), 
											 textX, textY,
											 Graphics.BOTTOM | Graphics.LEFT);
				}
			} catch(StringIndexOutOfBoundsException e) { }
		}
		else {
			l_mediumWFont.DrawString(graphics, cityName, textX, textY,
									 Graphics.BOTTOM | Graphics.LEFT);
		}

		//Draw flagicon
		int selcol = country % 20;
		// Flag sheet cells are 15x12 pixels in rows of 20, so country 23 is column 3, row 1, read
		// from (45, 12).
		int selrow = country / 20;
		textX = calcTextX(x, w, textAnchor);
		textY = calcTextY(y, h, textAnchor);

		//Draw status bar
		drawStatus(graphics, x, y, w, h, percentFinished);

		//ETA - Estimated Time of Arrival
		//If percentage is 100, we now display a sprite
		if (percentFinished > 99) {
			try {
				graphics.drawImage(l_chequeredFlag.GetImage(), textX + 3, textY + 10,
												  Graphics.BOTTOM | Graphics.LEFT);
				l_smallWFont.DrawString(graphics, eta, textX + 15, textY + 13,
								  Graphics.BOTTOM | Graphics.LEFT);
			} catch(Exception e) { e.printStackTrace(); }
		} else {
			l_smallWFont.DrawString(graphics, eta, textX + 3, textY + 13,
							  Graphics.BOTTOM | Graphics.LEFT);
		}
		try {
			// drawRegion throws IllegalArgumentException when the region lies outside the image,
			// so a code beyond the sheet draws no flag.
			graphics.drawRegion(l_flagsImage.GetImage(), 15 * selcol, 12 * selrow, 15, 12, 0,
											  x + w - 4, textY, Graphics.BOTTOM | Graphics.RIGHT);
		} catch (IllegalArgumentException e) {}


	}

	/**
	 * Draws a selectable row with a flag at the left, the city name, the ETA right-aligned and a
	 * progress strip along the bottom. The name's room excludes the ETA width and 15 pixels, plus
	 * 15 more when country is not 0; in that case the name also shifts 20 pixels right of the
	 * anchor x. Long names follow DrawButton's ellipsis-or-scroll rule. Text sits 3 pixels below
	 * y, while the flag is centred on the anchor point from calcTextY.
	 */
	static synchronized void drawFlagProgressButton(Graphics graphics, int x, int y, int w, int h,
													String cityName, String eta, int country,
													int percentFinished, int textAnchor, int buttonMode)
	{

		if(w < 8) {
			w = 8;
		}
		if(h < 8) {
			h = 8;
		}

		if ( buttonMode == BUTTONMODE_Selected ) {
			DrawAlphaRect( graphics, x, y, w, h, COLOR_SELECTED );
		}
		else if ( buttonMode == BUTTONMODE_Black) {
			DrawAlphaRect( graphics, x, y, w, h, COLOR_BLACK );
		}
		else {
			DrawAlphaRect( graphics, x, y, w, h, DARK_GRAY );
		}

		final int oldClipX = graphics.getClipX();
		final int oldClipY = graphics.getClipY();
		final int oldClipWidth = graphics.getClipWidth();
		final int oldClipHeight = graphics.getClipHeight();

		int textX = x;
		int textY = y;
		textX = calcTextX(x, w, textAnchor);

		//Name of cities length calculating
		final int nameWidth = l_smallWFont.StringWidth(cityName);
		final int etaWidth = l_smallWFont.StringWidth(eta);
		int maxWidth;

		// Take away flag icon width
		if( country == 0 )
			maxWidth = w - etaWidth - 15;
		else
			maxWidth = w - etaWidth - 15 - 15;

		cityNameLength = cityName.length();

		if ( buttonMode != BUTTONMODE_Selected ) {
			l_smallWFont.SetOverrideColor( LIGHT_GRAY );
		}
		else {
			l_smallWFont.SetOverrideColor( COLOR_WHITE );
		}

		//If it's too long, scroll it
		if ( nameWidth > maxWidth ) {
			int end = cityName.length() - 1;

			boolean done = false;
			while( !done ) {
				if ( l_smallWFont.SubstringWidth( cityName, 0, end ) > maxWidth )
					end--;
				else
					done = true;
			}

			// If end is below 3, substring throws and the catch leaves the name undrawn.
			if ( buttonMode != BUTTONMODE_Selected ) {
				StringBuffer strBuff = new StringBuffer(cityName.substring(0, end-3));
				strBuff.append("...");
				try {
					if (country == 0) {
						l_smallWFont.DrawString(graphics, strBuff.toString(), textX, textY+3, Graphics.TOP | Graphics.LEFT);
					} else {
						l_smallWFont.DrawString(graphics, strBuff.toString(), textX+20, textY+3, Graphics.TOP | Graphics.LEFT);
					}
				} catch ( StringIndexOutOfBoundsException se1) {

				}
			}
			else {
				if ( subIndexEnd == 100 )
					subIndexEnd = end;

				timePassed  += 30;
				if ( timePassed  > 100 ) {
					timePassed -= 100;
					if ( subIndex < cityName.length() -1 && subIndexEnd >= end ){
						subIndex++;
					}

					if ( subIndexEnd < cityName.length() )
						subIndexEnd++;
					else if ( subIndex >= cityName.length() - 1 ){
						subIndexEnd = 1;
						subIndex = 0;
					}
				}

				try {
					if(country == 0) {
						l_smallWFont.DrawString(graphics, cityName.substring(subIndex, subIndexEnd),
										textX, textY+3, Graphics.TOP | Graphics.LEFT);
					}
					else {
						l_smallWFont.DrawString(graphics, cityName.substring(subIndex, subIndexEnd), 
										textX+20, textY+3, Graphics.TOP | Graphics.LEFT);
					}
				} catch ( StringIndexOutOfBoundsException se1) {

				}
			}
		}
		else {
			try {
				if(country == 0) {
					l_smallWFont.DrawString(graphics, cityName, textX, textY+3, Graphics.TOP | Graphics.LEFT);
				}
				else {
					l_smallWFont.DrawString(graphics, cityName, textX+20, textY+3, Graphics.TOP | Graphics.LEFT);
				}
			} catch ( StringIndexOutOfBoundsException se) {

			}
		}

		try {
			// With a left anchor (textX = x + 3), textX + w - 4 puts the ETA's right edge at x + w
			// - 1.
			l_smallWFont.DrawString(graphics, eta, textX + w - 4, textY+3,
								Graphics.TOP | Graphics.RIGHT );
		} catch ( StringIndexOutOfBoundsException se) {

		}


		textY = calcTextY(y, h, textAnchor);

		//Draw status bar
		drawStatus(graphics, x, y, w, h, percentFinished);

		//Draw flag
		final int selcol = country % 20;
		final int selrow = country / 20;
		try {
			graphics.drawRegion(l_flagsImage.GetImage(), 15 * selcol, 12 * selrow, 15, 12, 0, textX + 8, textY -1, Graphics.HCENTER | Graphics.VCENTER);
		} catch ( IllegalArgumentException e) {

		}

		//Restore
		graphics.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);

	}

	/**
	 * Draws a selectable row with a flag and a name but no progress strip or ETA. eta stays empty
	 * so the width rule matches drawFlagProgressButton, with 30 pixels reserved. Unlike the other
	 * helpers, w and h are not raised to a minimum. The name starts 20 pixels right of the anchor
	 * x with its baseline 3 pixels below the anchor y, and the flag is centred 8 pixels right of
	 * the anchor point.
	 */
	static synchronized void drawFlagButton(Graphics graphics, int x, int y, int w, int h,
											String cityName, int flagCode, int textAnchor, int buttonMode)
	{
		int textX = calcTextX(x, w, textAnchor);
		int textY = calcTextY(y, h, textAnchor);
		
		if ( buttonMode == BUTTONMODE_Selected ) {
			DrawAlphaRect( graphics, x, y, w, h, COLOR_SELECTED );
		}
		else if ( buttonMode == BUTTONMODE_Black) {
			DrawAlphaRect( graphics, x, y, w, h, COLOR_BLACK );
		} else {
			DrawAlphaRect( graphics, x, y, w, h, DARK_GRAY );

		}
		String eta = "";
		//Name of cities length calculating
		final int nameWidth = l_smallWFont.StringWidth(cityName);
		final int etaWidth = l_smallWFont.StringWidth(eta);
		int maxWidth = w - etaWidth - 15 - 15;
		cityNameLength = cityName.length();

		if ( buttonMode != BUTTONMODE_Selected ) {
			l_smallWFont.SetOverrideColor( LIGHT_GRAY );
		}
		else {
			l_smallWFont.SetOverrideColor( COLOR_WHITE );
		}

		//If it's too long, scroll it
		if( nameWidth > maxWidth ) {
			int end = cityName.length() - 1;

			boolean done = false;
			while( !done ) {
				if ( l_smallWFont.SubstringWidth( cityName, 0, end ) > maxWidth )
					end--;
				else
					done = true;
			}

			if ( buttonMode != BUTTONMODE_Selected ) {
				StringBuffer strBuff = new StringBuffer(cityName.substring(0, end-3));
				strBuff.append("...");
				if(flagCode == 0) {
					l_smallWFont.DrawString(graphics, strBuff.toString(),
									textX+20, textY+3, Graphics.BASELINE | Graphics.LEFT);

				} else {
					l_smallWFont.DrawString(graphics, strBuff.toString(),
									textX+20, textY+3, Graphics.BASELINE | Graphics.LEFT);
				}
			}
			else {
				if ( subIndexEnd == 100 )
					subIndexEnd = end;

				timePassed  += 30;
				if ( timePassed  > 100 ) {
					timePassed -= 100;
					if ( subIndex < cityName.length() -1 && subIndexEnd >= end ){
						subIndex++;
					}

					if ( subIndexEnd < cityName.length() )
						subIndexEnd++;
					else if ( subIndex >= cityName.length() - 1 ){
						subIndexEnd = 1;
						subIndex = 0;
					}
				}

				if(flagCode == 0) {
					l_smallWFont.DrawString(graphics, cityName.substring(subIndex, subIndexEnd),
									textX+20, textY+3, Graphics.BASELINE | Graphics.LEFT);
				} else {
					l_smallWFont.DrawString(graphics, cityName.substring(subIndex, subIndexEnd),
									textX+20, textY+3, Graphics.BASELINE | Graphics.LEFT);
				}
			}
		}
		else {
			if(flagCode == 0) {
				l_smallWFont.DrawString(graphics, cityName, textX+20, textY+3, Graphics.BASELINE | Graphics.LEFT);
			} else {
				l_smallWFont.DrawString(graphics, cityName, textX+20, textY+3, Graphics.BASELINE | Graphics.LEFT);
			}
		}

		//Draw flag
		final int selcol = flagCode % 20;
		final int selrow = flagCode / 20;
		try {
			graphics.drawRegion(l_flagsImage.GetImage(), 15 * selcol, 12 * selrow, 15, 12, 0, textX + 8, textY, Graphics.HCENTER | Graphics.VCENTER);
		} catch (IllegalArgumentException e) {}

	}

	/**
	 * Draws a 3-pixel black track 5 pixels above the bottom edge, with a 1-pixel fill inside it.
	 * The fill is full width and green above 99 percent, otherwise red and proportional. Example:
	 * w 108 at 50 percent gives (100 * 50) / 100 = 50 pixels. Integer division truncates, so 1
	 * percent of a 42-pixel track is 0.
	 */
	private static void drawStatus(Graphics graphics, int x, int y, int w, int h, int percentFinished) {
		//Draw status bar
		DrawAlphaRect( graphics, x + 3, y + h - 5, w - 6, 3, COLOR_BLACK);

		if (percentFinished > 99) {
			//100 % got the bar completely green
			DrawAlphaRect(graphics, x + 4,  y + h - 4,  w - 8, 1, COLOR_GREEN);
		} else {
			int width = ((w - 8) * percentFinished) /100;
			DrawAlphaRect(graphics, x + 4,  y + h - 4,  width, 1, COLOR_LIGHT_RED);
		}
	}

	// Horizontal text position for the given anchor
	private static int calcTextX(int x, int w, int textAnchor)
	{
		// HCENTER takes precedence over RIGHT, and an anchor with neither gives a 3-pixel left
		// inset. Example, x 10 and w 100: centre 60, right 107, left 13.
		int textX;
		if ( ( textAnchor & Graphics.HCENTER ) != 0 )
			textX = x + (w >> 1);
		else if((textAnchor & Graphics.RIGHT) != 0)
			textX = x + w - 3;
		else
			textX = x + 3;
		return textX;
	}

	// Vertical text position for the given anchor
	private static int calcTextY(int y, int h, int textAnchor)
	{
		// VCENTER takes precedence over BOTTOM, otherwise there is a 3-pixel top inset. Example, y
		// 20 and h 40: centre 40, bottom 57, top 23.
		int textY;
		if ( ( textAnchor & Graphics.VCENTER ) != 0 )
			textY = y + (h >> 1);
		else if((textAnchor & Graphics.BOTTOM) != 0)
			textY = y + h - 3;
		else
			textY = y + 3;
		return textY;
	}

	/**
	 * Draws a row with the landmark name left-aligned 3 pixels past the anchor x and the ETA
	 * right-aligned at anchor x + w - 4, both on the anchor y baseline, above a progress strip.
	 * Names are neither cut nor scrolled here.
	 */
	static synchronized void drawProgressButton(Graphics graphics, int x, int y, int w, int h, String landmarkName, String eta, int percentFinished, int textAnchor, int buttonMode)
	{
		if(w < 8)
			w = 8;
		if(h < 8)
			h = 8;

		if ( buttonMode == BUTTONMODE_Selected )
			DrawAlphaRect( graphics, x, y, w, h, COLOR_SELECTED );
		else if (buttonMode == BUTTONMODE_Black )
			DrawAlphaRect( graphics, x, y, w, h, COLOR_BLACK );
		else
			DrawAlphaRect( graphics, x, y, w, h, DARK_GRAY );

		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipWidth = graphics.getClipWidth();
		int clipHeight = graphics.getClipHeight();

		int textX = x;
		int textY = y;
		textX = calcTextX(x, w, textAnchor);
		textY = calcTextY(y, h, textAnchor);

		l_smallWFont.DrawString(graphics, landmarkName, textX + 3, textY, Graphics.BASELINE | Graphics.LEFT);
		l_smallWFont.DrawString(graphics, eta,  textX + w - 4, textY, Graphics.BASELINE | Graphics.RIGHT);

		drawStatus(graphics, x, y, w, h, percentFinished);
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	/**
	 * Draws a heading as three boxes 10, 142 and 10 pixels wide with 2-pixel gaps, spanning 166
	 * pixels from x regardless of w; the optional arrows are centred 5 pixels inside x and x + w.
	 * Text that fits the middle box less 8 pixels is centred at textX. Longer text scrolls in the
	 * h_ window until h_scrollCounter reaches twice its length, then stays cut with an ellipsis
	 * until OnShow resets the counter.
	 */
	static synchronized void drawHeadingMenu(Graphics graphics, int x, int y, int w, int h, int textX, String text, boolean arrows )
	{
		DrawAlphaRect( graphics,x,  y, 10, h, DARK_GRAY );
		DrawAlphaRect( graphics,x+12,  y, 142, h, DARK_GRAY );
		DrawAlphaRect( graphics,x+12+142+2,  y, 10, h, DARK_GRAY );
		if ( arrows ) {
				l_grayFont.DrawString(graphics, LEFT_ARROW,
								x+5, y + (h>>1),
									  Graphics.VCENTER | Graphics.HCENTER );
					l_grayFont.DrawString(graphics, RIGHT_ARROW,
								x+w-5, y + (h>>1),
									  Graphics.VCENTER | Graphics.HCENTER );
		}

		int spacing=16;
		int textWidth = l_bigWFont.StringWidth(text);
		w = 142;
		int maxWidth = w - (spacing/2);
		if ( textWidth > maxWidth ) {
			//Calculate where to cut off
			int end = text.length() - 1;

			boolean done = false;
			while( !done ) {
				if ( l_bigWFont.SubstringWidth( text, 0, end ) > maxWidth )
					end--;
				else
					done = true;
			}

			// h_scrollCounter counts only steps where the window's end advances. Example, 20
			// characters with cut-off 12: the first pass advances the end 8 times and each later
			// pass 19 times, so the count passes 40 during the third pass.
			if ( h_scrollCounter >= (2*text.length()) ) {
				//It's the second time it displays the text - just show ...

				StringBuffer strBuff = new StringBuffer(text.substring(0, end-3));
				strBuff.append("...");
				l_bigWFont.DrawString(graphics, strBuff.toString(), x+spacing, y+(h>>1)+6, Graphics.BASELINE | Graphics.LEFT);
			}
			else { // Here we animate the text since its too long
				if ( h_subIndexEnd == 100 )
					h_subIndexEnd = end;

				timePassed  += 30;
				if ( timePassed  > 100 ) {
					timePassed -= 100;
					if ( h_subIndex < text.length() -1 && h_subIndexEnd >= end )
						h_subIndex++;

					if ( h_subIndexEnd < text.length() ) {
						h_scrollCounter ++;
						h_subIndexEnd++;
					}
					else if ( h_subIndex >= text.length() - 1 ){
						h_subIndexEnd = 1;
						h_subIndex = 0;
					}
				}
				l_bigWFont.DrawString(graphics, text.substring(h_subIndex, h_subIndexEnd), x+spacing, y+(h>>1)+6, Graphics.BASELINE | Graphics.LEFT);
			}
		}
		else {
			l_bigWFont.DrawString(graphics, text, textX, y+(h>>1)+6, Graphics.BASELINE | Graphics.HCENTER);
		}
	}

	/**
	 * Draws paged text on a translucent box with a 5-pixel inset; lines shown are (h - 10) divided
	 * by the small font's height.
	 */
	static synchronized void drawTextBox(Graphics graphics, int x, int y, int w, int h, int startLine, PDL text )
	{
		DrawAlphaRect( graphics, x, y, w, h, DARK_GRAY );

		int textWidth = w - 10;
		int textHeight = h - 10;
		int nbrLines = textHeight / l_smallWFont.GetHeight();

		RenderMultilineText(graphics, text, x+5, y+5,
									  textWidth, textHeight,
									  l_smallWFont, startLine, nbrLines);
	}

	/**
	 * Same as above, but with caller-chosen box and text colours; the text colour is applied
	 * through the font's override colour.
	 */
	static synchronized void drawTextBox(Graphics graphics, int x, int y, int w, int h, int startLine,
			PDL text, int boxColor, int textColor)
	{
		DrawAlphaRect( graphics, x, y, w, h, boxColor);

		int textWidth = w - 10;
		int textHeight = h - 10;
		int nbrLines = textHeight / l_smallWFont.GetHeight();

		RenderMultilineText(graphics, text, x+5, y+5,
									  textWidth, textHeight,
									  l_smallWFont, startLine, nbrLines,textColor);
	}

	//This is for items who take one line and you can browse up and down and activate.
	static synchronized void drawScrollBar(Graphics graphics, int x, int y, int w, int h, int visible, int total, int index) {
		// The bar moves in a track of h - 24 pixels starting 12 pixels below y. With more items
		// than visible, its length is visible/total of the track, and each index step moves it
		// (track - bar) / (total - visible). Indexes at or past total - visible pin it to the
		// bottom. Example, h 124, visible 5, total 20: track 100, bar 25, step 5, so index 3
		// starts at y + 27.
		float barSize = h - 24;
		int height = (int)barSize;
		int startY = y+12;

		float increment = 0;
		if( total > 1 ) {
			if( total > visible )
				barSize = ((float)visible / (float)total) * height;

			increment = (height - barSize) / ((total - visible));

			if( index > 0 ) {
				if( index < total - visible )
					startY += (int)(increment * index);
				else
					startY = y + 12 + height - (int)barSize;
			}
		}
		// Caps of 8 pixels at top and bottom, and a body starting at y + 10, are drawn beneath the
		// red bar.
		DrawAlphaRect( graphics, x, y, w, 8, DARK_GRAY );
		DrawAlphaRect( graphics, x, y+h-8, w, 8, DARK_GRAY );
		DrawAlphaRect( graphics, x, y+10, w, h-20, DARK_GRAY );

		DrawAlphaRect( graphics, x + 2,  startY,  w - 4, (int)barSize, COLOR_RED );
		l_grayFont.DrawString(graphics, UP_ARROW, x + 1, y - 3, Graphics.TOP | Graphics.LEFT);
		l_grayFont.DrawString(graphics, DOWN_ARROW, x + 1, y + h + 2, Graphics.BOTTOM | Graphics.LEFT);
	}

	/**
	 * Shared 32x32 colour tile for DrawAlphaRect; its static synchronized method holds the class
	 * lock while filling and drawing it.
	 */
	static int[] tempRGB = new int[32*32];
	/**
	 * Fills a rectangle with an ARGB colour, blended by drawRGB with alpha processing, after
	 * cutting it to the current clip. Only the top-left min(w,32) by min(h,32) part of the tile is
	 * refilled. That covers every region drawn, because full 32x32 tiles occur only when both
	 * sides reach 32. Example, 70x40: two full tiles, a 6x32 right strip, two 32x8 bottom strips
	 * and a 6x8 corner.
	 */
	static synchronized void DrawAlphaRect(Graphics graphics, int x, int y, int w, int h, int color) {
		// The emulator's drawRGB does not clip and throws outside the screen, so the rectangle is
		// cut to the clip here.
		int right = Math.min(x + w, graphics.getClipX() + graphics.getClipWidth());
		int bottom = Math.min(y + h, graphics.getClipY() + graphics.getClipHeight());
		x = Math.max(x, graphics.getClipX());
		y = Math.max(y, graphics.getClipY());
		w = right - x;
		h = bottom - y;
		// A rectangle entirely outside the clip, or of zero size, draws nothing.
		if(w <= 0 || h <= 0)
			return;
		int sw = Math.min(w,32), sh = Math.min(h,32);
		int offset = 0;
		for(int yy = 0; yy < sh; yy++) {
			for(int xx = 0; xx < sw; xx++) {
				tempRGB[offset++] = color;
			}
			// Skips the rest of each 32-wide row, matching the scanlength of 32 passed to drawRGB.
			offset += 32-sw;
		}
		int chunksX = w >> 5;
		int chunksY = h >> 5;

		for(int yy = 0; yy < chunksY; yy++)
			for(int xx = 0; xx < chunksX; xx++) {
				graphics.drawRGB(tempRGB, 0, 32, x + (xx<<5), y + (yy << 5), 32, 32, true);
			}

		if( (chunksX << 5) < w) {
			int extra = w - (chunksX << 5);
			for(int yy = 0; yy < chunksY; yy++)
				graphics.drawRGB(tempRGB, 0, 32, x + (chunksX << 5), y + (yy << 5), extra, 32, true);
		}

		if( (chunksY << 5) < h) {
			int extra = h - (chunksY << 5);
			for(int xx = 0; xx < chunksX; xx++)
				graphics.drawRGB(tempRGB, 0, 32, x + (xx << 5), y + (chunksY << 5), 32, extra, true);
		}

		if( (chunksX << 5) < w && (chunksY << 5) < h) {
			int extraX = w - (chunksX << 5);
			int extraY = h - (chunksY << 5);
			graphics.drawRGB(tempRGB, 0, 32, x + (chunksX << 5), y + (chunksY << 5), extraX, extraY, true);
		}

	}

	public synchronized void Render(Graphics graphics) {
		// Moves the show factor halfway to its target on each call and snaps it once closer than
		// 0.01. Going from 0 to 1 therefore takes 7 calls, since the gap after 7 halvings is
		// 1/128; IsFullyShown and IsFullyHidden rely on that snap.
		m_currentShowFactor += (m_desiredShowFactor - m_currentShowFactor) * 0.5f;
		if(Math.abs(m_currentShowFactor - m_desiredShowFactor) < 0.01f) {
			m_currentShowFactor = m_desiredShowFactor;
		}
	}

	/**
	 *
	 * @param graphics - Graphics object to use
	 */
	public synchronized void RenderBars(Graphics graphics) {
		// Both bars are animated before drawing on every call, and the press flags from the key
		// callbacks go to the command bar.
		l_commandBar.Animate();
		l_topBar.Animate();

		l_commandBar.Render(graphics, l_smallWFont, l_mediumWFont, l_bigWFont, leftPressed, rightPressed);
		// A NullPointerException while drawing the top bar is swallowed, so that frame lacks the
		// top bar.
		try {
			l_topBar.Render(graphics, l_smallWFont, l_smallWFont);
		} catch(NullPointerException ne) {}
	}

	public void OnShow() {
		// Restarts both text scroll windows and the heading counter, clears the press flags and
		// targets full visibility; the factor itself moves in Render.
		subIndex = 0;
		subIndexEnd = 100;
		leftPressed = false;
		rightPressed = false;
		h_scrollCounter = 0;
		h_subIndex = 0;
		h_subIndexEnd = 100;

		m_desiredShowFactor = 1.0f;
	}

	public void OnHide() {
		// Only sets the target; the page fades over later Render calls until IsFullyHidden is
		// true.
		m_desiredShowFactor = 0.0f;
	}

	public void Update() {
		// Adds PSystem.l_tDeltaFrameTime once per call, so the total tracks elapsed time only if
		// Update runs once per frame.
		m_timeSinceShown += PSystem.l_tDeltaFrameTime;
	}

	public synchronized void OnSystemKeyPressed(int key) {
		// Up and down restart the shared scroll window so the next text drawn scrolls from its
		// beginning. Soft-left and activate share the left flag, and soft-right and back share the
		// right flag; OnSystemKeyReleased clears them.
		if (key == KEY_UP || key == KEY_DOWN) {
			subIndex = 0;
			subIndexEnd = 100;
		}

		if(key == KEY_SOFT_LEFT || key == KEY_ACTIVATE) {
			leftPressed = true;
		}

		if(key == KEY_SOFT_RIGHT || key == KEY_BACK) {
			rightPressed = true;
		}
	}

	public synchronized void OnSystemKeyRepeated(int key) {
	}

	public void OnSystemKeyReleased(int key) {
		if(key == KEY_SOFT_LEFT || key == KEY_ACTIVATE) {
			leftPressed = false;
		}

		if(key == KEY_SOFT_RIGHT || key == KEY_BACK) {
			rightPressed = false;
		}
	}
}
