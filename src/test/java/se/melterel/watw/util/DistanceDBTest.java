/*
 * Checks DistanceDB with the program started once for the whole class. It covers great-circle
 * distances from a home, sorting by distance and by name, ordered insertion, unit switching,
 * saving settings to the record store and reading them back, and the codes loadIncremental returns
 * when a part is missing. The tests share DistanceDB's static state: home, custom city, units and
 * help flag.
 */
package se.melterel.watw.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import se.melterel.watw.Phone;
import se.melterel.watw.WATWEngine;

/** The rules the jobs rest on, through DistanceDB with the program running on the phone. */
public class DistanceDBTest
{
	/**
	 * Home folder for this class; the last test deletes the sports file under it.
	 */
	private static File phone;

	@BeforeClass
	public static void startPhone() throws Exception
	{
		phone = Phone.home("distancedb", Phone.CSV);
		Phone.start(phone, "en-US");
	}

	/**
	 * Returns a new DistanceDB after one loadIncremental(0) call, which the last test shows fills
	 * the 18-city list.
	 */
	private static DistanceDB loaded()
	{
		DistanceDB db = new DistanceDB();
		db.loadIncremental(0);
		return db;
	}

	private static DistanceDB.City city(DistanceDB db, String name)
	{
		// Matches exact names in list order; a missing city fails with an AssertionError naming it
		// rather than returning null.
		Vector list = db.getCityListRef();
		for (int i = 0; i < list.size(); i++)
			if (((DistanceDB.City) list.elementAt(i)).name.equals(name))
				return (DistanceDB.City) list.elementAt(i);
		throw new AssertionError(name);
	}

