/*
 * Draws and measures text either from an image sheet of glyphs laid out in a grid of equal cells
 * or, when built from a device Font, by passing each call to that Font; a non-null m_font selects
 * the Font path in every method. For a sheet, the constructor scans the image once to record each
 * glyph's leftmost and rightmost inked column, and CharWidth derives widths from those two tables.
 * DrawString and DrawSubstring pass sheet text to DrawChars. DrawChars resolves the anchor, saves
 * the Graphics clip into fields, draws each glyph through DrawCharInternal under a narrowed clip,
 * then restores the saved clip.
 */
package com.aldabex.libpbx;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * The purpose of this class is to allow the use of an image font on the mobile device
 *
 */
public class PFont
{
	
	private byte			m_charWidth;			// width of a single character
	private byte			m_charHeight;			// height of a single character
	private int				m_charsPerLine;			// number of characters on a single line
	private boolean			m_bFixedFont;			// does the font ignore TrueType calculations?
	private int				m_firstIndex = 32;		// first index number for TrueType font
	
	/**
	 * Added in pixels to every glyph advance; the constructor sets 0 for fixed fonts and 2
	 * otherwise.
	 */
	private int				m_spacing;              // extra spaces after each character
	private Image 			m_image;
	/**
	 * When set, the public methods use this Font and the sheet fields are not read.
	 */
	private Font m_font = null;
	
	public static final int BLACK = 0x000000;
	public static final int WHITE = 0xffffff;
	
	/**
	 * Colour of the top layer of device-font text in DrawString; the two offset layers under it
	 * are drawn in BLACK.
	 */
	private int	 m_overrideColor = WHITE;
	
	/**
	 * Copy of the Graphics clip taken by DrawChar and DrawChars; DrawCharInternal intersects each
	 * glyph rectangle with it, so it must be captured before any glyph is drawn.
	 */
	private int				m_clipX = 0, m_clipY = 0, m_clipW = 176, m_clipH = 220;

	
	// TrueType support variables
	private byte[]			m_ttX = new byte[256];
	/**
	 * Per character code, m_ttX holds the leftmost and m_ttW the rightmost inked column inside the
	 * glyph's cell, relative to the cell's left edge; both are indexed by the code itself, not by
	 * code minus firstIndex.
	 */
	private byte[]			m_ttW = new byte[256];
	/**
	 * Extra advance per code on top of m_spacing, stored as a difference from the spacing in force
	 * when SetUniqueSpacing ran.
	 */
	private int[]			m_uniqueSpacing = new int[256];
	
	/**
	 * Loads a font image
	 * 
	 * @param inName
	 *            name of the image resource
	 * @param bFixedFont
	 *            does this font ignore TrueType calculations?
	 * @param charWidth
	 *            width of a single character (in pixels)
	 * @param charHeight
	 *            height of a single character (in pixels)
	 * @param firstIndex
	 *            character index of first character in image (Ex. <b>32</b> for ASCII)
	 */
	public static PFont GetFont(String inName,byte charWidth,byte charHeight,boolean bFixedFont,int firstIndex)
	{
		// Any failure to load the resource, errors included, is rethrown as
		// IllegalArgumentException naming the resource.
		Image image;
		try
		{
			image = Image.createImage(inName);
		}
		catch(Throwable t)
		{
			t.printStackTrace();
			throw new IllegalArgumentException("Could not locate font: "+inName+" : "+t);
		}
		
		return new PFont(image,charWidth,charHeight,bFixedFont,firstIndex);
	}
	/**
	 * Wraps a device Font so the same drawing and measuring calls work without an image sheet.
	 */
	public static PFont GetFont(Font font)
	{
		return new PFont(font);
	}
	
	private PFont(Font font)
	{
		m_font = font;
	}
	
	private PFont(Image inImage,byte charWidth,byte charHeight,boolean bFixedFont,int firstIndex)
	{
		m_image = inImage;
		m_charWidth = charWidth;
		m_charHeight = charHeight;
		// Cells per sheet row; pixels past the last whole cell on the right belong to no cell.
		// Example: a 130-pixel sheet with 8-pixel cells gives 16.
		m_charsPerLine = m_image.getWidth()/charWidth;
		m_bFixedFont = bFixedFont;
		m_firstIndex = firstIndex;
		
		// Fixed fonts use the whole cell and need no gap; proportional glyphs are trimmed to their
		// ink, so they get two pixels between them.
		if (m_bFixedFont)
			m_spacing = 0;
		else
			m_spacing = 2;
		
		try
		{
			if (m_bFixedFont)
			{
				// A fixed font uses the whole cell, left edge 0 and right edge charWidth-1, so
				// CharWidth returns charWidth, for example 8 for 8-pixel cells.
				for (int q = 0; q < 256; q++)
				{
					m_ttX[q] = 0;
					m_ttW[q] = (byte)(m_charWidth-1);
					m_uniqueSpacing[q] = 0;
				}
			}
			else
			{
				CalculateTrueType();
			}
		}
		catch(Throwable t)
		{
			// Scan failures are reported as an invalid font instead of passing through in their
			// own type.
			t.printStackTrace();
			throw new IllegalArgumentException("Specified font is invalid: "+t);
		}
		
	}
	
