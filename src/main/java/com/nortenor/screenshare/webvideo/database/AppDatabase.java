/*
 * Declares the Room database at schema version 1, with one entity table built from MediaModelDB.
 */
package com.nortenor.screenshare.webvideo.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.nortenor.screenshare.webvideo.model.MediaModelDB;

@Database(entities = {MediaModelDB.class}, version = 1)
public abstract class AppDatabase extends RoomDatabase {
}
