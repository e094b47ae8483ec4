/*
 * Stand-in for the JSR-184 (M3G) API, which no registry serves: a plain scene graph that keeps
 * what the program sets and finds, and draws no 3D. It is not the real renderer.
 */
package javax.microedition.m3g;

import java.util.Vector;

public class Appearance extends Object3D
{
	private Fog fog;
	private Material material;
	Vector textures = new Vector();

	public void setFog(Fog fog)
	{
		this.fog = fog;
	}

	public void setMaterial(Material material)
	{
		this.material = material;
	}

	void references(Vector refs)
	{
		super.references(refs);
		refs.addElement(fog);
		refs.addElement(material);
		for (int i = 0; i < textures.size(); i++)
			refs.addElement(textures.elementAt(i));
	}
}
