/*
 * Stand-in for the JSR-184 (M3G) API, which no registry serves: a plain scene graph that keeps
 * what the program sets and finds, and draws no 3D. It is not the real renderer.
 */
package javax.microedition.m3g;

public class Camera extends Node
{
	float fovy, aspectRatio, near, far;

	public void setPerspective(float fovy, float aspectRatio, float near, float far)
	{
		this.fovy = fovy;
		this.aspectRatio = aspectRatio;
		this.near = near;
		this.far = far;
	}
}