	public void SetOverrideColor(int col)
	{
		m_overrideColor = col;
	}
	
	public void SetSpacing(int spaces)
	{
		m_spacing = spaces;
	}
	
	// stored relative to the current spacing
	public void SetUniqueSpacing(char ch,int uniqueSpacing)
	{
		// Example: with m_spacing 2, a unique spacing of 5 is stored as 3, so CharsWidth adds
		// 2+3=5; calling SetSpacing afterwards changes that total.
		m_uniqueSpacing[ch] = uniqueSpacing-m_spacing;
	}
	
	
	/**
	 * Finds each glyph's inked column range by comparing every pixel with the sheet's top-left
	 * pixel, which is taken as the background colour.
	 */
	private boolean CalculateTrueType()
	{
		if (m_font != null)
			return true;
		
		for (int q = 0; q < 256; q++)
		{
			// Start each code with an empty range (left edge past the cell, right edge 0) so the
			// first inked pixel sets both bounds.
			m_ttX[q] = m_charWidth;
			m_ttW[q] = 0;
		}

		int imageWidth = m_image.getWidth();
		int imageHeight = m_image.getHeight();
		int[] row = new int[imageWidth];
		m_image.getRGB(row, 0, 1, 0, 0, 1, 1);
		int background = row[0];

		for (int y=0; y < imageHeight; y++)
		{
			m_image.getRGB(row, 0, imageWidth, 0, y, imageWidth, 1);
			for (int x=0; x < imageWidth; x++)
			{
				if (row[x] != background)
				{
					// Maps the pixel to the character code of its cell. Example: 8x10 cells, 16
					// per row, first index 32; pixel (20,15) is in row 1, column 2, so the code is
					// 16+2+32=50.
					int idx = (y/m_charHeight)*m_charsPerLine + (x/m_charWidth) + m_firstIndex;
					// Cells past 255 have no slot and are skipped; the next pixel row returns to earlier cells.
					if (idx > 255) continue;
					
					// Column within the cell; for the pixel at x=20 in 8-pixel cells this is
					// 20-16=4.
					byte pos = (byte)(x-(x/m_charWidth)*m_charWidth);
					if (m_ttX[idx] > pos) m_ttX[idx] = pos;
					if (m_ttW[idx] < pos) m_ttW[idx] = pos;
				}
			}
		}
		
		return true;
	}
	
	
	// Does not support line breaks
	public int CharsWidth(char[] ch,int offset,int length)
	{
		if (m_font != null)
			return m_font.charsWidth(ch, offset, length);
		
		int len = 0;
		// Each character adds its ink width, the shared spacing and, for codes up to 255, its
		// unique spacing, the same advance DrawChars uses for non-space characters.
		for (int q = 0; q < length; q++)
			len += CharWidth(ch[q+offset]) + m_spacing + (ch[q+offset] > 255 ? 0 : m_uniqueSpacing[ch[q+offset]]);
		
		return len;
	}
	
	
	public int CharWidth(char ch)
	{
		if (m_font != null)
			return m_font.charWidth(ch);
		
		
		// The space has no ink to measure, so fixed fonts use the width of 'A' and proportional
		// ones half the width of 'W', rounded down.
		if (ch == ' ')
		{
			if (m_bFixedFont)
				return CharWidth('A');
			else
				return CharWidth('W') >> 1;
		}
		
		// Codes past 255 have no cell in the sheet, so they are drawn as nothing.
		if (ch > 255)
			return 0;
		
		// The ink range is inclusive. Example: ink from column 1 to column 5 gives 5-1+1=5 pixels.
		return (m_ttW[ch]-m_ttX[ch])+1;
	}
	
	
	public int GetHeight()
	{
		if (m_font != null)
			return m_font.getHeight();
		
		return m_charHeight;
	}
	
	
	public int StringWidth(String str)
	{
		if (m_font != null)
			return m_font.stringWidth(str);
		
		return CharsWidth(str.toCharArray(),0,str.length());
	}
	
	
	public int SubstringWidth(String str,int offset,int len)
	{
		if (m_font != null)
			return m_font.substringWidth(str, offset, len);
		
		return CharsWidth(str.toCharArray(),offset,len);
	}
	
