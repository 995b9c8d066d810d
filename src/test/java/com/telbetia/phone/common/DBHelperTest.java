/*
 * Checks the schema that DBHelper builds for a new database file: seeded city rows, no area rows
 * for city 14, and one lasttime row. It checks that a trigger copies each pushmsg createtime into
 * lasttime.pushlasttime. It also checks that onUpgrade from version 1 to 2 adds a robotmsg column
 * to an existing chatmsg table.
 */
package com.telbetia.phone.common;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DBHelperTest {

    /**
     * Reads the first column of the first row of a single-value query such as count(*), and closes
     * the cursor even when the read throws.
     */
    private static int count(SQLiteDatabase db, String sql) {
        Cursor c = db.rawQuery(sql, null);
        try {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            c.close();
        }
    }

    @Test
    public void createsTablesWithSeedRowsAndTriggers() {
        // Opening the writable database on a fresh file runs the helper's create step, which lays
        // down the tables, seed rows and triggers checked below.
        SQLiteDatabase db = DBHelper.getInstance(RuntimeEnvironment.getApplication(), "13900000000.db")
                .getWritableDatabase();
        assertEquals(17, count(db, "select count(*) from city"));
        assertEquals(0, count(db, "select count(*) from area where cityid = 14"));
        assertEquals(1, count(db, "select count(*) from lasttime"));
        // No value is written to lasttime here, so the pushlasttime read back can only come from a
        // trigger on the pushmsg insert.
        db.execSQL("insert into pushmsg (msgid, msgtype, createtime) values ('1', 'A', '20260101120000')");
        Cursor c = db.rawQuery("select pushlasttime from lasttime", null);
        c.moveToFirst();
        assertEquals("20260101120000", c.getString(0));
        c.close();
    }

    @Test
    public void upgradeFromVersionOneAddsRobotColumn() {
        DBHelper helper = DBHelper.getInstance(RuntimeEnvironment.getApplication(), "old.db");
        // The upgrade runs on a separate in-memory database that has only an old chatmsg table,
        // not on the helper's own file.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE chatmsg (msgid VARCHAR(20))");
        helper.onUpgrade(db, 1, 2);
        db.execSQL("insert into chatmsg (msgid) values ('1')");
        Cursor c = db.rawQuery("select robotmsg from chatmsg", null);
        c.moveToFirst();
        // The row is inserted without robotmsg, so reading "" shows that the added column defaults
        // to an empty string.
        assertEquals("", c.getString(0));
        c.close();
    }
}
