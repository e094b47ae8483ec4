/*
 * Stand-in for the JSR-184 (M3G) API, which no registry serves: a plain scene graph that keeps
 * what the program sets and finds, and draws no 3D. It is not the real renderer.
 */
package javax.microedition.m3g;

import java.util.Vector;

public class Background extends Object3D
{
	/** ARGB */
	int color;
	private Image2D image;

	public void setImage(Image2D image)
	{
		this.image = image;
	}

	Image2D getImage()
	{
		return image;
	}

	void references(Vector refs)
	{
		super.references(refs);
		refs.addElement(image);
	}
}
