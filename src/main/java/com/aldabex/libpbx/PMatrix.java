/*
 * A matrix type that PNodeTransform creates and resets with SetIdentity.
 */
package com.aldabex.libpbx;

public class PMatrix
{
	public void SetIdentity()
	{
	}
}
