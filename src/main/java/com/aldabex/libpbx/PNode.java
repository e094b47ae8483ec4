/*
 * A base scene-graph node that holds a 64-bit primary flag word, a secondary flag word, and two
 * transforms, one in M3G form and one a PNodeTransform. Bit constants for node flags, trace modes
 * and animation playback, along with event and shape codes, are declared here for callers to
 * combine or compare. Update is the per-tick hook that PPDB.UpdateActiveNodes calls on each active
 * node, and its result is ignored there.
 */
package com.aldabex.libpbx;

import javax.microedition.m3g.Transform;

public class PNode
{
	// Flags
	public static final long flagNoReceiveLight     = 0x00000002;
	/**
	 * Primary flags for m_dwNodeFlags, each a distinct bit, so they can be ORed together.
	 */
	public static final long flagOnTouch            = 0x00000004;
	public static final long flagStatic             = 0x00000008;
	public static final long flagHiddenThruMirror   = 0x00000010;
	public static final long flagChildrenFirst      = 0x00000020;
	public static final long flagNodeBuilt          = 0x00000040;
	public static final long flagHasGeometry        = 0x00000080;
	public static final long flagFogActive          = 0x00000100;
	public static final long flagSubRootNode        = 0x00000200;
	public static final long flagParentChangeEvents = 0x00000400;	
	public static final long flagChildChangeEvents  = 0x00000800;
	public static final long flagHasPhysics         = 0x00001000;
	public static final long flagNoCastShadows      = 0x00002000;
	public static final long flagNoReceiveShadows   = 0x00004000;
	public static final long flagGlowOnly           = 0x00008000;
	public static final long flagAlwaysVisible      = 0x00010000;
	public static final long flagNoCollide          = 0x00020000;
	public static final long flagNoLight            = 0x00040000;
	public static final long flagHitScanHidden      = 0x00080000;
	/**
	 * The only flag the constructor sets.
	 */
	public static final long flagHasSecondaryFlags  = 0x00100000;

	public static final long flagOverrideRoomExclusive = 0x00400000;
	public static final long flagDoPhysics             = 0x00800000;
	public static final long flagSave                  = 0x01000000;
	public static final long flagHidden      		   = 0x02000000;
	public static final long flagContainerNode		   = 0x04000000;
	public static final long flagChildNode    		   = 0x08000000;

	public static final long flagInheritTransform      = 0x10000000;
	public static final long flagInstance              = 0x20000000;
	public static final long flagActive                = 0x40000000;
	public static final long flagTagged    			   = 0x80000000;


	/**
	 * These are masks covering several primary bits, not single flags.
	 */
	public static final long flagSaveMask         = 0x3E7FF3BB;
	public static final long flagInstancePreserveMask = 0x24801CC0;

	// Secondary flags
	public static final long flag2HasNodeContext   = 0x00000001; 
	/**
	 * These bits belong in m_dwSecondaryFlags, a separate word from the primary flags.
	 */
	public static final long flag2LOD0             = 0x00000010;
	public static final long flag2LOD1             = 0x00000020;
	public static final long flag2LOD2             = 0x00000040;

	// Traceline flags
	public static final long traceModeVisual       = 0x00000001;
	/**
	 * Trace mode bits can be combined.
	 */
	public static final long traceModePhysical     = 0x00000002;
	public static final long traceModeNoPortals    = 0x00000004;

	// Traceline bounding volume variation options
	public static final long traceModeBvBox            = 0x00000000;
	/**
	 * Box is zero, so it applies whenever no other option bit is given.
	 */
	public static final long traceModeBvSphere         = 0x00000001;
	public static final long traceModeBvBest           = 0x00000002;
	public static final long traceModeBvChildrenOnly   = 0x00000004; // Only test against childrens BV's

	/**
	 * Once is zero and is the default; looped, reversed and explicit stop are separate bits that
	 * can be combined.
	 */
	public static final long playAnimOnce              = 0x00000000;
	public static final long playAnimLooped            = 0x00000001;
	public static final long playAnimReversed          = 0x00000002;
	public static final long playAnimExplicitStop      = 0x00000010;

	/**
	 * Event codes are sequential values, not bits, so compare them for equality rather than
	 * masking them.
	 */
	public static final long evAnimEnd               = 0x00000000;
	public static final long evAnimLeadout           = 0x00000001;
	public static final long evAnimLooped            = 0x00000002;
	public static final long evAnimUser              = 0x00000003;

	/**
	 * Shape codes are also sequential values.
	 */
	public static final long shapeAABB      = 0x00000000;
	public static final long shapeBS        = 0x00000001;
	public static final long shapeCustom    = 0x00000002;

	public static final long evPathEnd       = 0x00000000;
	public static final long evPathLooped    = 0x00000001;

	// Data
	public long m_dwNodeFlags;
	public long m_dwSecondaryFlags;	
	/**
	 * PObject.UpdateTransform copies this onto its geometry group, so changes appear only after
	 * that call.
	 */
	public Transform m_transform;	
	public PNodeTransform m_nodeTransform;

	public PNode()
	{
		// Nodes start with only flagHasSecondaryFlags set and with no secondary flags.
		m_dwNodeFlags = flagHasSecondaryFlags;
		m_dwSecondaryFlags = 0;
		m_transform = new Transform();
		m_transform.setIdentity();		
		m_nodeTransform = new PNodeTransform();
			
	}
	
	public int Update(float tDeltaTime)
	{
		// Returns 1 whatever the delta; PPDB.UpdateActiveNodes ignores the value, and subclasses
		// can override this to act on each tick.
		return 1;
	}

}
