/*
 * Holds the current M3G World and its camera, along with a list of loaded objects and a list of
 * active nodes. Init gives an empty World, or LoadWorld replaces it with the World from an m3g
 * file plus a default camera. LoadCamera and LoadObject then move a camera or a Group out of
 * another file's World into the current one, so a World must exist first. UpdateActiveNodes ticks
 * each registered node, Term drops the World and empties both lists, and the recursive helpers
 * descend only through exact World and Group nodes.
 */
package com.aldabex.libpbx;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Fog;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.KeyframeSequence;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Material;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.World;

public class PPDB
{
	public World m_world;
	public PCamera m_camera;	
	/**
	 * Bits tested against Mesh.getScope(): flagUseFog picks the meshes that take fog, and
	 * flagHWLighting keeps a mesh out of the material override.
	 */
	public static int flagVisible = (1<<0);
	public static int flagUseFog = (1<<1);
	public static int flagHWLighting = (1<<2);
	
	public PDL m_objectList;
	/**
	 * Nodes ticked by UpdateActiveNodes; AddActiveNode appends to it and RemoveActiveNode takes
	 * entries out.
	 */
	public PDL m_activeNodeList;
	
	public PPDB()
	{
		m_objectList = new PDL();
		m_activeNodeList = new PDL();		
	}
	
	public boolean Init()
	{		
		m_world = new World();		
		return true;
	}
	
	public boolean Term()
	{
		// Without a World, LoadCamera returns false until Init or LoadWorld runs again.
		m_world = null;
		m_objectList.Clear();
		m_activeNodeList.Clear();		
		return true;
	}

	public PNode  GetObject(String object)
	{
		return null;
	}
	
	public void        	AddActiveNode(PNode pNode)
	{
		m_activeNodeList.AddLast(pNode);
	}
	
	public boolean       RemoveActiveNode(PNode pNode)
	{
		// True when Remove returns the entry, false when it returns null.
		if (m_activeNodeList.Remove(pNode)!=null) return true;
		return false;
	}
		
	public void			UpdateActiveNodes( float tDeltaTime )
	{
		PDL.PDLIter iter = new PDL.PDLIter(m_activeNodeList);
		PNode pnode;
		while ((pnode=(PNode)iter.GetStep())!=null)
		{
			pnode.Update(tDeltaTime);
		}
	}
	

	// Loads a camera from an m3g file into the current world.
	public boolean LoadCamera(String m3gCamera)
	{
		// The camera is added to the current World, so one must already exist.
		if (m_world==null) return false;
		
		Object3D[] loaded = null;
		try
		{
			loaded = Loader.load( m3gCamera );	
		}
		catch ( Exception e )
		{
			PSystem.Warning("Failed to load camera!");
			return false;
		}
		PSystem.GetInstance();
		World world = null;
		for (int i=0;i<loaded.length;i++)
		{
			// Exact class match: the first object whose class is World itself is used.
			if (loaded[i].getClass()==World.class)
			{
				world = (World)loaded[i];
				break;
			}
		}
		boolean okcam = false;
		if (world!=null)
		{
			PDL cameraList = new PDL();
			PPDB.FindRecursiveNodes(world, Camera.class, cameraList);
			if (!cameraList.IsEmpty())
			{
				Camera camera = (Camera)cameraList.GetFirst();
				// Cameras come from a depth-first walk, parents before children; the first one is
				// used unless GetByIndex(4) returns a camera, which then wins.
				if (cameraList.GetByIndex(4)!=null)
				{
					camera = (Camera)cameraList.GetByIndex(4);
				}
				
				
				// Hack:Set up mobile runtime animation thing here
				if (camera.getAnimationTrackCount()!=0)
				{
					PSystem.Info("Found Animation for Camera!");					
					// Only track 0 is set to loop; any other tracks keep their repeat mode.
					camera.getAnimationTrack(0).getKeyframeSequence().setRepeatMode(KeyframeSequence.LOOP);
				}
				((Group)camera.getParent()).removeChild(camera);
				// The camera was first detached from its loaded World because an M3G node may have
				// only one parent; the new PCamera then wraps it.
				m_camera = new PCamera();
				m_camera.m_camera = camera;
				m_world.addChild(m_camera.m_camera);
				// Once the camera is active, its pose from the file is copied into
				// m_camera.m_transform.
				m_world.setActiveCamera(m_camera.m_camera);
				// also get transform
				m_camera.m_camera.getTransform(m_camera.m_transform);				
				okcam = true;
			}

		} 
		if (!okcam) 
		{
			PSystem.Warning("Failed to load camera!");
			return false;
		}
		// ok we are good
		return true;
	}
	
	public boolean	LoadWorld(String m3gWObject)
	{
		Object3D[] loaded = null;
		try
		{
			loaded = Loader.load( m3gWObject );	
		}
		catch ( Exception e )
		{
			PSystem.Warning("Failed to load world!");
			return false;
		}
			
		PSystem.GetInstance();
		// A file without a World leaves none, so the failure below is reported.
		m_world = null;
		// No break here: with several World objects the last one wins, and each gets its own
		// camera.
		for (int i=0;i<loaded.length;i++)
		{
			if (loaded[i].getClass()==World.class)
			{
				PSystem.Info("Found world object in m3g file...");
				m_world = (World)loaded[i];
				
				// HACK: for now lets just set up a camera here
				m_camera = new PCamera();
				m_world.addChild(m_camera.m_camera);
				m_world.setActiveCamera( m_camera.m_camera );
				m_camera.m_transform.setIdentity();
				// An identity transform plus a +10 z offset puts the camera 10 units along +Z,
				// looking down -Z toward the origin as M3G cameras do.
				m_camera.m_transform.postTranslate( 0.0f, 0.0f, 10.0f );
				m_camera.m_camera.setTransform(m_camera.m_transform);

			}
		}
				
		// If couldnt make a world die
		if (m_world==null)
		{
			PSystem.Warning("Failed to load world!");
			return false;
		}
		// ok we are good
		return true;
	}

