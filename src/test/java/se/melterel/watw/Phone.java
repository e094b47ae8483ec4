package se.melterel.watw;

import com.aldabex.libpbx.PDL;
import com.aldabex.libpbx.PSystem;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.microemu.app.Headless;

import se.melterel.watw.util.DistanceDB;

/**
 * Test fixture: starts WATWApplication in MicroEmulator headless, in this JVM, as the README starts
 * it, and drives it by keys. The phone's home (RMS files and file-system roots) is a folder under
 * target/, given by the test.
 */
public class Phone
{
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, BACK = -7, CLEAR = -11, KEY_1 = 49, KEY_2 = 50, KEY_5 = 53, KEY_9 = 57;

	/** A sports file: two sessions, 12.5 km in all on the 'AC' row, the first on 2026-12-01. */
	public static final String CSV = "[Sony Ericsson Training Data Export Format Version 1.0]\r\n"
			+ "DateFormat,TimeFormat,DistanceUnit,EnergyUnit,SpeedUnit,OldestDate\r\n"
			+ "YYYY-MM-DD,HH:mm:ss,Km,kJ,KPH,2026-12-01\r\n"
			+ "\r\n"
			+ "Id,DateStart,TimeStart,ItemType,LapNbr,Duration,StepsTaken,Distance,Energy,MaxSpeed,MinSpeed,AvgSpeed\r\n"
			+ "1,2026-12-01,08:00:00,TN,1,3600,9000,7.5,1500,9.0,5.0,7.5\r\n"
			+ "2,2026-12-05,08:00:00,TN,1,2400,6000,5.0,1000,8.0,6.0,7.5\r\n"
			+ "3,,,AC,,,,12.5,2500,,,\r\n";

	public static WATWEngine engine;

	/** The page text that the last startAgain printed. */
	public static String shownText;

	/** A fresh phone folder; csv, when not null, is put where the phone's sports file goes. */
	public static File home(String name, String csv) throws Exception
	{
		File home = new File("target/phones/" + name).getAbsoluteFile();
		delete(home);
		File sports = new File(home, ".microemulator/filesystem/c/Sports");
		sports.mkdirs();
		if (csv != null)
		{
			FileOutputStream out = new FileOutputStream(new File(sports, "sportsstats.csv"));
			out.write(csv.getBytes("UTF-8"));
			out.close();
		}
		return home;
	}

	private static void delete(File f)
	{
		File[] children = f.listFiles();
		if (children != null)
			for (int i = 0; i < children.length; i++)
				delete(children[i]);
		f.delete();
	}

	/** Starts the MIDlet with its settings kept in files under home, and waits for its first page. */
	public static WATWEngine start(File home, String locale) throws Exception
	{
		System.setProperty("user.home", home.getPath());
		System.setProperty("microedition.locale", locale);
		Headless.main(new String[] { "--rms", "file", "--appclassloader", "system", "se.melterel.watw.WATWApplication" });
		for (int i = 0; i < 400 && (PSystem.l_pEngine == null || ((WATWEngine) PSystem.l_pEngine).m_gameState == WATWEngine.GS_Splash); i++)
			Thread.sleep(25);
		engine = (WATWEngine) PSystem.l_pEngine;
		settle();
		return engine;
	}

	/**
	 * A start in a new process: starts the MIDlet on the phone folder args[0] with locale args[1],
	 * presses the keys that follow and prints the page, the home, the page's help flag and units.
	 */
	public static void main(String[] args) throws Exception
	{
		start(new File(args[0]), args[1]);
		for (int i = 2; i < args.length; i++)
			press(Integer.parseInt(args[i]));
		Object help;
		try
		{
			help = get(page(), "showHelp");
		}
		catch (NoSuchFieldException e)
		{
			help = "-";
		}
		try
		{
			System.out.println("text=" + text(page(), "multiLineText"));
		}
		catch (Exception e)
		{
		}
		System.out.println("page=" + pageIndex() + " home=" + DistanceDB.getHomeName() + " help=" + help
				+ " units=" + DistanceDB.getSpeedUnit() + DistanceDB.getDistUnit());
		System.exit(0);
	}

