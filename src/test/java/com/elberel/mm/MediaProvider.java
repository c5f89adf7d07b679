/*
 * Answers media content URIs from a static map of URI to file path. Tests fill the map directly
 * for images to be picked. insert registers a new item whose path is a numbered file in the cache
 * directory, and openFile then opens that file, so a write after an insert lands there. The static
 * fields keep their contents across tests, and nothing here clears them.
 */
package com.elberel.mm;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's media provider for tests: maps image URIs to the files behind them, and takes images
 * that the app inserts, writes and deletes.
 */
public class MediaProvider extends ContentProvider {

	/**
	 * Lookups use Uri equality, so keys must equal the URI the app queries.
	 */
	public static final Map<Uri, String> files = new HashMap<Uri, String>();
	public static final List<ContentValues> inserted = new ArrayList<ContentValues>();
	/** When set, the gallery takes no new image. */
	public static boolean full;

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// An unknown URI yields a null cursor, not an empty one.
		String path = files.get(uri);
		if (path == null) {
			return null;
		}
		MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
		cursor.addRow(new Object[] { path });
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return "image/png";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// While full is set, insert returns null and records nothing.
		if (full) {
			return null;
		}
		inserted.add(values);
		// The id is the insert count, so the first insert gets id 1 and file media1. The list only
		// grows, so delete never lets a number repeat.
		Uri item = ContentUris.withAppendedId(uri, inserted.size());
		files.put(item, new File(getContext().getCacheDir(), "media" + inserted.size()).getPath());
		return item;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// An unknown URI gives a null path, and new File(null) throws NullPointerException.
		return ParcelFileDescriptor.open(new File(files.get(uri)), ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Delete and update report one row only for a known URI; update changes nothing.
		return files.remove(uri) == null ? 0 : 1;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return files.containsKey(uri) ? 1 : 0;
	}
}
