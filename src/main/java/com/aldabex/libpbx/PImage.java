/*
 * Wraps an LCDUI image with an optional ARGB pixel buffer so that effects and blending can run in
 * software and the result can become a drawable Image again. A buffered load copies the image's
 * pixels into m_buffer. The two-name load builds the buffer alone, taking each pixel's alpha from
 * the channel average of a second image. Buffer operations edit m_buffer in place;
 * CreateBufferedImage then builds an Image from it, and ReplaceImageFromBufferedImage makes that
 * Image the one GetImage returns. A secondary buffer can hold a snapshot of the image's pixels so
 * the primary buffer can be reset from it later.
 */
package com.aldabex.libpbx;

import javax.microedition.lcdui.Image;

/*
 * This class represents an image.
 */
public class PImage
{
	/**
	 * Blend mixes by source alpha. AlphaAdd is read only by BufferDrawAlphaRect and Add only by
	 * BufferDrawAlphaImageRect; any other value draws nothing.
	 */
	public static final int BLENDOP_Blend = 0;
	public static final int BLENDOP_AlphaAdd = 1;
	public static final int BLENDOP_Add = 2;
	
	protected Image m_image;
	/**
	 * Image built from m_buffer by CreateBufferedImage, or the loaded image itself after a
	 * buffered load.
	 */
	protected Image m_bufferedImage;
	
	protected int m_width;
	protected int m_height;
	
	protected boolean m_bBuffered = false;
	/**
	 * ARGB pixels in row-major order, width*height entries; null after an unbuffered load.
	 */
	protected int[] m_buffer;
	/**
	 * Optional snapshot of the image pixels, used to restore m_buffer through
	 * CopySecondaryBufferToPrimaryBuffer.
	 */
	protected int[] m_buffer2;
	
	/**
	 * Set to true only by the two-name LoadImage, whose buffer carries per-pixel alpha taken from
	 * the mask.
	 */
	protected boolean m_bAlphaImage = false;
	
	protected PImage()
	{
		m_image = null;
		m_width = 0;
		m_height = 0;
	}
	
	
	
	public int GetWidth()
	{
		return m_width;
	}
	public int GetHeight()
	{
		return m_height;
	}
	
	public Image GetImage()
	{
		return m_image;
	}
	
	public Image GetBufferedImage()
	{
		return m_bufferedImage;
	}
	
	public int[] GetBuffer()
	{
		return m_buffer;
	}

	public boolean IsAlphaImage()
	{
		return m_bAlphaImage;
	}
	
	public static PImage LoadImage(String name,boolean bBuffered)
	{
		Image img = null;
		try
		{
			img = Image.createImage(name);
		}
		catch(Exception e)
		{
			// A load failure leaves img null, and the check below then returns null.
			PSystem.Warning("Failed to load image ("+name+")");
		}
		
		if (img == null)
		{
			PSystem.Warning("Failed to load image ("+name+")");
			return null;
		}
		
		PImage ret = new PImage();
		
		ret.m_image = img;
		ret.m_width = img.getWidth();
		ret.m_height = img.getHeight();
		
		ret.m_bBuffered = bBuffered;
		if (ret.m_bBuffered)
		{
			// The buffer is a full ARGB copy of the image, and the loaded image also serves as the
			// first buffered image.
			ret.m_buffer = new int[ret.m_width*ret.m_height];
			img.getRGB(ret.m_buffer,0,ret.m_width,0,0,ret.m_width,ret.m_height);
			ret.m_bufferedImage = ret.m_image;
		}
		else
			ret.m_buffer = null;
		
		return ret;
	}
	
	
	public static PImage LoadImage(String name,String alpha)
	{
		PImage ret = null;
		Image img1 = null;
		Image img2 = null;
		try
		{
			img1 = Image.createImage(name);
			// If either resource fails to load, the matching Image stays null and the method
			// returns null.
			img2 = Image.createImage(alpha);
		}
		catch(Exception e)
		{
			PSystem.Warning("Failed to load image ("+name+" "+alpha+")");
		}
		
		if ((img1 == null) || (img2 == null))
		{
			return null;
		}
		
		// The mask must match the colour image pixel for pixel, since each alpha value is read
		// from the same index.
		if ((img1.getWidth() != img2.getWidth()) || (img1.getHeight() != img2.getHeight()))
		{
			PSystem.Warning("Invalid dimensions ("+name+" "+alpha+")");
			return null;
		}
		
		int[] tempBuffer1 = new int[img1.getWidth()*img1.getHeight()];
		int[] tempBuffer2 = new int[img1.getWidth()*img1.getHeight()];
		
		img1.getRGB(tempBuffer1,0,img1.getWidth(),0,0,img1.getWidth(),img1.getHeight());
		img2.getRGB(tempBuffer2,0,img1.getWidth(),0,0,img1.getWidth(),img1.getHeight());
		
		// merge alpha
		int size = img1.getWidth()*img1.getHeight();
		for (int q = 0; q < size; q++)
		{
			// Alpha is the mean of the mask pixel's red, green and blue; for a mask pixel of
			// 0x808080 that is 128, which becomes top byte 0x80 on the colour pixel.
			int alphaVal = ((tempBuffer2[q]&0xff)+((tempBuffer2[q]&0xff00)>>8)+((tempBuffer2[q]&0xff0000)>>16))/3;
			tempBuffer1[q] = (tempBuffer1[q]&0xffffff)+(alphaVal<<24);
		}
		
		ret = new PImage();
		ret.m_width = img1.getWidth();
		ret.m_height = img1.getHeight();
		// No Image exists yet, so CreateBufferedImage and ReplaceImageFromBufferedImage must run
		// before GetImage returns something drawable or methods that read m_image are used.
		ret.m_image = null;
		ret.m_bBuffered = true;
		ret.m_buffer = tempBuffer1;
		ret.m_bAlphaImage = true;
		
		// Drops the source images and mask pixels before the collection request so their memory
		// can be reclaimed.
		img1 = null;
		img2 = null;
		tempBuffer2 = null;
		
		System.gc();
		
		return ret;
	}
	
	
	
