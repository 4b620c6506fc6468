package com.brivovio.mainmodule.android.databaseModule;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tables that createTable makes. */
@RunWith(RobolectricTestRunner.class)
public class DBAdapterTest {
	@Test
	public void upgradeinfoTakesItsThreeValues() {
		DBAdapter adapter = new DBAdapter(RuntimeEnvironment.getApplication());
		adapter.createTable("upgradeinfo");
		SQLiteDatabase db = adapter.getWritableDatabase();
		try {
			db.execSQL("insert into upgradeinfo values(null, ?, ?, ?)", new Object[] { 2048L, 3, 99L });
			try (Cursor cursor = db.rawQuery("select size, version, time from upgradeinfo", null)) {
				cursor.moveToFirst();
				assertEquals(2048L, cursor.getLong(0));
				assertEquals(3, cursor.getInt(1));
				assertEquals(99L, cursor.getLong(2));
			}
		} finally {
			adapter.close();
		}
	}
}
