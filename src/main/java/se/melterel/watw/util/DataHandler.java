/*
 * Finds a sports statistics CSV file on the device and reads one value from it, either a distance
 * or the earliest date and time. openFile tries each file system root and then three fixed paths,
 * and leaves the first readable, non-empty file in the shared static connection fc. Each public
 * read method calls openFile itself, reads the whole file into a String and closes fc. It then
 * publishes its result through a static field, distance or timeAndDate, and returns one of the
 * error codes. parseStreamForTimeAndDate passes the date and time text to readTimeAndDateFromFile
 * through readDate and readTime.
 */
package se.melterel.watw.util;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

public class DataHandler
{
	private static final String FILE_PRIMARY = "file:///MemoryStick/Sports/sportsstats.csv";
	private static final String FILE_SECONDARY = "file:///C:/Sports/sportsstats.csv";
	private static final String FILE_EMULATOR = "file:///MemoryStick/Sports/sportsstats.csv";
	private static final String FILE_TEST = "file:///C:/other/sportsstats.csv";
	private static String memStickFile;

	/**
	 * Codes returned by the read methods; NO_ERROR means the static result field was updated.
	 */
	private static final int NO_ERROR = 0;
	private static final int ERROR_FILE_NOT_FOUND = 1;
	private static final int ERROR_NO_PERMISSION = 2;
	private static final int ERROR_FILE_CORRUPT = 3;
	private static final int ERROR_OTHER_ERROR = Integer.MAX_VALUE;

	/**
	 * The earlier of the CSV timestamp and the oldest stored date, as given by
	 * TimeStamp.GetAsLong; stays 0 until a read succeeds.
	 */
	public static long timeAndDate = 0;
	private static String readDate;
	private static String readTime;
	public static float distance = 0;
	public static Date DateFromFirstPost;

	/**
	 * Set by openFile, then read and closed by whichever read method called it.
	 */
	private static FileConnection fc;

	/**
	 * Any exception while parsing gives ERROR_FILE_CORRUPT, and an IOException while reading gives
	 * ERROR_OTHER_ERROR; distance is set only when parsing succeeds.
	 */
	public static int readDistanceFromFile()
	{
		int error = openFile();
		if(error == NO_ERROR)
		{
			String str;
			DataInputStream dis;
			try
			{
				dis = fc.openDataInputStream();

				byte[] data = new byte[(int) fc.fileSize()];
				dis.read(data);

				str = new String(data);
				dis.close();
				fc.close();

				out(str);
				try
				{
					distance = parseStreamForDistance(str);
					out("read distance:" + distance);					
				}
				catch (Exception e)
				{
					out("error reading distance:");
					e.printStackTrace();
					// For example, a file with no "AC" marker leaves the buffer empty, so
					// parseFloat("") throws and the file counts as corrupt.
					error = ERROR_FILE_CORRUPT;
				}

			}
			catch (IOException e)
			{
				error = ERROR_OTHER_ERROR;
				System.err.println("error while reading or closing file... " + e);
			}
		}
		return error;
	}

