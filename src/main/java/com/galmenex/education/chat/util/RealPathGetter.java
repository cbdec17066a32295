package com.galmenex.education.chat.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/** Finds the file path behind a picked file: or content: uri. */
public class RealPathGetter {

    /** Returns the path, or null when the uri has none. */
    public static String getPath(Context context, Uri uri) {
        // A null scheme matches neither branch and ends in null.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            // The resolver can return null instead of a cursor; that also gives null.
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor == null) {
                return null;
            }
            try {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // A missing DATA column gives index -1 and an empty cursor fails moveToFirst; both
                // end in null.
                if (index >= 0 && cursor.moveToFirst()) {
                    return cursor.getString(index);
                }
            } finally {
                // Closed on every path, including the early return above.
                cursor.close();
            }
        }
        return null;
    }
}
