/*
 * Exercises DataBaseHelper directly on a database that each test creates and opens first. One test
 * inserts a state and updates it in place; the other checks that the winery readers report the
 * same visited and favourite flags.
 */
package com.rennolio.passport;

import static org.junit.Assert.*;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataBaseHelperTest {

	/**
	 * createDataBase runs before openDataBase, so the open call has a database file to work on.
	 */
	private DataBaseHelper open() throws Exception {
		DataBaseHelper db = new DataBaseHelper(TestSupport.app());
		db.createDataBase();
		db.openDataBase();
		return db;
	}

	@Test
	public void statesAreAddedThenUpdatedInPlace() throws Exception {
		DataBaseHelper db = open();
		// doesStateExists returns 0 for an absent state and the state's own id once the row
		// exists, as the two checks show.
		assertEquals(0, db.doesStateExists("5"));
		db.addStates(5, "California", "CA", 1);
		assertEquals(5, db.doesStateExists("5"));
		// Updating with the same id replaces the active value (1 becomes 2) and does not add a
		// second row.
		db.updateStates(5, "California", "CA", 2);
		ArrayList<GetterSetter> states = db.getAllStates();
		assertEquals(1, states.size());
		assertEquals(2, states.get(0).getSActive());
		assertEquals("CA", db.getStateCode("5"));
		assertEquals(5, db.getStateId("California"));
	}

	@Test
	public void wineryReadersAgreeOnVisitedAndFavourite() throws Exception {
		DataBaseHelper db = open();
		// The last two string arguments are the visited and favourite flags ("1" and "0"), which
		// both readers must return unchanged.
		db.AddWinery(12, "Oak Hill", "1 Vine Rd", "", "Sonoma", 5, "95476", 38.29f, -122.46f, 0, 1, "", "", "",
				"", "", "", "", "", "", "1", "0");
		GetterSetter all = db.getAllWineries(5).get(0);
		GetterSetter found = db.getSearchWineries("Oak", 5).get(0);
		for (GetterSetter w : new GetterSetter[] { all, found }) {
			assertEquals("1", w.getWisvisited());
			assertEquals("0", w.getWisfavorite());
		}
		// After the favourite update, the city search for "Son" returns the row with favourite
		// "1". The zip search for "99" finds nothing because the stored zip is 95476.
		db.updateFavorites("1", "12");
		db.updateStamp("12");
		assertEquals("1", db.getCityWineries("Son", 5).get(0).getWisfavorite());
		assertEquals("1", db.getFavValueforWinery(12));
		assertTrue(db.getZipWineries("99", 5).isEmpty());
	}
}
