/*
 * Opens the database through DBHelper on the Robolectric application, then checks that it is
 * reused while open, reopens after a double close, and keeps its bundled rows and new inserts
 * across helper instances.
 */
package com.jaldarix.utility;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
	/** First use copies the bundled database; one helper reopens after close and closes safely twice. */
	@Test
	public void copiesOnFirstUseAndOpensWritable() {
		DBHelper helper = new DBHelper(RuntimeEnvironment.getApplication());
		// Robolectric starts each test with empty app storage, so nothing has been copied before
		// the first open.
		assertFalse(helper.checkDataBase());
		SQLiteDatabase db = helper.openDataBase();
		assertTrue(helper.checkDataBase());
		// While the helper is open, a second open returns the same handle rather than a new
		// connection.
		assertSame(db, helper.openDataBase());
		ContentValues v = new ContentValues();
		v.put("mydeck_id", "9");
		v.put("mycard_id", "1001");
		assertTrue(db.insert("mydeck_mycard", null, v) != -1);
		helper.close();
		helper.close();
		// Deck 104 is part of the bundled data, so at least five rows here show that the copied
		// file was opened, not an empty new database.
		Cursor c = helper.openDataBase().rawQuery("select count(*) from deck_card where deck_id=?", new String[] { "104" });
		assertTrue(c.moveToNext());
		assertTrue(c.getInt(0) >= 5);
		c.close();
		// A second helper sees the row inserted through the first, so the insert reached the
		// shared database file.
		Cursor mine = new DBHelper(RuntimeEnvironment.getApplication()).openDataBase().rawQuery("select mycard_id from mydeck_mycard where mydeck_id=?", new String[] { "9" });
		assertEquals(1, mine.getCount());
		mine.close();
		helper.close();
	}
}
