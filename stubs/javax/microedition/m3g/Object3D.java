/*
 * Stand-in for the JSR-184 (M3G) API, which no registry serves: a plain scene graph that keeps
 * what the program sets and finds, and draws no 3D. It is not the real renderer.
 */
package javax.microedition.m3g;

import java.util.Vector;

public abstract class Object3D
{
	int userID;
	Vector animationTracks = new Vector();

	public int getUserID()
	{
		return userID;
	}

	public int getAnimationTrackCount()
	{
		return animationTracks.size();
	}

	public AnimationTrack getAnimationTrack(int index)
	{
		return (AnimationTrack) animationTracks.elementAt(index);
	}

	/** Searches this object and, depth first, every object it references. */
	public Object3D find(int id)
	{
		if (userID == id)
			return this;
		Vector refs = new Vector();
		references(refs);
		for (int i = 0; i < refs.size(); i++)
		{
			Object3D ref = (Object3D) refs.elementAt(i);
			Object3D found = ref == null ? null : ref.find(id);
			if (found != null)
				return found;
		}
		return null;
	}

	void references(Vector refs)
	{
		for (int i = 0; i < animationTracks.size(); i++)
			refs.addElement(animationTracks.elementAt(i));
	}
}