	/** Runs main in a new JVM on the same phone folder and returns what it printed. */
	public static String startAgain(File home, String locale, int[] keys) throws Exception
	{
		java.util.List cmd = new java.util.ArrayList(java.util.Arrays.asList(new String[] {
				new File(System.getProperty("java.home"), "bin/java").getPath(), "-Djava.awt.headless=true",
				"-cp", System.getProperty("java.class.path"), Phone.class.getName(), home.getPath(), locale }));
		for (int i = 0; i < keys.length; i++)
			cmd.add(String.valueOf(keys[i]));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(p.getInputStream(), "UTF-8"));
		String line, last = "";
		while ((line = in.readLine()) != null)
			if (line.startsWith("page="))
				last = line;
			else if (line.startsWith("text="))
				shownText = line.substring(5);
		p.waitFor();
		return last;
	}

	/** On the first start's change-home page: hides its help, then picks the list entry at index. */
	public static void firstHome(int index) throws Exception
	{
		press(SOFT_LEFT);
		press(DOWN, index);
		press(SELECT);
	}

	/** A first start with the sports file: London becomes the home, then the city list without its help. */
	public static void cityListFromLondon(String phone) throws Exception
	{
		start(home(phone, CSV), "en-US");
		firstHome(9);
		press(SELECT);
		press(SOFT_LEFT);
	}

	/** From a page whose Back leads to the main menu: sorts the cities A-Z in Settings, then opens the city list. */
	public static void sortAToZ() throws Exception
	{
		press(BACK);
		press(DOWN, 2);
		press(SELECT); // Settings
		press(DOWN, 2);
		press(SELECT); // sort A-Z
		press(BACK);
		press(UP, 2);
		press(SELECT);
	}

	/** True while the engine thread still draws frames. */
	public static boolean alive() throws Exception
	{
		long frame = engine.m_currTime;
		Thread.sleep(300);
		return engine.m_currTime != frame;
	}

	/** The page on screen: the error state's page, or the current one. */
	public static MenuPage page()
	{
		return engine.m_gameState == WATWEngine.GS_Error ? engine.m_errorMenuPage : engine.m_currentMenuPage;
	}

	public static int pageIndex()
	{
		for (int i = 0; i < WATWEngine.MENUPAGE_COUNT; i++)
			if (engine.m_menuPages[i] == page())
				return i;
		return -1;
	}

	public static void press(int key) throws Exception
	{
		engine.keyPressed(key);
		engine.keyReleased(key);
		settle();
	}

	public static void press(int key, int times) throws Exception
	{
		for (int i = 0; i < times; i++)
			press(key);
	}

	/** Holds a key down for a number of frames. */
	public static void hold(int key, long millis) throws Exception
	{
		engine.keyPressed(key);
		Thread.sleep(millis);
		engine.keyReleased(key);
		settle();
	}

	/** Waits until no page change is pending and the page has slid fully in. */
	public static void settle() throws Exception
	{
		for (int i = 0; i < 200; i++)
		{
			Thread.sleep(20);
			MenuPage p = page();
			if (engine.m_desiredMenuPage == null && p != null && p.IsFullyShown())
				break;
		}
		Thread.sleep(60);
	}

	/** False once the MIDlet has ended and the emulator shows its launcher. */
	public static boolean running()
	{
		return org.microemu.MIDletBridge.getCurrentMIDlet() instanceof WATWApplication;
	}

	/** The lines of a page's wrapped text, joined by spaces. */
	public static String text(Object page, String field) throws Exception
	{
		PDL lines = (PDL) get(page, field);
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < lines.GetLength(); i++)
			s.append(lines.GetByIndex(i)).append(' ');
		return s.toString();
	}

	public static Object get(Object target, String name) throws Exception
	{
		for (Class c = target.getClass(); c != null; c = c.getSuperclass())
		{
			try
			{
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(target);
			}
			catch (NoSuchFieldException e)
			{
			}
		}
		throw new NoSuchFieldException(name);
	}

	public static DistanceDB db()
	{
		return engine.distanceDB;
	}

	/** The name of the city at an index of the city list. */
	public static String city(int index)
	{
		return ((DistanceDB.City) db().getCityListRef().elementAt(index)).name;
	}
}
