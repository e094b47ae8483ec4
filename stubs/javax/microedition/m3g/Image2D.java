/*
 * Stand-in for the JSR-184 (M3G) API, which no registry serves: a plain scene graph that keeps
 * what the program sets and finds, and draws no 3D. It is not the real renderer.
 */
package javax.microedition.m3g;

import javax.microedition.lcdui.Image;

/** Holds the decoded lcdui image it was loaded from. */
public class Image2D extends Object3D
{
	final Image image;

	Image2D(Image image)
	{
		this.image = image;
	}
}