	/**
	 * On success timeAndDate holds the earlier of the CSV's first date and the oldest date known
	 * to SportsDataHandler.
	 */
	public static int readTimeAndDateFromFile()
	{
		String str = null;
		DataInputStream dis;
		TimeStamp csvTimeStamp = null;
		int error = openFile();
		if(error == NO_ERROR)
		{
			try
			{
				dis = fc.openDataInputStream();

				byte[] data = new byte[(int) fc.fileSize()];
				dis.read(data);
				str = new String(data);
				dis.close();
				fc.close();

				try
				{
					parseStreamForTimeAndDate(str);
				}
				catch (IOException e)
				{
					// An IOException from parsing is reported as ERROR_OTHER_ERROR; any other
					// exception reaches the outer catch and becomes ERROR_FILE_CORRUPT.
					error = ERROR_OTHER_ERROR;
					out("error while reading or closing file... " + e);
					e.printStackTrace();
					return error;
				}
			}
			catch (Exception e)
			{
				out("error reading first date in csv:" + e);
				error = ERROR_FILE_CORRUPT;
				e.printStackTrace();
				return error;
			}
			// compare readDate with the timestamp
			TimeStamp oldestDateTimeStamp = SportsDataHandler.theDataHandler.ParseTimestamp(SportsDataHandler.getOldestDate());
			
			// The oldest stored date is the default, and the CSV timestamp replaces it only when
			// it is strictly earlier.
			TimeStamp timeStamp = oldestDateTimeStamp;
			// If both date and time were found, both are parsed; if only a date was found, the
			// date alone is parsed; if no date was found, csvTimeStamp stays null and the stored
			// date is used.
			if(readDate.compareTo("") != 0 && readTime.compareTo("") != 0)
			{
				csvTimeStamp = SportsDataHandler.theDataHandler.ParseTimestamp(readDate, readTime);	
			}
			else if(readDate.compareTo("") != 0)
			{
				csvTimeStamp = SportsDataHandler.theDataHandler.ParseTimestamp(readDate);
			}
			if(csvTimeStamp != null)
			{
				if(csvTimeStamp.IsBefore(oldestDateTimeStamp))
				{
					timeStamp = csvTimeStamp;
				}
				else
				{
					timeStamp = oldestDateTimeStamp;
				}
			}
			int year = timeStamp.year;
			int month = timeStamp.month;
			int day = timeStamp.day;
			out("year: "+ year + ", month: " + month + ", day: " + day);
			int hours = timeStamp.hour;
			int minutes = timeStamp.minutes;
			int seconds = timeStamp.seconds;
			out("hours: "+ hours + ", minutes: " + minutes + ", seconds: " + seconds);

			timeAndDate = timeStamp.GetAsLong();
			out("as long:" + timeAndDate);
		}
		return error;
	}

	public static void out(String s)
	{
		// Debug output is disabled.
	}

	/**
	 * Finds the first "AvgSpeed" field and takes the two fields after it as date and time. For
	 * example, ";AvgSpeed;D;T;" gives date "D" and time "T". The results go to readDate and
	 * readTime, and the return value is csvTimeStamp 0.
	 */
	public static long parseStreamForTimeAndDate(String str) throws Exception
	{
		String AvgSpeed_MARKER = "AvgSpeed";
		String d = "";
		String t = "";
		StringBuffer buff = new StringBuffer();
		long timeAndDateReadFromFile = 0;

		boolean foundAvgSpeed = false;
		boolean allIsRead = false;
		out(""+str.substring(0, str.length()));

		for (int i = 0; i < str.length(); i++)
		{
			// Each position is compared with the next eight characters, which is the length of the
			// marker.
			if (str.substring(i, i + 8).compareTo(AvgSpeed_MARKER) == 0)
			{
				foundAvgSpeed = true;
				if (foundAvgSpeed)
				{
					// The character just before the marker is taken as the field separator. The
					// first loop then skips to the separator that ends the marker's field, and j++
					// steps past it.
					char sep = str.charAt(i - 1);
					int j;
					for (j = i + AvgSpeed_MARKER.length(); str.charAt(j) != sep; j++)
					{
					}
					j++;
					for (; str.charAt(j) != sep; j++)
					{
						buff.append(str.substring(j, j + 1));
					}
					d = buff.toString();
					out("date read from CSV:" + buff.toString());
					buff.delete(0, buff.length());
					j++;
					for (; str.charAt(j) != sep; j++)
					{
						buff.append(str.substring(j, j + 1));
					}
					t = buff.toString();
					out("time read from CSV:" + buff.toString());
					// The loop above exits only on a separator, so this holds for the first
					// marker, and the outer scan stops there.
					if(str.charAt(j) == sep)
					{
						allIsRead = true;
					}
				}
			}
			if (allIsRead)
			{
				break;
			}
		}
		readDate = d;
		readTime = t;
		return timeAndDateReadFromFile;
	}

	/**
	 * Root names are returned in the order the registry lists them.
	 */
	private static String[] getMounts()
	{
		Enumeration e = FileSystemRegistry.listRoots();
		Vector v = new Vector();
		while (e.hasMoreElements())
		{
			String rootName = (String) e.nextElement();

			v.addElement(rootName);
		}
		String[] s = new String[v.size()];
		for (int i = 0; i < v.size(); i++)
		{
			s[i] = ((String) v.elementAt(i));
		}
		return s;
	}

