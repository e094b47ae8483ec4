/*
 * Stand-in for the JSR-184 (M3G) API, which no registry serves: a plain scene graph that keeps
 * what the program sets and finds, and draws no 3D. It is not the real renderer.
 */
package javax.microedition.m3g;

import java.util.Vector;

public class World extends Group
{
	private Camera activeCamera;
	private Background background;

	public void setActiveCamera(Camera camera)
	{
		activeCamera = camera;
	}

	public Background getBackground()
	{
		return background;
	}

	public void setBackground(Background background)
	{
		this.background = background;
	}

	void references(Vector refs)
	{
		super.references(refs);
		refs.addElement(activeCamera);
		refs.addElement(background);
	}
}
