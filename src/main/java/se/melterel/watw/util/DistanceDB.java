package se.melterel.watw.util;

import com.aldabex.libpbx.PSystem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import se.melterel.watw.WATWEngine;

/**
 * The cities, distances and landmarks of the current language, their distance from the home city
 * and the walker's progress towards them, the units, and the settings kept in a record store.
 *
 * Internal units: kilometres and kilometres per hour.
 */
public class DistanceDB
{
	public static final int SORT_DISTANCE = 0;
	public static final int SORT_AZ = 1;

	// loadIncremental results, as WATWEngine.loadData reads them
	public static final int LOAD_NO_CSV = 1;
	public static final int LOAD_NO_CITY_FILE = 2;
	public static final int LOAD_NO_SETTINGS = 3;
	public static final int LOAD_NO_DIST_FILE = 5;
	public static final int LOAD_NO_LAND_FILE = 6;
	public static final int LOAD_DONE = Integer.MAX_VALUE;

	private static final String SETTINGS_STORE = "WATW-settings";
	private static final int HOME_NONE = -1;
	private static final int HOME_CUSTOM = -2;

	private static final double EARTH_RADIUS_KM = 6371.0;
	private static final double KM_PER_MILE = 1.609344;

	/** Each item with its distance, progress and arrival estimate. */
	public static class Info implements Comparable
	{
		public String name;
		public String eta = "";
		public int imageCode;
		public int percent;
		/** Kilometres: from home for a city, the length of a distance or landmark. */
		public double distance;
		public String descr;

		/** comparator SORT_DISTANCE or SORT_AZ */
		public int compareTo(Object object2, int comparator)
		{
			Info other = (Info) object2;
			if (comparator == SORT_AZ)
				return name.compareTo(other.name);
			return distance < other.distance ? -1 : (distance > other.distance ? 1 : 0);
		}

		/** Percent walked of the distance (at most 100) and the time left at the average speed. */
		void updateProgress()
		{
			double left = this.distance - DistanceDB.distance;
			percent = left <= 0 ? 100 : (int) (DistanceDB.distance * 100 / this.distance);
			if (left <= 0)
				eta = "";
			else if (velocity <= 0)
				eta = "-";
			else
			{
				long hours = (long) (left / velocity);
				if (hours < 48)
					eta = hours + "h";
				else if (hours < 24 * 730)
					eta = (hours / 24) + "d";
				else
					eta = (hours / (24 * 365)) + "y";
			}
		}
	}

	public static class City extends Info
	{
		public String country;
		/** 0: a city of the country, 1: its capital, 2: the capital heading of label 77 */
		public int capital;
		public String currency;
		public String languages;
		public String GMT;
		public String population;
		public int latH, latM, north, longH, longM, east;
		/** Signed degrees */
		double latitude, longitude;
		/** Row in the city file, or HOME_CUSTOM */
		int row;

		public String getNorth()
		{
			return WATWEngine.localize.getLabel(north == 1 ? 61 : 62);
		}

		public String getEast()
		{
			return WATWEngine.localize.getLabel(east == 1 ? 63 : 64);
		}

		public void printCity()
		{
			PSystem.Info(name + " " + latH + ":" + latM + getNorth() + " " + longH + ":" + longM + getEast());
		}

		/** Great-circle distance from home (0 without a home), then the progress. */
		public void reCalcDist()
		{
			distance = home == null ? 0 : greatCircleKm(home, this);
			updateProgress();
		}
	}

	public static class Distance extends Info
	{
	}

	public static City customCity = null;
	/** The "customize home" entry of the change-home list; its name is set by that page. */
	public static City customizeHomeCity = new City();

	public static int showCityHelp = 1;
	public static int showChangeHomeHelp = 1;
	public static int showResetHelp = 1;

	/** Walked distance, km */
	public static double distance = 0;
	/** Average speed since the first date of the sports file, km/h */
	public static double velocity = 0;

	private static City home = null;
	private static int speedUnit = 0;
	private static int distUnit = 0;

	private final Vector cities = new Vector();
	private final Vector distances = new Vector();
	private final Vector landmarks = new Vector();
	private boolean filesLoaded = false;
	private boolean settingsLoaded = false;
	private boolean sportsRead = false;
	private int desiredSort = SORT_DISTANCE;
	private int currentSort = SORT_DISTANCE;

