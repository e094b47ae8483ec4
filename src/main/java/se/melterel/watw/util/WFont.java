/*
 * Wraps a MIDP Font and draws text or substrings with a one-pixel drop shadow: a black pass at the
 * given point, then a coloured pass (white in the overloads without a colour) one pixel right and
 * down. Each draw sets the font on the Graphics first and leaves the last colour set, while the
 * width and height queries go straight to the wrapped font.
 */
package se.melterel.watw.util;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class WFont {
	private Font font;

	public static final int BLACK = 0x000000;
	public static final int WHITE = 0xFFFFFF;

	private WFont(Image inImage, byte charWidth, byte charHeight, boolean bFixedFont, int firstIndex) {

	}
	public WFont(Font font) {
		this.font = font;
	}

	/**
	 * Draws black at (x, y), then the given colour one pixel right and down over it, giving a
	 * shadow. The colour stays set on inGraphics afterwards.
	 */
	public void DrawString(Graphics inGraphics, String inString, int x, int y, int color, int anchor){
		inGraphics.setFont(font);
		inGraphics.setColor(BLACK);

		// If the first pass throws IllegalArgumentException, for example for an invalid anchor,
		// the coloured pass is skipped, the stack trace is printed and the Graphics is left black.
		try {
			inGraphics.drawString(inString, x, y, anchor);
			inGraphics.setColor(color);
			inGraphics.drawString(inString, x+1, y+1, anchor);
		}
		catch ( IllegalArgumentException e ) { 
			e.printStackTrace();
		}
	}
	
	/**
	 * Same two passes as the overload above, with WHITE as the top colour.
	 */
	public void DrawString(Graphics inGraphics, String inString, int x, int y, int anchor){
		inGraphics.setFont(font);
		inGraphics.setColor(BLACK);

		try {
			inGraphics.drawString(inString, x, y, anchor);
			inGraphics.setColor(WHITE);
			inGraphics.drawString(inString, x+1, y+1, anchor);
		}
		catch ( IllegalArgumentException e ) { 
			e.printStackTrace();
		}
	}

	public void DrawSubstring(Graphics inGraphics, String inString, int nStart, int nLength, int x, int y, int color, int anchor){
		inGraphics.setFont(font);
		inGraphics.setColor(BLACK);

		try {
			inGraphics.drawSubstring(inString, nStart, nLength, x, y, anchor);
			inGraphics.setColor(color);
			inGraphics.drawSubstring(inString, nStart, nLength, x+1, y+1, anchor);
		}
		catch ( IllegalArgumentException e ) { 
			e.printStackTrace();
		}
	}
	
	public void DrawSubstring(Graphics inGraphics, String inString, int nStart, int nLength, int x, int y, int anchor){
		inGraphics.setFont(font);
		inGraphics.setColor(BLACK);

		try {
			inGraphics.drawSubstring(inString, nStart, nLength, x, y, anchor);
			inGraphics.setColor(WHITE);
			inGraphics.drawSubstring(inString, nStart, nLength, x+1, y+1, anchor);
		}
		catch ( IllegalArgumentException e ) { 
			e.printStackTrace();
		}
	}

	/**
	 * Width in pixels of nLength characters from nStart, as the wrapped font measures them,
	 * without the extra pixel the shadow adds.
	 */
	public int SubstringWidth(String inString, int nStart, int nLength) {
		return font.substringWidth(inString, nStart, nLength);
	}
	
	public int StringWidth(String inString) {
		return font.stringWidth(inString);
	}
	
	public int GetHeight() {
		return font.getHeight();
	}
	
	/**
	 * Every argument is ignored, and the result always wraps the device's default font.
	 */
	public static WFont GetFont(String name, byte charWidth, byte charHeight, boolean bFixedFont, int firstIndex) {
		return new WFont(Font.getDefaultFont());
	}

	public void SetSpacing(int spacing) {
		// No code needed
		
	}
}
