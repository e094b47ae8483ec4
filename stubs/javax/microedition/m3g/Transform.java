/*
 * Stand-in for the JSR-184 (M3G) API, which no registry serves: a plain scene graph that keeps
 * what the program sets and finds, and draws no 3D. It is not the real renderer.
 */
package javax.microedition.m3g;

/** A 4x4 matrix, row major. */
public class Transform
{
	private float[] m = new float[16];

	public Transform()
	{
		setIdentity();
	}

	public void setIdentity()
	{
		for (int i = 0; i < 16; i++)
			m[i] = (i % 5 == 0) ? 1 : 0;
	}

	public void set(Transform t)
	{
		System.arraycopy(t.m, 0, m, 0, 16);
	}

	/** M' = M * T(tx, ty, tz). */
	public void postTranslate(float tx, float ty, float tz)
	{
		for (int r = 0; r < 4; r++)
			m[r * 4 + 3] += m[r * 4] * tx + m[r * 4 + 1] * ty + m[r * 4 + 2] * tz;
	}
}