	public boolean ReplaceAlpha(int alpha)
	{
		// Each buffer effect changes m_buffer in place and returns false when there is no buffer;
		// the drawable image changes only after CreateBufferedImage and
		// ReplaceImageFromBufferedImage.
		if (m_buffer == null) return false;
		if (!m_bBuffered) return false;
		
		PImageEffect.SetAlpha(m_buffer,alpha);
		
		return true;
	}
	
	public boolean BlendColor(int color)
	{
		if (m_buffer == null) return false;
		if (!m_bBuffered) return false;
		
		PImageEffect.BlendColor(m_buffer,color);
		
		return true;
	}
	
	public boolean BlendColorSetAlpha(int color,int alpha)
	{
		if (m_buffer == null) return false;
		if (!m_bBuffered) return false;
		
		PImageEffect.BlendColorSetAlpha(m_buffer,color,alpha);
		
		return true;
	}
	
	
	public boolean CreateBufferedImage()
	{
		if (m_buffer == null) return false;
		if (!m_bBuffered) return false;
		
		// The new Image keeps the buffer's alpha; later buffer edits need another call before they
		// appear in an Image.
		m_bufferedImage = Image.createRGBImage(m_buffer,m_width,m_height,true);
		
		System.gc();
		
		return true;
	}
	