	public int GetSize()
	{
		if (m_font != null)
			return m_font.getSize();
		
		// Size and style have no meaning for a sheet, so -1 is returned here; IsPlain reports true
		// and the other style tests report false.
		return -1;
	}
	
	public int GetStyle()
	{
		if (m_font != null)
			return m_font.getStyle();
		
		return -1;
	}
	
	public boolean IsBold()
	{
		if (m_font != null)
			return m_font.isBold();
		
		return false;
	}
	
	public boolean IsItalic()
	{
		if (m_font != null)
			return m_font.isItalic();
		
		return false;
	}
	
	public boolean IsPlain()
	{
		if (m_font != null)
			return m_font.isPlain();

		return true;
	}
	
	
	public boolean IsUnderlined()
	{
		if (m_font != null)
			return m_font.isUnderlined();
		
		return false;
	}
	
	
	public void DrawChar(Graphics g,char character,int x,int y,int anchor)
	{
		if (m_font != null)
		{
			// MIDP text anchors do not accept VCENTER, so it becomes TOP after moving y up by half
			// the font height; HCENTER likewise becomes LEFT after shifting x by half the width.
			if ((anchor&Graphics.VCENTER)!=0)
			{
				anchor &= ~Graphics.VCENTER;
				anchor |= Graphics.TOP;
				y -= m_font.getHeight()/2;
			}
			if ((anchor&Graphics.HCENTER)!=0)
			{
				anchor &= ~Graphics.HCENTER;
				anchor |= Graphics.LEFT;
				x -= m_font.charWidth(character)/2;
			}
			DrawString(g,String.valueOf(character),x,y,anchor);
			return;
		}
		// Saves the caller's clip because DrawCharInternal overwrites it; the clip is restored
		// after the glyph is drawn.
		m_clipX = g.getClipX();
		m_clipY = g.getClipY();
		m_clipW = g.getClipWidth();
		m_clipH = g.getClipHeight();
		
		// The anchor places the glyph, as in DrawChars; the sheet itself is drawn from the top-left.
		if ((anchor&Graphics.RIGHT)!=0)
			x -= CharWidth(character);
		else if ((anchor&Graphics.HCENTER)!=0)
			x -= CharWidth(character)/2;
		if ((anchor&Graphics.BOTTOM)!=0)
			y -= m_charHeight;
		else if ((anchor&Graphics.VCENTER)!=0)
			y -= m_charHeight/2;
		DrawCharInternal(g,character,x,y,Graphics.LEFT | Graphics.TOP);
		
		g.setClip(m_clipX,m_clipY,m_clipW,m_clipH);
		
	}
	
