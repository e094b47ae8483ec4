/*
 * Stand-in for the JSR-184 (M3G) API, which no registry serves: a plain scene graph that keeps
 * what the program sets and finds, and draws no 3D. It is not the real renderer.
 */
package javax.microedition.m3g;

import java.util.Vector;

/** Keeps its appearances only: the stand-in holds no vertex data. */
public class Mesh extends Node
{
	Appearance[] appearances = new Appearance[0];

	public int getSubmeshCount()
	{
		return appearances.length;
	}

	public Appearance getAppearance(int index)
	{
		return appearances[index];
	}

	void references(Vector refs)
	{
		super.references(refs);
		for (int i = 0; i < appearances.length; i++)
			refs.addElement(appearances[i]);
	}
}
