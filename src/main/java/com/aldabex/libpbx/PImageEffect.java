/*
 * Per-pixel effects on packed ARGB int arrays, changed in place: SetAlpha rewrites the alpha byte,
 * optionally keyed by colour, and the BlendColor methods scale each RGB channel by a tint.
 */
package com.aldabex.libpbx;

class PImageEffect
{
	public static void SetAlpha(int[] raw,int alphaValue,int maskColor,int dontmaskColor)
	{
		int len = raw.length;
		alphaValue = alphaValue<<24;
		// Equal colours take the uniform path, and the two-argument overload relies on this, since
		// 0xFFFFFFFF never equals a colour masked to 24 bits.
		if (maskColor==dontmaskColor)
		{
			for (int i=0;i<len;i++)
				raw[i] = (0x00FFFFFF & raw[i]) + alphaValue;
		}
		else
		{
			for (int i=0;i<len;i++)
			{
				int color = (0x00FFFFFF & raw[i]);
				int a;
				if (maskColor==color)
					a = 0;
				else if (dontmaskColor==color)
					a = 0xFF000000;
				else
					a = alphaValue;
				raw[i] = color + a;
			}
		}
	}
	
	public static void SetAlpha(int[] raw,int alphaValue)
	{
		SetAlpha(raw,alphaValue,0xFFFFFFFF,0xFFFFFFFF);
	}
	
	public static void BlendColor(int[] raw,int color)
	{
		int len = raw.length;
		int r = (color&0x00FF0000)>>16;
		int g = (color&0x0000FF00)>>8;
		int b = (color&0x000000FF);
		// 0xFF0000, 0x00FF00, 0x0000FF
		for (int i=0;i<len;i++)
		{
			// Each channel is multiplied in place and then shifted, so a tint of 255 gives
			// v*255/256 (200 becomes 199); red can go negative, as 0xFF0000*255 is 0xFE010000, but
			// the mask removes the sign bits and leaves 0xFE0000.
			raw[i] = (((((raw[i]&0x00FF0000) * r)>>8)&0x00FF0000) +
						((((raw[i]&0x0000FF00) * g)>>8)&0x0000FF00) +
						((((raw[i]&0x000000FF) * b)>>8)&0x000000FF) +
						(raw[i]&0xFF000000));
		}
	}	

	public static void BlendColorSetAlpha(int[] raw,int color,int alpha)
	{
		int a = alpha<<24;
		int len = raw.length;
		int r = (color&0x00FF0000)>>16;
		int g = (color&0x0000FF00)>>8;
		int b = (color&0x000000FF);
		// 0xFF0000, 0x00FF00, 0x0000FF
		for (int i=0;i<len;i++)
		{
			raw[i] = (((((raw[i]&0x00FF0000) * r)>>8)&0x00FF0000) +
						((((raw[i]&0x0000FF00) * g)>>8)&0x0000FF00) +
						((((raw[i]&0x000000FF) * b)>>8)&0x000000FF) +
						a);
		}
	}	

}
