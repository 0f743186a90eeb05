/*
 * Builds the Room database in memory and checks that it is the generated implementation and that
 * opening it accepts the schema. It then writes and reads one row of the MediaModelDB table
 * through raw SQL. The plain Application class replaces the app's own, and main-thread queries are
 * allowed because the test runs on the main thread.
 */
package com.nortenor.screenshare.webvideo.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import androidx.room.Room;
import androidx.sqlite.db.SupportSQLiteDatabase;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppDatabaseTest {

    @Test
    public void roomOpensTheSchemaAndValidatesTheMediaTable() {
        AppDatabase db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase.class)
                .allowMainThreadQueries().build();
        assertTrue(db instanceof AppDatabase_Impl);

        SupportSQLiteDatabase sql = db.getOpenHelper().getWritableDatabase();
        // The insert names every column except uid, so uid has to be filled in by the database.
        sql.execSQL("INSERT INTO MediaModelDB (media_name, media_path, Media_type, timeStamp) VALUES ('a', '/a.mp4', 1, 5)");
        try (Cursor cursor = sql.query("SELECT uid, media_name FROM MediaModelDB")) {
            assertTrue(cursor.moveToFirst());
            // The first row gets uid 1, which shows uid is an automatically generated key.
            assertEquals(1, cursor.getLong(0));
            assertEquals("a", cursor.getString(1));
        }
        db.close();
    }
}
