/*
 * Exposes two tables, LocalTheme and MyOriginalTheme, of a database opened through ThemeDBHelper
 * as a content provider. Every query, insert, update and delete first maps the URI to a table name
 * through uriMatcher; an unmatched URI returns null or 0 without touching the database. Each write
 * notifies observers of the exact URI it was given, even when no row changed. The helper lives in
 * a static field set up in onCreate, so all calls depend on onCreate having run.
 */
package com.yy.only.base.storage;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.yy.only.base.BaseApplication;

import app.theme.ThemeDBHelper;

public class ThemeProvider extends ContentProvider {
    /**
     * Static and shared by every provider instance; created only when still null, so a second
     * instance reuses the first helper.
     */
    public static volatile ThemeDBHelper dbHelper;
    /**
     * Evaluated when the class is first loaded, so the authority is the package name from
     * BaseApplication.getInstance() and that instance must exist by then.
     */
    public static final String authority = BaseApplication.getInstance().getPackageName();
    public static final Uri baseUri = Uri.parse("content://" + authority + '/');
    public static final Uri localThemeUri = Uri.parse(baseUri.toString() +"LocalTheme");
    public static final Uri myOriginalThemeUri = Uri.parse(baseUri.toString() + "MyOriginalTheme");
    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        uriMatcher.addURI(authority, "LocalTheme", 1);
        uriMatcher.addURI(authority, "MyOriginalTheme", 2);
    }

    /**
     * Returns null for a null URI or for any path the matcher does not know.
     */
    public final String getTableName(Uri uri) {
        if (uri == null) {
            return null;
        }
        String table = null;
        switch (uriMatcher.match(uri)) {
            case 1:
                table = "LocalTheme";
                break;
            case 2:
                table = "MyOriginalTheme";
                break;
        }

        if (TextUtils.isEmpty(table)) {
            return null;
        }
        return table;
    }

    @Override
    public boolean onCreate() {
        if (dbHelper == null)
            dbHelper = new ThemeDBHelper(getContext(), "Only.db", null, 5);
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String tableName = getTableName(uri);
        if (tableName == null) {
            return 0;
        }
        int affectedRows = dbHelper.delete(tableName, selection, selectionArgs);
        // Observers are notified even when the delete removed no rows.
        getContext().getContentResolver().notifyChange(uri, null);
        return affectedRows;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME types are declared for either table.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String tableName = getTableName(uri);
        if (tableName == null) {
            return null;
        }
        long affectedRow = dbHelper.insert(tableName, values);
        Uri insertUri = null;
        if (affectedRow > 0) {
            insertUri = ContentUris.withAppendedId(uri, affectedRow);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return insertUri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String tableName = getTableName(uri);
        if (tableName == null) {
            return null;
        }

        return dbHelper.query(tableName, projection, selection, selectionArgs, null, null, sortOrder, null);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String tableName = getTableName(uri);
        if (tableName == null) {
            return 0;
        }
        int affectedRow = dbHelper.update(tableName, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return affectedRow;
    }
}
