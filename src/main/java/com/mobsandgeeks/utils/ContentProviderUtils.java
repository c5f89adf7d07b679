package com.mobsandgeeks.utils;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class ContentProviderUtils {

    /**
     * Maps an image content URI, such as one picked from the gallery, to its file path.
     *
     * @param activity
     * @param uri
     * @return The absolute file path, or {@code null} when the URI maps to no file
     */
    public static String absolutePathForImageUri(Activity activity, Uri uri) {
        if (uri == null) {
            return null;
        }
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) : null;
        } finally {
            cursor.close();
        }
    }
}
