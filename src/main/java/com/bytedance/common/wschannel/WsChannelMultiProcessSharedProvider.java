package com.bytedance.common.wschannel;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * The channel's settings, shared by every process of the app: content://&lt;package&gt;.wschannel/key/type
 * (type "string" or "boolean") reads one value (a cursor with a "value" column, empty when none is
 * stored) and, by insert, writes it; a write notifies the observers of that uri.
 */
public class WsChannelMultiProcessSharedProvider extends ContentProvider {
    private SharedPreferences mPrefs;

    public static Uri getContentUri(Context context, String key, String type) {
        return Uri.parse("content://" + context.getPackageName() + ".wschannel/" + key + "/" + type);
    }

    @Override
    public boolean onCreate() {
        mPrefs = getContext().getSharedPreferences("wschannel_multi_process_config", Context.MODE_PRIVATE);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"value"});
        // Only the first segment, the key, is used. The type segment is ignored, and every value
        // is stored as a string.
        String key = uri.getPathSegments().get(0);
        if (mPrefs.contains(key)) {
            // Booleans come back as text, and callers parse it.
            cursor.addRow(new Object[]{mPrefs.getString(key, "")});
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // commit writes synchronously, so the value is stored before the uri's observers are
        // notified.
        mPrefs.edit().putString(uri.getPathSegments().get(0), values.getAsString("value")).commit();
        getContext().getContentResolver().notifyChange(uri, null);
        return uri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        insert(uri, values);
        // Always reports one row, because insert either creates or overwrites the key.
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Returns 1 whenever the edit was written, even if the key was absent.
        return mPrefs.edit().remove(uri.getPathSegments().get(0)).commit() ? 1 : 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
