/*
 * Stands in for the system media provider in Robolectric tests. install registers it under
 * MediaStore.AUTHORITY, and onCreate makes an in-memory database with images, video and audio
 * tables that share the same columns. query, insert, update and delete go straight to the table
 * the URI names. add acts as the media scanner: it writes the file, then inserts its row through
 * the ContentResolver, which routes back into insert. slowNext lets a test hold one query open.
 */
package com.nortenor.screenshare.webvideo;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import org.robolectric.Robolectric;

/**
 * Android's MediaStore, played by the test host: a content provider under MediaStore.AUTHORITY
 * with one in-memory SQLite table per collection (images, video, audio), so the app's queries
 * (projection, selection, sort order) run against real rows. {@link #add} writes a real file and
 * inserts its row the way the media scanner would.
 */
public class MediaStoreHost extends ContentProvider {
    /**
     * Columns use MediaStore's names so the app's projections and selections resolve; any column a
     * row doesn't set, such as width or height, stays null.
     */
    private static final String COLUMNS = "(_id INTEGER PRIMARY KEY, _data TEXT, bucket_id TEXT, "
            + "bucket_display_name TEXT, _display_name TEXT, mime_type TEXT, date_added INTEGER, "
            + "datetaken INTEGER, duration INTEGER, _size INTEGER, width INTEGER, height INTEGER, artist TEXT)";
    private SQLiteDatabase db;
    /** When set, the next query takes it and waits until it opens: a MediaStore slow to answer. */
    public volatile CountDownLatch slowNext;

    /** Registers a new, empty MediaStore with the test's ContentResolver. */
    public static MediaStoreHost install() {
        return Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        // A null path gives a database that lives only in memory and goes away with the provider.
        db = SQLiteDatabase.create(null);
        for (String table : new String[]{"images", "video", "audio"}) {
            db.execSQL("CREATE TABLE " + table + " " + COLUMNS);
        }
        return true;
    }

    /** content://media/external/{images|video|audio}/media: the second segment names the table. */
    private static String table(Uri uri) {
        // Index 1 of external/images/media is images; a URI whose second segment names no table
        // makes SQLite fail.
        return uri.getPathSegments().get(1);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The latch is read and cleared before waiting, so one latch holds back exactly one query.
        // An interrupt ends the wait early; the query still runs, with the interrupt flag
        // restored.
        CountDownLatch slow = slowNext;
        slowNext = null;
        try {
            if (slow != null) {
                slow.await();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // insertOrThrow throws on a failed insert instead of returning -1, so the returned URI
        // always carries a real row id, such as 1 for the first row of a table.
        return ContentUris.withAppendedId(uri, db.insertOrThrow(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Writes the file and adds its row to the collection; its folder is its bucket (id from the
     * folder path, as MediaStore does). Returns the file.
     */
    public File add(Uri collection, File file, byte[] content, String mimeType, long dateAdded,
                    Long durationMs, String artist) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        File folder = file.getParentFile();
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        // The bucket id is String.hashCode of the lower-cased absolute folder path, stored as
        // text, so every file in one folder shares a bucket.
        row.put("bucket_id", String.valueOf(folder.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode()));
        row.put("bucket_display_name", folder.getName());
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        row.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        row.put(MediaStore.MediaColumns.DATE_ADDED, dateAdded);
        // date_added is in seconds and datetaken in milliseconds, so 1000 becomes 1000000.
        row.put("datetaken", dateAdded * 1000);
        row.put("duration", durationMs);
        // Measured after the write, so it equals content.length.
        row.put(MediaStore.MediaColumns.SIZE, file.length());
        row.put("artist", artist);
        getContext().getContentResolver().insert(collection, row);
        return file;
    }
}
