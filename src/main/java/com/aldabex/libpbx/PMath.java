/*
 * Math helpers: a table-driven acos in degrees, rounding of halves away from zero, random numbers
 * from one shared generator, and interpolation between ARGB colours.
 */
package com.aldabex.libpbx;

import java.util.Random;

public class PMath
{
	private static Random l_random = new Random();
	
	/**
	 * acos in degrees sampled every 0.1 of input: entry i holds acos(i/10 - 1), so entry 0 is 180,
	 * entry 10 is 90 and entry 20 is 0.
	 */
	public static final float acostable[] = { 180.0f,154.15807f,143.1301f,134.427f,126.869896f,120.0f,113.57818f,107.4576f,
												101.53696f,95.739174f, 90.0f,84.260826f,78.46304f,72.5424f,66.42182f, 60.0f,
												53.130104f,45.572994f,36.869896f,25.841932f, 0.0f,  0.0f };
												
	public static float acos(float val)
	{
		// Convert range to our table range
		float d = (val+1.0f)*(10.0f);
		// Example: val 0.05 gives d 10.5 and dv 10, so the result lies halfway from 90 to 84.26,
		// about 87.13.
		int dv = (int)(d);
		if (dv<0) return 180.0f;
		if (dv>=20) return 0.0f;
		float r1 = acostable[dv];
		float r2 = acostable[dv+1];
		float delta = d-dv;
		return r1 + (r2-r1)*delta;
	}

	public static double pbrounddouble(double r)
	{
		// Halves round away from zero: 2.5 gives 3 and -2.5 gives -3.
		return (r < 0.0) ? Math.ceil(r - 0.5) : Math.floor(r + 0.5);
	}	
	
	public static long pbrand()
	{	
		return l_random.nextLong();
	}
	
	public static float pbfrand()
	{
		return l_random.nextFloat();
	}


	public static float pbfrand2()
	{
		// Result lies in [-1, 1).
		return l_random.nextFloat()*2.0f-1.0f;
	}

	public static int InterpolateColor(int col1,int col2,int ival)
	{
		if (ival<0) ival = 0;
		if (ival>255) ival = 255;
		// Weights sum to 255, but dividing by 256 with >> 8 gives ival 0 a slightly dimmed col1,
		// e.g. a channel of 255 becomes 254; alpha is read with >>> so it stays non-negative.
		int ival2 = 255-ival;
		
		int a1 = (col1&0xFF000000)>>>24;
		int r1 = (col1&0x00FF0000)>>16;
		int g1 = (col1&0x0000FF00)>>8;
		int b1 = (col1&0x000000FF);
		int a2 = (col2&0xFF000000)>>>24;
		int r2 = (col2&0x00FF0000)>>16;
		int g2 = (col2&0x0000FF00)>>8;
		int b2 = (col2&0x000000FF);
		
		// a
		int a = (((a1*ival2 + a2*ival) >> 8)&0x000000FF)<<24;
		// r
		int r = (((r1*ival2 + r2*ival) >> 8)&0x000000FF)<<16;
		// g
		int g = (((g1*ival2 + g2*ival) >> 8)&0x000000FF)<<8;
		// b
		int b = (((b1*ival2 + b2*ival) >> 8)&0x000000FF);
		
		return (a+r+g+b);
	}
	
}
