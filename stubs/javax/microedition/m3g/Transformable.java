/*
 * Stand-in for the JSR-184 (M3G) API, which no registry serves: a plain scene graph that keeps
 * what the program sets and finds, and draws no 3D. It is not the real renderer.
 */
package javax.microedition.m3g;

public abstract class Transformable extends Object3D
{
	float[] translation = new float[3];
	/** Orientation as a unit quaternion x, y, z, w. */
	float[] orientation = { 0, 0, 0, 1 };
	Transform transform = new Transform();

	public void setOrientation(float angle, float ax, float ay, float az)
	{
		orientation = quaternion(angle, ax, ay, az);
	}

	/** Applies the rotation after the current orientation: R' = R(angle, axis) * R. */
	public void preRotate(float angle, float ax, float ay, float az)
	{
		float[] a = quaternion(angle, ax, ay, az);
		float[] b = orientation;
		orientation = new float[] {
			a[3] * b[0] + a[0] * b[3] + a[1] * b[2] - a[2] * b[1],
			a[3] * b[1] - a[0] * b[2] + a[1] * b[3] + a[2] * b[0],
			a[3] * b[2] + a[0] * b[1] - a[1] * b[0] + a[2] * b[3],
			a[3] * b[3] - a[0] * b[0] - a[1] * b[1] - a[2] * b[2] };
	}

	/** Angle in degrees, then the axis. */
	public void getOrientation(float[] angleAxis)
	{
		float w = Math.max(-1, Math.min(1, orientation[3]));
		float s = (float) Math.sqrt(1 - w * w);
		angleAxis[0] = (float) Math.toDegrees(2 * Math.acos(w));
		for (int i = 0; i < 3; i++)
			angleAxis[i + 1] = s < 1e-6f ? 0 : orientation[i] / s;
	}

	public void translate(float tx, float ty, float tz)
	{
		translation[0] += tx;
		translation[1] += ty;
		translation[2] += tz;
	}

	public void getTranslation(float[] xyz)
	{
		System.arraycopy(translation, 0, xyz, 0, 3);
	}

	public void setTransform(Transform t)
	{
		transform.set(t);
	}

	public void getTransform(Transform t)
	{
		t.set(transform);
	}

	private static float[] quaternion(float angle, float ax, float ay, float az)
	{
		float len = (float) Math.sqrt(ax * ax + ay * ay + az * az);
		if (angle == 0 || len == 0)
			return new float[] { 0, 0, 0, 1 };
		float half = (float) Math.toRadians(angle) / 2;
		float s = (float) Math.sin(half) / len;
		return new float[] { ax * s, ay * s, az * s, (float) Math.cos(half) };
	}
}
