/*
 * Stand-in for the JSR-184 (M3G) API, which no registry serves: a plain scene graph that keeps
 * what the program sets and finds, and draws no 3D. It is not the real renderer.
 */
package javax.microedition.m3g;

public class KeyframeSequence extends Object3D
{
	public static final int CONSTANT = 192;
	public static final int LOOP = 193;

	private int repeatMode = CONSTANT;

	public void setRepeatMode(int mode)
	{
		repeatMode = mode;
	}
}