	/**
	 * Adds each node whose class is exactly cls, parents before their children, and descends only
	 * into nodes that are exactly World or Group, so subclasses are neither collected nor
	 * searched; a null node adds nothing.
	 */
	private static void FindRecursiveNodes(Node node,Class cls,PDL lst)
	{
		if (node==null) return;
		// If it is a node of this class add it into the list
		if (node.getClass() == cls)
		{
			lst.AddLast(node);
		}
		if (node.getClass()==World.class)
		{
			World world = (World)node;
			int num = world.getChildCount();
			for (int q=0;q<num;q++)
				FindRecursiveNodes(world.getChild(q),cls,lst);
		}
		else if (node.getClass()==Group.class)
		{
			Group group = (Group)node;
			int num = group.getChildCount();
			for (int q=0;q<num;q++)
				FindRecursiveNodes(group.getChild(q),cls,lst);			
		}
	}

	
	public void SetFogRecursive(Fog fog,Node node)
	{
		// Fog goes on every non-null submesh appearance of meshes whose scope has the flagUseFog
		// bit; the class match is exact, so Mesh subclasses are skipped.
		if (node.getClass()==Mesh.class)
		{
			Mesh mesh = (Mesh)node;
			int num = mesh.getSubmeshCount();
			if ((mesh.getScope()&flagUseFog)!=0)
			{
				for (int q=0;q<num;q++)
				{
					Appearance ap = mesh.getAppearance(q);
					if (ap!=null) ap.setFog(fog);
				}
			}
		}
		else if (node.getClass()==World.class)
		{
			World world = (World)node;
			int num = world.getChildCount();
			for (int q=0;q<num;q++)
				SetFogRecursive(fog,world.getChild(q));
		}
		else if (node.getClass()==Group.class)
		{
			Group group = (Group)node;
			int num = group.getChildCount();
			for (int q=0;q<num;q++)
				SetFogRecursive(fog,group.getChild(q));
			
		}
	}
	
	public void SetMaterialRecursive(Material mat,Node node)
	{
		if (node.getClass()==Mesh.class)
		{
			Mesh mesh = (Mesh)node;
			int num = mesh.getSubmeshCount();
			// This is the inverse of the fog test: the material goes only to meshes whose scope
			// lacks the flagHWLighting bit.
			if ((mesh.getScope()&flagHWLighting)==0)
			{
				for (int q=0;q<num;q++)
				{
					Appearance ap = mesh.getAppearance(q);
					if (ap!=null) ap.setMaterial(mat);
				}
			}
		}
		else if (node.getClass()==World.class)
		{
			World world = (World)node;
			int num = world.getChildCount();
			for (int q=0;q<num;q++)
				SetMaterialRecursive(mat,world.getChild(q));
		}
		else if (node.getClass()==Group.class)
		{
			Group group = (Group)node;
			int num = group.getChildCount();
			for (int q=0;q<num;q++)
				SetMaterialRecursive(mat,group.getChild(q));
			
		}		
	}

	public PSound LoadSound(String name)
	{
		PSound ret = new PSound();
		// A sound that fails to load is discarded, and null is returned.
		if (!ret.Load(name)) return null;
		return ret;
	}
	
	/**
	 * Only names ending in m3g load, and the name needs at least three characters or substring
	 * throws. The first Group found depth-first is detached from its file's World, wrapped in a
	 * new PObject's geometry chunk, recorded in m_objectList and added to the current World, which
	 * must exist.
	 */
	public PNode LoadObject(String object)
	{
		// Check type of object to load
		if (object.substring(object.length()-3,object.length()).equals("m3g"))
		{
			Object3D[] loaded = null;
			try
			{
				loaded = Loader.load( object );	
			}
			catch ( Exception e )
			{
				PSystem.Warning("Failed to load object!");
				return null;
			}
			
			World world = null;
			for (int i=0;i<loaded.length;i++)
			{
				if (loaded[i].getClass()==World.class)
				{
					world = (World)loaded[i];
					break;
				}
			}
			if (world!=null)
			{
				PDL groupList = new PDL();
				PPDB.FindRecursiveNodes(world, Group.class, groupList);
				if (!groupList.IsEmpty())
				{
					// setup geometry chunk from group
					PObject pObject = new PObject();
					PGeometryChunk chunk = pObject.GetGeometryChunk();
					Group group = (Group)groupList.GetFirst();
					// remove it from the world
					((Group)group.getParent()).removeChild(group);		
					// now we can create this geometry chunk	
					chunk.Create(group);				
					// add to our object list
					m_objectList.AddLast(pObject);			
					m_world.addChild(group);
					return pObject;
				} 
			} 
		} else if (object.substring(object.length()-4,object.length()).equals("mbac"))
		{
		}		
		
		// Every path that did not return an object ends here with a warning.
		PSystem.Warning("Failed to load object!");		
		return null;		
	}
	
	public PAnimation LoadAnimation(String m3gAnimationObject)
	{
		PSystem.Warning("Failed to load animation!");
		return null;
	}
	
}
