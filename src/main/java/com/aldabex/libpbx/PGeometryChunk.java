/*
 * Holds a single M3G Group, assigned by Create, which always returns true.
 */
package com.aldabex.libpbx;

import javax.microedition.m3g.Group;

public class PGeometryChunk
{
	public Group m_group;
	

	PGeometryChunk()
	{
	}
	
	
	boolean Create(Group group)
	{
		m_group = group;
		return true;
	}

}
