package com.justplay.app;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the other app's preferences provider (authority
 * com.justplay.app.preferencesprovider), which is not here. It keeps a value per key: an insert
 * on keys/&lt;key&gt; stores its "value" column, a query on keys/&lt;key&gt; answers the columns
 * key and value, with no row for an unknown key. A query without an apiKey is refused.
 */
public class PreferencesProvider extends ContentProvider {
    private final Map<String, String> values = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (TextUtils.isEmpty(uri.getQueryParameter("apiKey"))) {
            throw new SecurityException("apiKey missing");
        }
        String key = uri.getLastPathSegment();
        MatrixCursor cursor = new MatrixCursor(new String[]{"key", "value"});
        if (values.containsKey(key)) {
            cursor.addRow(new Object[]{key, values.get(key)});
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        values.put(uri.getLastPathSegment(), contentValues.getAsString("value"));
        return uri;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return 0;
    }
}