	/**
	 * Loads what is not loaded yet: the data files, the settings and the sports file. Safe to call
	 * again with its last result. Returns 2, 5 or 6 for a missing data file, 0 or 1 (the given
	 * progress) when the sports file cannot be read, 3 when the settings store is empty and
	 * Integer.MAX_VALUE when all is loaded.
	 */
	public int loadIncremental(int progress)
	{
		if (!filesLoaded)
		{
			int failed = loadFiles();
			if (failed != 0)
				return failed;
			filesLoaded = true;
		}
		if (!settingsLoaded)
			settingsLoaded = loadSettingsFromRMS();
		if (!sportsRead)
			sportsRead = readSportsData();
		recalcAll();
		sortCities(0);

		if (!sportsRead)
			return progress == 0 ? 0 : LOAD_NO_CSV;
		if (!settingsLoaded)
			return LOAD_NO_SETTINGS;
		return LOAD_DONE;
	}

	/** Reads the three data files of the current language into the lists; 0 or the failing code. */
	private int loadFiles()
	{
		cities.removeAllElements();
		distances.removeAllElements();
		landmarks.removeAllElements();
		try
		{
			Stack rows = FileReader.getData(this, "/" + WATWEngine.localize.getLabel(Localize.CITY_FILE));
			for (int i = 0; i < rows.size(); i++)
			{
				Vector f = (Vector) rows.elementAt(i);
				if (f.size() < 14)
					continue;
				City c = new City();
				c.name = field(f, 0);
				c.country = field(f, 1);
				c.capital = Integer.parseInt(field(f, 2));
				c.currency = field(f, 3);
				c.languages = field(f, 4);
				c.GMT = field(f, 5);
				c.population = field(f, 6);
				c.latH = Integer.parseInt(field(f, 7));
				c.latM = Integer.parseInt(field(f, 8));
				c.north = Integer.parseInt(field(f, 9));
				c.longH = Integer.parseInt(field(f, 10));
				c.longM = Integer.parseInt(field(f, 11));
				c.east = Integer.parseInt(field(f, 12));
				c.imageCode = Integer.parseInt(field(f, 13));
				c.latitude = coordToDouble(c.north == 1 ? 1 : -1, c.latH, c.latM, 0);
				c.longitude = coordToDouble(c.east == 1 ? 1 : -1, c.longH, c.longM, 0);
				c.row = cities.size();
				cities.addElement(c);
			}
		}
		catch (Exception e)
		{
			return LOAD_NO_CITY_FILE;
		}
		if (cities.isEmpty())
			return LOAD_NO_CITY_FILE;
		if (!loadLengths(Localize.DIST_FILE, distances, true))
			return LOAD_NO_DIST_FILE;
		if (!loadLengths(Localize.LAND_FILE, landmarks, false))
			return LOAD_NO_LAND_FILE;
		return 0;
	}

	/** Rows of name, length in km, text, flag cell. */
	private boolean loadLengths(int fileLabel, Vector list, boolean distance)
	{
		try
		{
			Stack rows = FileReader.getData(this, "/" + WATWEngine.localize.getLabel(fileLabel));
			for (int i = 0; i < rows.size(); i++)
			{
				Vector f = (Vector) rows.elementAt(i);
				if (f.size() < 4)
					continue;
				Info item = distance ? new Distance() : new Info();
				item.name = field(f, 0);
				item.distance = Double.parseDouble(field(f, 1));
				item.descr = field(f, 2);
				item.imageCode = Integer.parseInt(field(f, 3));
				list.addElement(item);
			}
		}
		catch (Exception e)
		{
			return false;
		}
		return !list.isEmpty();
	}

	private static String field(Vector fields, int index)
	{
		return (String) fields.elementAt(index);
	}

	/**
	 * Reads the walked distance and the first date from the phone's sports file; false when it is
	 * missing or cannot be read.
	 */
	private static boolean readSportsData()
	{
		SportsDataHandler sports = SportsDataHandler.GetStaticInstance();
		sports.Init();
		if (!sports.Update())
			return false;
		if (DataHandler.readDistanceFromFile() != 0 || DataHandler.readTimeAndDateFromFile() != 0)
			return false;
		// The file gives its unit's distance times 1000
		distance = DataHandler.distance / 1000.0;
		if (SportsDataHandler.m_distanceUnit == SportsDataHandler.DISTFORMAT_mi)
			distance *= KM_PER_MILE;
		double hours = (System.currentTimeMillis() - DataHandler.timeAndDate) / 3600000.0;
		velocity = hours > 0 ? distance / hours : 0;
		return true;
	}

