/*
 * Loads classpath resources through IOUtil's class and returns them as bytes, strings, big-endian
 * int arrays or '$'-separated label arrays. It also converts bytes to unsigned ints. bytesFromFile
 * feeds the string and label methods. Every loader catches its exceptions, prints them and returns
 * null, so callers must check for null.
 */
package se.melterel.watw.util;

import java.io.InputStream;

public class IOUtil
{
	// reads the file and returns a String array separated by the signs "$"
	public static String[] getSeparatedText(String file, String enc, int numLabels)
	{
		try
		{
			String toParse = new String(bytesFromFile(file), enc);
			String[] parsed = new String[numLabels];
			char sign = '$';
			int labelStart = 0;
			int labelEnd = 1;
			// For example, "x$y" with numLabels 3 gives "x", "y" and "".
			for (int i = 0; i < numLabels; i++)
			{
				// Each label takes the text up to the next '$'. When no '$' is left, the label
				// takes the rest of the text, and the labels after it are empty.
				labelEnd = toParse.indexOf(sign, labelStart);
				if (labelEnd >= 0)
				{
					parsed[i] = toParse.substring(labelStart, labelEnd);
					labelStart = labelEnd + 1;
				}
				else
				{
					parsed[i] = toParse.substring(labelStart, toParse.length());
					labelStart = toParse.length();
				}
			}
			return parsed;
		}
		catch (Exception e)
		{
			System.err.println(e);
			return null;
		}
	}

	public static String stringFromTextFile(String file, String enc)
	{
		try
		{
			return new String(bytesFromFile(file), enc);
		}
		catch (Exception e)
		{
			System.err.println(e);
			return null;
		}
	}

	/**
	 * Decodes with the platform default charset, while the overload above uses the given encoding.
	 */
	public static String stringFromTextFile(String file)
	{
		try
		{
			return new String(bytesFromFile(file));
		}
		catch (Exception e)
		{
			System.err.println(e);
			return null;
		}
	}

	public static byte[] bytesFromFile(String file)
	{
		try
		{
			InputStream is = (new IOUtil()).getClass().getResourceAsStream(file);
			int tmpByte;
			// Holds at most 153600 bytes; a larger resource overflows the array, and the method
			// prints the error and returns null.
			byte[] tmpBytes2 = new byte[100 * 1536];
			int nrRead = 0;
			while ((tmpByte = is.read()) != -1)
			{
				tmpBytes2[nrRead] = (byte) tmpByte;
				nrRead++;
			}
			is.close();
			// Copies into an array of exactly nrRead bytes so the result has no unused tail.
			byte[] tmpBytes3 = new byte[nrRead];
			for (int i = 0; i < nrRead; i++)
			{
				tmpBytes3[i] = tmpBytes2[i];
			}
			return tmpBytes3;
		}
		catch (Exception e)
		{
			System.err.println(e);
			return null;
		}
	}

	public static int[] intFromFile(String file)
	{
		try
		{
			InputStream is = (new IOUtil()).getClass().getResourceAsStream(file);
			int tmpByte;
			// The buffer holds at most 3072 bytes. Since nrRead / 4 is rounded down, 1 to 3
			// trailing bytes are ignored.
			int[] tmpBytes2 = new int[256 * 12];
			int nrRead = 0;
			while ((tmpByte = is.read()) != -1)
			{
				tmpBytes2[nrRead] = tmpByte;
				nrRead++;
			}
			is.close();
			int[] tInts = new int[nrRead / 4];
			int tCount = 0;
			int tInt = 0;
			for (int i = 0; i < tInts.length; i++)
			{
				// combine four big-endian bytes into one int
				tInt = (tmpBytes2[tCount] << 24) | (tmpBytes2[tCount + 1] << 16) | (tmpBytes2[tCount + 2] << 8) | tmpBytes2[tCount + 3];
				// Each value and its four source bytes are printed to standard output.
				System.out.println("" + tInt + "=" + tmpBytes2[tCount] + '|' + tmpBytes2[tCount + 1] + '|' + tmpBytes2[tCount + 2] + '|' + tmpBytes2[tCount + 3]);
				tInts[i] = tInt;
				tCount += 4;
			}
			return tInts;
		}
		catch (Exception e)
		{
			System.err.println(e);
			return null;
		}
	}

	public static int uByteToInt(byte b)
	{
		// convert byte to unsigned int
		return b & 0xff;
	}

	/**
	 * b1 is the low byte and b2 the high byte; for example b1 = 0x34 and b2 = 0x12 give 0x1234,
	 * which is 4660.
	 */
	public static int uShortToInt(byte b1, byte b2)
	{
		// covert two bytes to unsigned int
		return ((b2 & 0xff) << 8) | (b1 & 0xff);
	}

	/**
	 * Parsing starts at index 1, so the first character is skipped, and each label ends at the
	 * next '$'. For example "$a$b$" with 2 labels gives "a" and "b". If there are fewer '$' than
	 * labels, substring fails and the method returns null.
	 */
	public static String[] getParsedLanguage(String file, String enc, int numLabels)
	{
		int labelStart = 1;
		int labelEnd = 0;
		try
		{
			String toParse = new String(IOUtil.bytesFromFile(file), enc);
			String[] parsed = new String[numLabels];
			char itemDelimiter = '$';
			for (int i = 0; i < numLabels; i++)
			{
				labelEnd = toParse.indexOf(itemDelimiter, labelStart);
				parsed[i] = toParse.substring(labelStart, labelEnd);
				labelStart = labelEnd + 1;
			}
			return parsed;
		}
		catch (Exception e)
		{
			System.err.println("Error while parsing language files...");
			e.printStackTrace();
			return null;
		}
	}
}
