/*
 * Holds a PMatrix reset to identity; only classes in this package can construct it.
 */
package com.aldabex.libpbx;

public class PNodeTransform
{
	public PMatrix m_transform;

	PNodeTransform()
	{
		m_transform = new PMatrix();
		m_transform.SetIdentity();
	}
}