	/** Reloads the data files after a language change, keeping the home and the custom city. */
	public void reloadData()
	{
		int homeRow = home == null ? HOME_NONE : home.row;
		if (loadFiles() != 0)
			return;
		filesLoaded = true;
		if (homeRow >= 0)
			home = (City) cities.elementAt(homeRow);
		insertSorted(cities, customCity, currentSort);
		recalcAll();
		sortCities(0);
	}

	private void recalcAll()
	{
		for (int i = 0; i < cities.size(); i++)
			((City) cities.elementAt(i)).reCalcDist();
		for (int i = 0; i < distances.size(); i++)
			((Info) distances.elementAt(i)).updateProgress();
		for (int i = 0; i < landmarks.size(); i++)
			((Info) landmarks.elementAt(i)).updateProgress();
	}

	public Vector getCityListRef()
	{
		return cities;
	}

	public Vector getDistanceListRef()
	{
		return distances;
	}

	public Vector getLandmarkListRef()
	{
		return landmarks;
	}

	public void setCustomCity(String name, int latH, int latM, int north, int longH, int longM, int east, double latitude, double longitude)
	{
		fillCustomCity(name, latH, latM, north == 1 ? 1 : 0, longH, longM, east == 1 ? 1 : 0, latitude, longitude);
		customCity.reCalcDist();
		saveSettingsToRMS(getCurrentSettings());
	}

	/** north and east 1 or 0 */
	private static void fillCustomCity(String name, int latH, int latM, int north, int longH, int longM, int east, double latitude, double longitude)
	{
		if (customCity == null)
		{
			customCity = new City();
			customCity.row = HOME_CUSTOM;
		}
		customCity.name = name;
		customCity.latH = latH;
		customCity.latM = latM;
		customCity.north = north;
		customCity.longH = longH;
		customCity.longM = longM;
		customCity.east = east;
		customCity.latitude = latitude;
		customCity.longitude = longitude;
	}

	public boolean customIsHome()
	{
		return customCity != null && home == customCity;
	}

	public void setHome(City city)
	{
		home = city;
		recalcAll();
		sortCities(0);
	}

	public static City getHome()
	{
		return home;
	}

	public static String getHomeName()
	{
		return home == null ? null : home.name;
	}

	public int getDesiredSort()
	{
		return desiredSort;
	}

	public void setDesiredSort(int sort)
	{
		desiredSort = sort;
	}

	/** Sorts the city list from index start on, in the desired order. */
	public void sortCities(int start)
	{
		for (int i = start + 1; i < cities.size(); i++)
		{
			Object c = cities.elementAt(i);
			int j = i;
			while (j > start && ((Info) c).compareTo(cities.elementAt(j - 1), desiredSort) < 0)
			{
				cities.setElementAt(cities.elementAt(j - 1), j);
				j--;
			}
			cities.setElementAt(c, j);
		}
		currentSort = desiredSort;
	}

	public boolean isAlphaSorted()
	{
		return currentSort == SORT_AZ;
	}

	/** Inserts the city before the first one that comes after it; a null city is ignored. */
	public static void insertSorted(Vector list, City city, int comparator)
	{
		if (city == null)
			return;
		int i = 0;
		while (i < list.size() && city.compareTo(list.elementAt(i), comparator) >= 0)
			i++;
		list.insertElementAt(city, i);
	}

	/** Brings back the first-run settings, help texts included, and saves them. */
	public void reset()
	{
		cities.removeElement(customCity);
		customCity = null;
		home = null;
		desiredSort = SORT_DISTANCE;
		speedUnit = 0;
		distUnit = 0;
		showCityHelp = 1;
		showChangeHomeHelp = 1;
		showResetHelp = 1;
		recalcAll();
		sortCities(0);
		saveSettingsToRMS(getCurrentSettings());
	}

	public byte[] getCurrentSettings()
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try
		{
			out.writeInt(home == null ? HOME_NONE : home.row);
			out.writeBoolean(customCity != null);
			if (customCity != null)
			{
				out.writeUTF(customCity.name);
				out.writeInt(customCity.latH);
				out.writeInt(customCity.latM);
				out.writeInt(customCity.north);
				out.writeInt(customCity.longH);
				out.writeInt(customCity.longM);
				out.writeInt(customCity.east);
			}
			out.writeInt(desiredSort);
			out.writeInt(speedUnit);
			out.writeInt(distUnit);
			out.writeInt(showCityHelp);
			out.writeInt(showChangeHomeHelp);
			out.writeInt(showResetHelp);
			out.flush();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return bytes.toByteArray();
	}