	/** The haversine distance with the JVM's asin, from degrees and minutes. */
	private static double expectedKm(double lat1, double lon1, double lat2, double lon2)
	{
		// Haversine with the half angles: h = sin²(dLat) + cos lat1·cos lat2·sin²(dLon), and the
		// distance is 2·6371·asin(√h) on a 6371 km radius.
		double dLat = Math.toRadians(lat2 - lat1) / 2, dLon = Math.toRadians(lon2 - lon1) / 2;
		double h = Math.pow(Math.sin(dLat), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon), 2);
		return 2 * 6371 * Math.asin(Math.sqrt(h));
	}

	@Test
	public void distanceFromHomeIsTheGreatCircleOverShortAndLongWays()
	{
		DistanceDB db = loaded();
		db.setHome(city(db, "London"));
		// 51°30'N and 0°7'W as decimal degrees, with west and south negative, as for Sydney's
		// 33°52'S below.
		double london[] = { 51 + 30 / 60.0, -(0 + 7 / 60.0) };
		// A 0.01 km tolerance allows small differences from the JVM's asin used here.
		assertEquals(expectedKm(london[0], london[1], 48 + 51 / 60.0, 2 + 21 / 60.0), city(db, "Paris").distance, 0.01);
		assertEquals(expectedKm(london[0], london[1], -(33 + 52 / 60.0), 151 + 13 / 60.0), city(db, "Sydney").distance, 0.01);
		// The home is 0 km from itself and counts as 100 percent reached.
		assertEquals(0, city(db, "London").distance, 0.0);
		assertEquals(100, city(db, "London").percent);
	}

	@Test
	public void sortsByDistanceAndByNameAndInsertsInOrder()
	{
		DistanceDB db = loaded();
		db.setHome(city(db, "Rome"));
		// Sort 0 orders by distance, so Rome at 0 km comes first; sort 1 orders by name.
		db.setDesiredSort(0);
		db.sortCities(0);
		Vector list = db.getCityListRef();
		for (int i = 1; i < list.size(); i++)
			assertTrue(((DistanceDB.City) list.elementAt(i - 1)).distance <= ((DistanceDB.City) list.elementAt(i)).distance);
		assertEquals("Rome", ((DistanceDB.City) list.elementAt(0)).name);
		assertTrue(!db.isAlphaSorted());

		db.setDesiredSort(1);
		db.sortCities(0);
		assertTrue(db.isAlphaSorted());
		for (int i = 1; i < list.size(); i++)
			assertTrue(((DistanceDB.City) list.elementAt(i - 1)).name.compareTo(((DistanceDB.City) list.elementAt(i)).name) <= 0);

		db.setDesiredSort(0);
		db.sortCities(0);
		DistanceDB.City paris = city(db, "Paris");
		// Paris is removed and put back, and it must land between its distance neighbours.
		// Inserting null adds nothing, since the list is back at its full 18.
		list.removeElement(paris);
		DistanceDB.insertSorted(list, paris, 0);
		DistanceDB.insertSorted(list, null, 0);
		int at = list.indexOf(paris);
		assertTrue(((DistanceDB.City) list.elementAt(at - 1)).distance <= paris.distance);
		assertTrue(((DistanceDB.City) list.elementAt(at + 1)).distance >= paris.distance);
		assertEquals(18, list.size());
	}

	@Test
	public void aUnitSwitchChangesFactorAndName()
	{
		// Starts from distance unit 0, km, with factor 1.
		assertEquals(0, DistanceDB.getDistUnit());
		assertEquals("km", DistanceDB.getDistUnitAsString());
		assertEquals(1.0, DistanceDB.getSelectedDistFactor(), 0.0);
		DistanceDB.nextDistUnit();
		DistanceDB.nextSpeedUnit();
		assertEquals("mi", DistanceDB.getDistUnitAsString());
		assertEquals("mph", DistanceDB.getSpeedUnitAsString());
		// Miles use the factor 1/1.609344 ≈ 0.6214 for distance and for speed; a km value times
		// the factor gives miles.
		assertEquals(1 / 1.609344, DistanceDB.getSelectedDistFactor(), 1e-9);
		assertEquals(1 / 1.609344, DistanceDB.getSelectedSpeedFactor(), 1e-9);
		// The second switch brings the speed back to km/h, so the speed units cycle in two steps.
		DistanceDB.nextDistUnit();
		DistanceDB.nextSpeedUnit();
		assertEquals("km/h", DistanceDB.getSpeedUnitAsString());
	}

	@Test
	public void settingsSavedAreReadBackByANewDistanceDB()
	{
		DistanceDB db = loaded();
		db.setHome(city(db, "Tokyo"));
		// The custom city is at 47°30' with sign -1 and 120°15' with sign 1; coordToDouble takes
		// sign, degrees, minutes and a last 0 in that order.
		db.setCustomCity("Hut", 47, 30, -1, 120, 15, 1, DistanceDB.coordToDouble(-1, 47, 30, 0), DistanceDB.coordToDouble(1, 120, 15, 0));
		db.setDesiredSort(1);
		DistanceDB.nextSpeedUnit();
		DistanceDB.showCityHelp = 0;
		// Saves the settings as they are here; every value changed below must come back from the
		// record store.
		db.saveSettingsToRMS(db.getCurrentSettings());

		// Changes each saved value in memory, so the new DistanceDB can only match by reading the
		// record.
		DistanceDB.nextSpeedUnit();
		DistanceDB.showCityHelp = 1;
		DistanceDB.customCity = null;
		db.setHome(null);

		DistanceDB again = loaded();
		assertEquals("Tokyo", DistanceDB.getHomeName());
		assertEquals("Hut", DistanceDB.customCity.name);
		// The -1 sign reads back as north 0.
		assertEquals(0, DistanceDB.customCity.north);
		assertEquals(120, DistanceDB.customCity.longH);
		assertTrue(again.getCityListRef().contains(DistanceDB.customCity));
		assertEquals(1, again.getDesiredSort());
		assertEquals(1, DistanceDB.getSpeedUnit());
		assertEquals(0, DistanceDB.showCityHelp);

		// reset() restores the first-start home, custom city, speed unit and help flag.
		again.reset();
		assertEquals(null, DistanceDB.getHome());
		assertEquals(null, DistanceDB.customCity);
		assertEquals(0, DistanceDB.getSpeedUnit());
		assertEquals(1, DistanceDB.showCityHelp);
	}

	@Test
	public void loadIncrementalReportsWhatIsMissingAndCanBeCalledAgain() throws Exception
	{
		DistanceDB db = new DistanceDB();
		// Writes a settings record so that the full load below succeeds.
		db.saveSettingsToRMS(db.getCurrentSettings());
		// Integer.MAX_VALUE means all parts loaded. A second call with it returns the same value
		// and keeps the same list object.
		assertEquals(Integer.MAX_VALUE, db.loadIncremental(0));
		Vector cities = db.getCityListRef();
		assertEquals(Integer.MAX_VALUE, db.loadIncremental(Integer.MAX_VALUE));
		assertSame(cities, db.getCityListRef());
		assertEquals(18, cities.size());

		// Reads the localizer's private textLabels by reflection; entries 2 to 4 of its first row
		// are names of files that the load opens.
		String[] labels = ((String[][]) field(WATWEngine.localize, "textLabels"))[0];
		int[] codes = { 2, 5, 6 };
		for (int label = 2; label <= 4; label++)
		{
			String file = labels[label];
			labels[label] = "missing.txt";
			// Each missing file gives its own code: label 2 gives 2, label 3 gives 5 and label 4
			// gives 6. Each name is put back so the next case sees the other files.
			assertEquals(codes[label - 2], new DistanceDB().loadIncremental(0));
			labels[label] = file;
		}

		// With no settings record store the load returns 3, yet the 18 cities are already in the
		// list.
		RecordStore.deleteRecordStore("WATW-settings");
		db = new DistanceDB();
		assertEquals(3, db.loadIncremental(0));
		assertEquals(18, db.getCityListRef().size());

		// With the sports file gone, the call from step 0 returns 0 and the call from step 1
		// returns 1, and the 18 cities still load.
		new File(phone, ".microemulator/filesystem/c/Sports/sportsstats.csv").delete();
		db = new DistanceDB();
		assertEquals(0, db.loadIncremental(0));
		assertEquals(1, db.loadIncremental(1));
		assertEquals(18, db.getCityListRef().size());
	}

	private static Object field(Object target, String name) throws Exception
	{
		// getDeclaredField finds only fields declared in the target's own class, private ones
		// included once setAccessible is called.
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(target);
	}
}