	/**
	 * A file is accepted only if it exists, is readable and has a size above 0. Each root, with
	 * Sports/sportsstats.csv appended, is tried first, then FILE_PRIMARY, FILE_SECONDARY and
	 * FILE_TEST.
	 */
	private static int openFile()
	{
		int error = NO_ERROR;

		String[] roots = getMounts();
		for (int i = 0; i < roots.length; i++)
		{
			roots[i] = "file:///" + roots[i] + "Sports/sportsstats.csv";
		}

		try
		{
			for (int i = 0; i < roots.length; i++)
			{
				fc = (FileConnection) Connector.open(roots[i], Connector.READ);
				if (fc.exists() && fc.canRead() && fc.fileSize() > 0)
				{
					break;
				}
			}
			// Checks the connection left by the loop, which is either the matching root or the
			// last root tried.
			if (fc.exists() && fc.canRead() && fc.fileSize() > 0)
			{
				return error;
			}
			// try first on primary file host (memstick)...
			fc = (FileConnection) Connector.open(FILE_PRIMARY, Connector.READ);
			if (fc.exists() && fc.canRead() && fc.fileSize() > 0)
			{
				return error;
			}
			fc = (FileConnection) Connector.open(FILE_SECONDARY, Connector.READ);
			if (fc.exists() && fc.canRead() && fc.fileSize() > 0)
			{
				return error;
			}
			fc = (FileConnection) Connector.open(FILE_TEST, Connector.READ);
			if (fc.exists() && fc.canRead() && fc.fileSize() > 0)
			{
				return error;
			}
			else
			{
				// When no candidate matches, fc is cleared and the method reports file not found.
				fc = null;
				error = ERROR_FILE_NOT_FOUND;
			}

		}
		catch (ConnectionNotFoundException e)
		{
			System.err.println("protocol not supported or connection target could not be found...");
			error = ERROR_FILE_NOT_FOUND;
		}
		catch (SecurityException e)
		{
			System.err.println("Not allowed to read file...");
			System.err.println(e);
			error = ERROR_NO_PERMISSION;
		}
		catch (IOException e)
		{
			System.err.println("Other io exception...");
			error = ERROR_OTHER_ERROR;
		}
		return error;
	}

	/**
	 * Only opens the directory and walks its entries; any error is printed to stderr.
	 */
	public static void debugListDir(String dir)
	{
		try
		{
			FileConnection fc = (FileConnection) Connector.open(dir, Connector.READ);
			Enumeration enumeration = fc.list();
			while (enumeration.hasMoreElements())
			{
				String s = (String) enumeration.nextElement();
			}
			fc.close();
		}
		catch (Exception e)
		{
			System.err.println(e);
		}
	}

	/**
	 * Finds "AC", takes the character before it as the separator and starts searching five
	 * characters after the marker's start. It skips to the next separator, then collects
	 * characters up to the separator after that.
	 */
	private static float parseStreamForDistance(String str) throws Exception
	{
		String AC_MARKER = "AC";
		StringBuffer buff = new StringBuffer();
		int index = AC_MARKER.length() + 3; // offset past the marker before searching for the next separator
		boolean foundAC = false;
		boolean distanceRead = false;

		for (int i = 0; i < str.length(); i++)
		{
			if (str.substring(i, i + 2).compareTo(AC_MARKER) == 0)
			{
				foundAC = true;
				if (foundAC)
				{
					char sep = str.charAt(i - 1);
					int j;
					for (j = i + index; str.charAt(j) != sep; j++)
					{
					}
					j++;
					// If the field is empty, the loop does not run, distanceRead stays false and
					// the scan goes on to the next "AC".
					while (str.charAt(j) != sep)
					{
						buff.append(str.substring(j, j + 1));
						j++;
						if(str.charAt(j) == sep)
						{
							distanceRead = true;
						}

					}
				}
			}
			if (distanceRead)
			{
				break;
			}
		}
		// The parsed value is scaled by 1000 and also stored in the static field; for example
		// "12.5" gives 12500.0.
		distance = Float.parseFloat(buff.toString()) * 1000;
		return distance;
	}

}
