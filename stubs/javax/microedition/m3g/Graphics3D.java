/*
 * Stand-in for the JSR-184 (M3G) API, which no registry serves: a plain scene graph that keeps
 * what the program sets and finds, and draws no 3D. It is not the real renderer.
 */
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

/** Renders a world's Background (colour, then image) into the bound Graphics; no geometry. */
public class Graphics3D
{
	private static Graphics3D instance;
	private Graphics target;
	private int vx, vy, vw, vh;

	public static Graphics3D getInstance()
	{
		if (instance == null)
			instance = new Graphics3D();
		return instance;
	}

	public void bindTarget(Object target)
	{
		this.target = (Graphics) target;
	}

	public void setViewport(int x, int y, int width, int height)
	{
		vx = x;
		vy = y;
		vw = width;
		vh = height;
	}

	public void render(World world)
	{
		Background bg = world.getBackground();
		target.setColor(bg == null ? 0 : bg.color & 0xffffff);
		target.fillRect(vx, vy, vw, vh);
		if (bg != null && bg.getImage() != null)
			target.drawImage(bg.getImage().image, vx, vy, Graphics.TOP | Graphics.LEFT);
	}

	public void releaseTarget()
	{
		target = null;
	}
}
