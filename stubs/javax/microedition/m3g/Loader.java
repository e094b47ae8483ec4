/*
 * Stand-in for the JSR-184 (M3G) API, which no registry serves: a plain scene graph that keeps
 * what the program sets and finds, and draws no 3D. It is not the real renderer.
 */
package javax.microedition.m3g;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Loads a resource: a PNG gives one Image2D; an M3G file (uncompressed sections) gives its root
 * objects. Of an M3G file it builds World, Group, Camera, Mesh, Appearance, Texture2D and
 * Background with their user IDs and references; any other object is skipped by its length.
 */
public class Loader
{
	private static final byte[] IDENTIFIER = { (byte) 0xAB, 0x4A, 0x53, 0x52, 0x31, 0x38, 0x34, (byte) 0xBB, 0x0D, 0x0A, 0x1A, 0x0A };

	private final byte[] data;
	private int pos;
	private final Vector objects = new Vector();
	private final Vector referenced = new Vector();

	private Loader(byte[] data)
	{
		this.data = data;
	}

	public static Object3D[] load(String name) throws IOException
	{
		InputStream in = Loader.class.getResourceAsStream(name);
		if (in == null)
			throw new IOException("Resource not found: " + name);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		in.close();
		byte[] data = out.toByteArray();
		if (!startsWithIdentifier(data))
			return new Object3D[] { new Image2D(Image.createImage(data, 0, data.length)) };
		return new Loader(data).readFile();
	}

	private static boolean startsWithIdentifier(byte[] data)
	{
		if (data.length < IDENTIFIER.length)
			return false;
		for (int i = 0; i < IDENTIFIER.length; i++)
			if (data[i] != IDENTIFIER[i])
				return false;
		return true;
	}

	private Object3D[] readFile() throws IOException
	{
		objects.addElement(null); // index 0 is the null reference
		pos = IDENTIFIER.length;
		while (pos < data.length)
		{
			int sectionStart = pos;
			int compression = u8();
			int total = u32();
			u32(); // uncompressed length
			if (compression != 0)
				throw new IOException("Compressed M3G sections are not supported");
			int objectsEnd = sectionStart + total - 4; // a checksum ends the section
			while (pos < objectsEnd)
			{
				int type = u8();
				int length = u32();
				int end = pos + length;
				objects.addElement(readObject(type));
				pos = end;
			}
			pos = sectionStart + total;
		}
		Vector roots = new Vector();
		for (int i = 1; i < objects.size(); i++)
			if (objects.elementAt(i) != null && !referenced.contains(objects.elementAt(i)))
				roots.addElement(objects.elementAt(i));
		Object3D[] result = new Object3D[roots.size()];
		roots.copyInto(result);
		return result;
	}

	private Object3D readObject(int type)
	{
		switch (type)
		{
		case 3:
			Appearance appearance = new Appearance();
			readObject3D(appearance);
			u8(); // layer
			ref(); // compositing mode
			appearance.setFog((Fog) ref());
			ref(); // polygon mode
			appearance.setMaterial((Material) ref());
			for (int n = u32(); n > 0; n--)
				appearance.textures.addElement(ref());
			return appearance;
		case 4:
			Background background = new Background();
			readObject3D(background);
			int rgba = u32BigEndian();
			background.color = (rgba << 24) | (rgba >>> 8);
			background.setImage((Image2D) ref());
			return background;
		case 5:
			Camera camera = new Camera();
			readNode(camera);
			if (u8() == 48) // GENERIC: a 4x4 matrix follows
				pos += 64;
			else
				camera.setPerspective(f32(), f32(), f32(), f32());
			return camera;
		case 9:
			Group group = new Group();
			readGroup(group);
			return group;
		case 14:
			Mesh mesh = new Mesh();
			readNode(mesh);
			ref(); // vertex buffer
			mesh.appearances = new Appearance[u32()];
			for (int i = 0; i < mesh.appearances.length; i++)
			{
				ref(); // index buffer
				mesh.appearances[i] = (Appearance) ref();
			}
			return mesh;
		case 17:
			Texture2D texture = new Texture2D();
			readTransformable(texture);
			texture.setImage((Image2D) ref());
			return texture;
		case 22:
			World world = new World();
			readGroup(world);
			world.setActiveCamera((Camera) ref());
			world.setBackground((Background) ref());
			return world;
		default:
			return null;
		}
	}

	private void readObject3D(Object3D o)
	{
		o.userID = u32();
		for (int n = u32(); n > 0; n--)
		{
			Object3D track = ref();
			if (track instanceof AnimationTrack)
				o.animationTracks.addElement(track);
		}
		for (int n = u32(); n > 0; n--)
		{
			u32(); // parameter ID
			pos += u32();
		}
	}

	private void readTransformable(Transformable t)
	{
		readObject3D(t);
		if (u8() != 0)
		{
			t.translate(f32(), f32(), f32());
			pos += 12; // scale
			t.setOrientation(f32(), f32(), f32(), f32());
		}
		if (u8() != 0)
			pos += 64; // general matrix
	}

	private void readNode(Node n)
	{
		readTransformable(n);
		pos += 3; // enableRendering, enablePicking, alphaFactor
		n.scope = u32();
		if (u8() != 0)
			pos += 10; // alignment targets and references
	}

	private void readGroup(Group g)
	{
		readNode(g);
		for (int n = u32(); n > 0; n--)
			g.addChild((Node) ref());
	}

	private Object3D ref()
	{
		int index = u32();
		Object3D o = index < objects.size() ? (Object3D) objects.elementAt(index) : null;
		if (o != null)
			referenced.addElement(o);
		return o;
	}

	private int u8()
	{
		return data[pos++] & 0xff;
	}

	private int u32()
	{
		return u8() | (u8() << 8) | (u8() << 16) | (u8() << 24);
	}

	private int u32BigEndian()
	{
		return (u8() << 24) | (u8() << 16) | (u8() << 8) | u8();
	}

	private float f32()
	{
		return Float.intBitsToFloat(u32());
	}
}