	public void saveSettingsToRMS(byte[] settings)
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore(SETTINGS_STORE, true);
			if (store.getNumRecords() == 0)
				store.addRecord(settings, 0, settings.length);
			else
				store.setRecord(1, settings, 0, settings.length);
			store.closeRecordStore();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/** Applies the stored settings; false when the store is empty (the first run). */
	private boolean loadSettingsFromRMS()
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore(SETTINGS_STORE, true);
			byte[] record = store.getNumRecords() == 0 ? null : store.getRecord(1);
			store.closeRecordStore();
			if (record == null)
				return false;
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
			int homeRow = in.readInt();
			if (in.readBoolean())
			{
				String name = in.readUTF();
				int latH = in.readInt(), latM = in.readInt(), north = in.readInt();
				int longH = in.readInt(), longM = in.readInt(), east = in.readInt();
				fillCustomCity(name, latH, latM, north, longH, longM, east,
						coordToDouble(north == 1 ? 1 : -1, latH, latM, 0), coordToDouble(east == 1 ? 1 : -1, longH, longM, 0));
				insertSorted(cities, customCity, currentSort);
			}
			home = homeRow == HOME_CUSTOM ? customCity : findRow(homeRow);
			desiredSort = in.readInt();
			speedUnit = in.readInt();
			distUnit = in.readInt();
			showCityHelp = in.readInt();
			showChangeHomeHelp = in.readInt();
			showResetHelp = in.readInt();
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	private City findRow(int row)
	{
		for (int i = 0; i < cities.size(); i++)
			if (((City) cities.elementAt(i)).row == row)
				return (City) cities.elementAt(i);
		return null;
	}

	// Units: 0 = km/h and km, 1 = mph and miles

	public static void nextSpeedUnit()
	{
		speedUnit = (speedUnit + 1) % 2;
	}

	public static void nextDistUnit()
	{
		distUnit = (distUnit + 1) % 2;
	}

	public static int getSpeedUnit()
	{
		return speedUnit;
	}

	public static int getDistUnit()
	{
		return distUnit;
	}

	public static double getSelectedSpeedFactor()
	{
		return speedUnit == 0 ? 1.0 : 1.0 / KM_PER_MILE;
	}

	public static double getSelectedDistFactor()
	{
		return distUnit == 0 ? 1.0 : 1.0 / KM_PER_MILE;
	}

	public static String getSpeedUnitAsString()
	{
		return WATWEngine.localize.getLabel(speedUnit == 0 ? 41 : 42);
	}

	public static String getDistUnitAsString()
	{
		return WATWEngine.localize.getLabel(distUnit == 0 ? 43 : 45);
	}

	/** sign 1 for north or east, -1 for south or west */
	public static double coordToDouble(int sign, int deg, int min, int sec)
	{
		return sign * (deg + min / 60.0 + sec / 3600.0);
	}

	/** Haversine distance. CLDC 1.1 Math has no inverse trigonometry, so atan is computed here. */
	static double greatCircleKm(City a, City b)
	{
		double dLat = Math.toRadians(b.latitude - a.latitude) / 2;
		double dLon = Math.toRadians(b.longitude - a.longitude) / 2;
		double h = Math.sin(dLat) * Math.sin(dLat)
				+ Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLon) * Math.sin(dLon);
		return 2 * EARTH_RADIUS_KM * atan(Math.sqrt(h), Math.sqrt(1 - h));
	}

	/** atan(y / x) for y, x >= 0, not both 0. */
	private static double atan(double y, double x)
	{
		if (y > x)
			return Math.PI / 2 - atan(x, y);
		double t = y / x;
		// Halve the angle twice, then sum the series: atan t = t - t^3/3 + t^5/5 ...
		t = t / (1 + Math.sqrt(1 + t * t));
		t = t / (1 + Math.sqrt(1 + t * t));
		double sum = 0, term = t;
		for (int n = 1; n < 40; n += 2)
		{
			sum += term / n;
			term *= -t * t;
		}
		return 4 * sum;
	}
}
