/*
 * Stand-in for the JSR-184 (M3G) API, which no registry serves: a plain scene graph that keeps
 * what the program sets and finds, and draws no 3D. It is not the real renderer.
 */
package javax.microedition.m3g;

import java.util.Vector;

public class Group extends Node
{
	private Vector children = new Vector();

	public void addChild(Node child)
	{
		if (child.parent != null && child.parent != this)
			throw new IllegalArgumentException("the node already has a parent");
		if (child.parent == null)
			children.addElement(child);
		child.parent = this;
	}

	public void removeChild(Node child)
	{
		if (children.removeElement(child))
			child.parent = null;
	}

	public int getChildCount()
	{
		return children.size();
	}

	public Node getChild(int index)
	{
		return (Node) children.elementAt(index);
	}

	void references(Vector refs)
	{
		super.references(refs);
		for (int i = 0; i < children.size(); i++)
			refs.addElement(children.elementAt(i));
	}
}