	public boolean ReplaceImageFromBufferedImage()
	{
		if (m_buffer == null) return false;
		if (!m_bBuffered) return false;
		
		// Only the reference is swapped, so m_image and m_bufferedImage are the same object
		// afterwards.
		m_image = m_bufferedImage;
		
		System.gc();
		
		return true;
	}
	
	
	public boolean SetBufferFromImage()
	{
		if (m_buffer == null) return false;
		if (!m_bBuffered) return false;
		
		// Overwrites the buffer with the current m_image pixels and discards buffer edits; m_image
		// must be non-null.
		m_image.getRGB(m_buffer,0,m_width,0,0,m_width,m_height);
		
		return true;
	}
	
	
	public boolean CreateSecondaryBuffer()
	{
		if (m_buffer == null) return false;
		if (!m_bBuffered) return false;
		
		// Snapshots the image pixels, not the buffer, so a later restore returns the buffer to the
		// image as it was at this point.
		m_buffer2 = new int[m_width*m_height];
		m_image.getRGB(m_buffer2,0,m_width,0,0,m_width,m_height);
		
		return true;
	}
	
	
	public void ReleaseImage()
	{
		m_image = null;
	}
	
	
	public boolean CopySecondaryBufferToPrimaryBuffer()
	{
		if (m_buffer2 == null) return false;
		if (m_buffer == null) return false;
		if (!m_bBuffered) return false;
		
		// Copies width*height pixels back, undoing the buffer edits made since the snapshot.
		System.arraycopy(m_buffer2,0,m_buffer,0,m_width*m_height);
		
		return true;
	}
	
	
	public boolean ClearSecondaryBuffer()
	{
		m_buffer2 = null;
		
		return true;
	}
	
	
	// Only works if m_bufferedImage exists
	public boolean SetBufferFromBufferedImage()
	{
		if (m_buffer == null) return false;
		if (!m_bBuffered) return false;
		
		m_bufferedImage.getRGB(m_buffer,0,m_width,0,0,m_width,m_height);
		
		return true;
	}
	
	
	/**
	 * Composites a rectangle of another image's buffer onto this buffer after clipping it to both
	 * images; the source needs a buffer but is not checked for the buffered flag.
	 */
	public void BufferDrawAlphaImageRect(PImage image,int dstX,int dstY,int srcX,int srcY,int srcW,int srcH,int blendOp)
	{
		if (image == null) return;
		if (image.m_buffer == null) return;
		if (m_buffer == null) return;
		if (!m_bBuffered) return;

		// Clips to the destination first: a negative dstX drops that many source columns. Example:
		// dstX -3, srcX 0 and srcW 10 become dstX 0, srcX 3 and srcW 7.
		if (dstX < 0)
		{
			srcW += dstX;
			srcX -= dstX;
			dstX = 0;
		}
		if (dstY < 0)
		{
			srcH += dstY;
			srcY -= dstY;
			dstY = 0;
		}
		if (dstX+srcW > m_width)
			srcW = m_width-dstX;
		if (dstY+srcH > m_height)
			srcH = m_height-dstY;
		
		// Then clips to the source image, moving the destination by the same amount so the pixels
		// stay aligned.
		if (srcX < 0)
		{
			srcW += srcX;
			dstX -= srcX;
			srcX = 0;
		}
		if (srcY < 0)
		{
			srcH += srcY;
			dstY -= srcY;
			srcY = 0;
		}
		if (srcX+srcW > image.m_width)
			srcW = image.m_width-srcX;
		if (srcY+srcH > image.m_height)
			srcH = image.m_height-srcY;
		
		if (dstX >= m_width) return;
		if (dstY >= m_height) return;
		if (srcX >= image.m_width) return;
		if (srcY >= image.m_height) return;
		
		// A width or height of zero or less means the rectangles do not overlap.
		if ((srcW <= 0) || (srcH <= 0)) return;
		
		int[] srcBuffer = image.GetBuffer();
		int[] dstBuffer = GetBuffer();
		// Both offsets are row-major indices; after each row, each one skips the rest of its own
		// image's width.
		int srcOffset = srcX+srcY*image.m_width;
		int dstOffset = dstX+dstY*m_width;
		
		// add
		if (blendOp == BLENDOP_Add)
		{
			for (int yy = 0; yy < srcH; yy++)
			{
				for (int xx = 0; xx < srcW; xx++)
				{
					int dstCol = dstBuffer[dstOffset];
					int srcCol = srcBuffer[srcOffset++];
					// Channels are added in place and each is clamped to 0xff; the source alpha is
					// ignored.
					int r1 = (dstCol&0xff0000)+(srcCol&0xff0000);
					int g1 = (dstCol&0xff00)+(srcCol&0xff00);
					int b1 = (dstCol&0xff)+(srcCol&0xff);
					if (r1 > 0xff0000) r1 = 0xff0000;
					if (g1 > 0xff00) g1 = 0xff00;
					if (b1 > 0xff) b1 = 0xff;
					// r+g+b is below 0x1000000, so subtracting 0x1000000 sets the top byte to
					// 0xFF, which makes the result opaque.
					dstBuffer[dstOffset++] = r1+g1+b1-0x1000000;
				}
				dstOffset += m_width-srcW;
				srcOffset += image.m_width-srcW;
			}
		}
		// blend
		else if (blendOp == BLENDOP_Blend)
		{
			for (int yy = 0; yy < srcH; yy++)
			{
				for (int xx = 0; xx < srcW; xx++)
				{
					int dstCol = dstBuffer[dstOffset];
					int srcCol = srcBuffer[srcOffset++];
					int alpha = ((srcCol >> 24)&0xff);
					int invAlpha = 255-alpha;
					// Fully transparent source pixels leave the destination pixel unchanged.
					if (alpha == 0)
					{
						dstOffset++;
						continue;
					}
					
					// Each channel is src*alpha + dst*(255-alpha), shifted right by 8. Example:
					// alpha 128, source red 200 and destination red 100 give (25600+12700)>>8 =
					// 149.
					int r = (	(((srcCol&0xff0000)>>16)*alpha)+(((dstCol&0xff0000)>>16)*invAlpha)	)>>8;
					r = (r << 16)&0xff0000;
					int g = (	(((srcCol&0xff00)>>8)*alpha)+(((dstCol&0xff00)>>8)*invAlpha)	)>>8;
					g = (g << 8)&0xff00;
					int b = (	(((srcCol&0xff)*alpha)+((dstCol&0xff)*invAlpha))	)>>8;
					b = b&0xff;
					// The result alpha is the larger of the source and destination alpha.
					int a = (Math.max(alpha,(dstCol >> 24)&0xff)) << 24;
					
					dstBuffer[dstOffset++] = r+g+b+a;
				}
				dstOffset += m_width-srcW;
				srcOffset += image.m_width-srcW;
			}
		}
		
	}
	
	
	/**
	 * Fills every buffer pixel with the raw ARGB value, alpha included.
	 */
	public void BufferClear(int color)
	{
		if (m_buffer == null) return;
		if (!m_bBuffered) return;
		
		int size = m_width*m_height;
		for (int q = 0; q < size; q++)
			m_buffer[q] = color;
		
	}
	