	public void DrawChars(Graphics g,char[] data,int offset,int length,int x,int y,int anchor)
	{
		if (m_font != null)
		{
			if ((anchor&Graphics.VCENTER)!=0)
			{
				anchor &= ~Graphics.VCENTER;
				anchor |= Graphics.TOP;
				y -= m_font.getHeight()/2;
			}
			if ((anchor&Graphics.HCENTER)!=0)
			{
				anchor &= ~Graphics.HCENTER;
				anchor |= Graphics.LEFT;
				x -= m_font.charsWidth(data, offset, length)/2;
			}
			DrawString(g,new String(data,offset,length),x,y,anchor);
			return;
		}
		
		// Horizontal anchoring uses the measured width of the whole run, so right-anchored text
		// ends at x and centred text is split around x.
		if ((anchor&Graphics.RIGHT)!=0)
			x -= CharsWidth(data,offset,length);
		else if ((anchor&Graphics.HCENTER)!=0)
			x -= CharsWidth(data,offset,length)/2;
		
		if ((anchor&Graphics.BOTTOM)!=0)
			y -= m_charHeight;
		else if ((anchor&Graphics.VCENTER)!=0)
			y -= m_charHeight/2;
		

		// Captured after anchoring and before the loop, because DrawCharInternal reads these
		// fields for every glyph.
		m_clipX = g.getClipX();
		m_clipY = g.getClipY();
		m_clipW = g.getClipWidth();
		m_clipH = g.getClipHeight();
		
		for (int q = 0; q < length; q++)
		{
			char c = data[offset+q];
			// Spaces only advance x and draw nothing; their advance is CharWidth(' ') plus the
			// spacing.
			if (c == ' ')
			{
				if (this.m_bFixedFont)
					x += CharWidth('A') + m_spacing;
				else
					x += (CharWidth('W') >> 1) + m_spacing;
			}
			else
			{
				// Unique spacing is applied before the glyph, so it moves the glyph right rather
				// than widening the gap after it.
				x += c > 255 ? 0 : m_uniqueSpacing[c];
				
				DrawCharInternal(g,c,x,y,Graphics.LEFT | Graphics.TOP);
				x += CharWidth(c) + m_spacing;
			}
			
		}
		
		// Restores the clip that DrawCharInternal narrowed for the last glyph.
		g.setClip(m_clipX,m_clipY,m_clipW,m_clipH);
		
	}
	
	
	/**
	 * Draws one glyph by clipping to its rectangle and drawing the whole sheet shifted so that the
	 * glyph's cell, trimmed to its ink, lands at (x,y); both callers pass LEFT|TOP as the anchor.
	 */
	private void DrawCharInternal(Graphics g,char character,int x,int y,int anchor)
	{
		if (m_font != null)
			return;
		
		// Position of the glyph's cell in the sheet grid. Example: with 16 cells per row and first
		// index 32, code 50 gives index 18, which is row 1, column 2.
		int charIdx = character-m_firstIndex;
		
		int yPos = charIdx/m_charsPerLine;
		int xPos = charIdx%m_charsPerLine;
		
		// Intersects the glyph rectangle with the saved clip; a width or height of zero or less
		// means nothing is visible, and drawing is skipped.
		int cx = Math.max(x,m_clipX);
		int cy = Math.max(y,m_clipY);
		int cw = CharWidth(character);
		int ch = m_charHeight;
		
		cw = Math.min(x+cw,m_clipX+m_clipW) - cx;
		ch = Math.min(y+ch,m_clipY+m_clipH) - cy;
		cw = Math.min(m_clipX + m_clipW - x,cw);
		if (cw <= 0) return;
		ch = Math.min(m_clipY + m_clipH - y,ch);
		if (ch <= 0) return;

		g.setClip(cx, cy, cw, ch);
		
		// Shifting left by the cell origin and by the glyph's first inked column puts that column
		// at x. Example: column 2 of 8-pixel cells with ink starting at column 1 draws the sheet
		// at x-17.
		g.drawImage(m_image,x-m_charWidth*xPos-m_ttX[charIdx+m_firstIndex],y-m_charHeight*yPos,anchor);
	}
	
	
	public void DrawString(Graphics g,String str,int x,int y,int anchor)
	{
		if (m_font != null)
		{
			if ((anchor&Graphics.VCENTER)!=0)
			{
				anchor &= ~Graphics.VCENTER;
				anchor |= Graphics.TOP;
				y -= m_font.getHeight()/2;
			}
			if ((anchor&Graphics.HCENTER)!=0)
			{
				anchor &= ~Graphics.HCENTER;
				anchor |= Graphics.LEFT;
				x -= m_font.stringWidth(str)/2;
			}
			
			// Device-font text gets a black copy one pixel right and one pixel down, then the
			// override colour on top, which gives it a dark edge.
			g.setFont(m_font);
			g.setColor(BLACK);
			
			try
			{
				g.drawString(str,x+1,y,anchor);
				g.drawString(str,x,y+1,anchor);
				g.setColor(m_overrideColor);
				g.drawString(str,x,y,anchor);
			}
			catch(IllegalArgumentException e)
			{
				// Invalid anchors or arguments are printed, and the text is skipped rather than
				// the exception reaching the caller.
				e.printStackTrace();
			}
			
			return;
		}
		else
			DrawChars(g,str.toCharArray(),0,str.length(),x,y,anchor);
	}
	
	
	
	public void DrawSubstring(Graphics g,String str,int offset,int len,int x,int y,int anchor)
	{
		if (m_font != null)
		{
			if ((anchor&Graphics.VCENTER)!=0)
			{
				anchor &= ~Graphics.VCENTER;
				anchor |= Graphics.TOP;
				y -= m_font.getHeight()/2;
			}
			if ((anchor&Graphics.HCENTER)!=0)
			{
				anchor &= ~Graphics.HCENTER;
				anchor |= Graphics.LEFT;
				x -= m_font.substringWidth(str,offset,len)/2;
			}
			
			g.setFont(m_font);
			g.setColor(BLACK);
			
			try
			{
			// Here the black layer is drawn at (x,y) and a WHITE layer one pixel down and right is
			// drawn over it; m_overrideColor is not read.
			g.drawSubstring(str,offset,len,x,y,anchor);
			g.setColor(WHITE);
			g.drawSubstring(str,offset,len,x+1,y+1,anchor);
			}
			catch(IllegalArgumentException e)
			{
				e.printStackTrace();
			}
			catch(StringIndexOutOfBoundsException e)
			{
				e.printStackTrace();
			}
			return;
		}
		// Sheet fonts draw the substring through DrawChars, using the offset and length into the
		// full character array.
		DrawChars(g,str.toCharArray(),offset,len,x,y,anchor);
	}
	
}
