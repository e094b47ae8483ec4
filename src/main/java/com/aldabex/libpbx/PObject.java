/*
 * A node that owns one geometry chunk; UpdateTransform copies m_transform onto the chunk's group,
 * so moves appear only after it is called.
 */
package com.aldabex.libpbx;

// This class represents objects that have geometry.

public class PObject extends PNode
{
	// Geometry
	private PGeometryChunk m_geometryChunk;
	
	public PObject()
	{
		m_geometryChunk = new PGeometryChunk();
	}

	public void UpdateTransform()
	{
		m_geometryChunk.m_group.setTransform(m_transform);
	}


	public void SetAnimation(PAnimation anim,float frame)
	{
	}

	public PGeometryChunk 	GetGeometryChunk()
	{
		return m_geometryChunk;
	}
}
