package se.melterel.watw.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;
import java.util.Vector;

/**
 * Reads a resource file and stores its content in a Stack. Each line of the
 * file becomes a Vector of its '#'-separated values.
 *
 */
public class FileReader
{
	public static Stack getData(Object parent, String fileName) throws IOException
	{
		return parseData(readFile(parent, fileName));
	}

	private static byte[] readFile(Object parent, String fileName) throws IOException
	{
		InputStream is = parent.getClass().getResourceAsStream(fileName);
		if (is == null)
		{
			throw new IOException("File not found");
		}
		// Read to the end, since available() and a single read may give less than the whole file.
		ByteArrayOutputStream out = new ByteArrayOutputStream(is.available());
		byte[] b = new byte[512];
		int length = 0;
		while ((length = is.read(b)) != -1)
			out.write(b, 0, length);
		is.close();

		return out.toByteArray();
	}

	/**
	 * Splits the text on LF, and each piece becomes one Vector. A CR before an LF is dropped, so
	 * CR LF and LF lines read alike. The text after the last LF is always added, so
	 * a trailing newline or empty input gives a final empty Vector.
	 */
	private static Stack parseData(byte[] b)
	{
		Stack list = new Stack();
		int idx = 0;
		int start = 0;
		int end = 0;
		int next = 0;
		String str;
		try
		{
			str = new String(b, 0, b.length, "UTF-8");
		}
		catch (Exception e)
		{
			System.err.println("UTF-8 encoding not supported...: " + e);
			str = "";
		}
		String substr = "";
		boolean eol = false;

		while (!eol)
		{
			idx = str.indexOf('\n', start);
			// indexOf returns -1 when no LF is left, and -1 is always below end.
			if (idx < end)
			{
				substr = str.substring(start, str.length());
				eol = true;
			}
			else
			{
				substr = str.substring(start, idx > start && str.charAt(idx - 1) == '\r' ? idx - 1 : idx);
			}
			end = (idx + 1);
			start = end;
			list.addElement(parseSubString(substr, 10));
		}
		return list;
	}

	/**
	 * nbrValues only sets the initial capacity. Values are trimmed, and a trailing '#' adds no
	 * empty last value.
	 */
	private static Vector parseSubString(String str, int nbrValues)
	{
		Vector v = new Vector(nbrValues);
		int start = 0;
		int pos = 0;
		int length = str.length();
		boolean eol = false;
		while (start < length && !eol)
		{
			pos = str.indexOf('#', start);
			if (pos < start)
			{
				v.addElement(str.substring(start, length).trim());
				eol = true;
			}
			else
			{
				v.addElement(str.substring(start, pos).trim());
				start = (pos + 1);
			}

		}
		return v;
	}
}
