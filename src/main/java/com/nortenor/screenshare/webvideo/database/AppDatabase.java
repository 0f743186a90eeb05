package com.nortenor.screenshare.webvideo.database;

import androidx.room.RoomDatabase;

/**
 * Abstract so that Room supplies the concrete subclass, AppDatabase_Impl.
 */
public abstract class AppDatabase extends RoomDatabase {
}