	public void BufferDrawAlphaRect(int x,int y,int w,int h,int color,int blendOp)
	{
		if (m_buffer == null) return;
		if (!m_bBuffered) return;
		
		// Trims the rectangle to the buffer; a rectangle lying entirely outside returns early.
		if (x < 0)
		{
			w += x;
			x = 0;
		}
		if (y < 0)
		{
			h += y;
			y = 0;
		}
		if ((w <= 0) || (h <= 0)) return;
		if (x >= m_width) return;
		if (y >= m_height) return;
		if (x+w > m_width)
			w = m_width-x;
		if (y+h > m_height)
			h = m_height-y;
		if ((w <= 0) || (h <= 0)) return;
		
		
		int offset = x+y*m_width;
		
		// blend
		if (blendOp == BLENDOP_Blend)
		{
			// color multiplication
			int a1 = color >> 24;
			// The colour is premultiplied by its alpha once, so the loop only has to scale the
			// destination. Example: 0x80FF0000 gives a1 128 and r1 127.
			a1 = a1 & 0xff;
			int inva1 = 255-a1;
			int r1 = (color&0xff0000)>>16;
			int g1 = (color&0xff00)>>8;
			int b1 = (color&0xff);
			r1 = (r1*a1)>>8;
			g1 = (g1*a1)>>8;
			b1 = (b1*a1)>>8;
			
			r1 = r1 << 16;
			g1 = g1 << 8;
			b1 = b1 << 0;
			
			for (int yy = 0; yy < h; yy++)
			{
				for (int xx = 0; xx < w; xx++)
				{
					int col = m_buffer[offset];
					// Each channel is dst*(255-a) shifted right by 8, plus the premultiplied
					// colour, masked to its byte; subtracting 0x1000000 makes the pixel opaque.
					// Example: destination red 100 with the colour above gives 49+127=176.
					m_buffer[offset++] = ((((col&0xff0000)*inva1)>>8)+r1&0xff0000)+((((col&0xff00)*inva1)>>8)+g1&0xff00)+((((col&0xff)*inva1)>>8)+b1&0xff)-0x1000000;
				}
				offset += m_width-w;
			}
		}
		// alpha add
		else if (blendOp == BLENDOP_AlphaAdd)
		{
			// color multiplication
			int a1 = color >> 24;
			a1 = a1 & 0xff;
			int inva1 = 255-a1;
			int r1 = (color&0xff0000)>>16;
			int g1 = (color&0xff00)>>8;
			int b1 = (color&0xff);
			r1 = (r1*a1)>>8;
			g1 = (g1*a1)>>8;
			b1 = (b1*a1)>>8;
			
			r1 = r1 << 16;
			g1 = g1 << 8;
			b1 = b1 << 0;
			
			for (int yy = 0; yy < h; yy++)
			{
				for (int xx = 0; xx < w; xx++)
				{
					int col = m_buffer[offset];
					
					// Adds the premultiplied colour and clamps each channel to 0xff, so a fully
					// transparent colour adds nothing.
					int r = (col&0xff0000)+r1;
					int g = (col&0xff00)+g1;
					int b = (col&0xff)+b1;
					if (r > 0xff0000) r = 0xff0000;
					if (g > 0xff00) g = 0xff00;
					if (b > 0xff) b = 0xff;
					m_buffer[offset++] = r+g+b-0x1000000;
				}
				offset += m_width-w;
			}
		}
		
	}
	
	
}
