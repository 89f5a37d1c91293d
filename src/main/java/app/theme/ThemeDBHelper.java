/*
 * An SQLiteOpenHelper for the LocalTheme and MyOriginalTheme tables, whose CREATE statements come
 * from ThemeManager. The insert, update, delete and query wrappers open the database on each call
 * and catch exceptions. They report a caught failure as 0 rows or a null cursor. onUpgrade
 * migrates the schema step by step up to version 5, and a downgrade recreates both tables.
 */
package app.theme;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

public class ThemeDBHelper extends SQLiteOpenHelper {

    /**
     * Shared by every query call; setTables changes it in place, so each query resets the table
     * before using it.
     */
    public SQLiteQueryBuilder queryBuilder;
    public Context context;

    public ThemeDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
        queryBuilder = new SQLiteQueryBuilder();
    }

    /**
     * A caught exception leaves 0, the same result as a delete that matched no rows.
     */
    public int delete(String table, String selection, String[] selectionArgs) {
        int rowUpdated = 0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            rowUpdated = db.delete(table, selection, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowUpdated;
    }

    /**
     * SQLiteDatabase.insert returns -1 when the insert fails without throwing, while a caught
     * exception leaves 0 here.
     */
    public long insert(String table, ContentValues values) {
        long rowInserted = 0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            rowInserted = db.insert(table, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rowInserted;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.v("ThemeDBHelper", "onCreate");
        db.execSQL(ThemeManager.getCreateLocalThemeTableSql());
        db.execSQL(ThemeManager.getCreateMyOriginalThemeTableSql());
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping and recreating both tables discards every stored theme row; the database file
        // named Only.db is then deleted through the context.
        Log.v("ThemeDBHelper", "onDowngrade drop database");
        db.execSQL("DROP TABLE LocalTheme;");
        db.execSQL("DROP TABLE MyOriginalTheme;");
        onCreate(db);
        context.deleteDatabase("Only.db");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.v("ThemeDBHelper", "onUpgrade version: " + newVersion);

        // 逐个执行旧版本与新版本之间的每一步升级
        if (oldVersion < 2 && newVersion >= 2) {
            db.execSQL(ThemeManager.getCreateMyOriginalThemeTableSql());
            // After creating MyOriginalTheme, every theme_id already in LocalTheme is copied into
            // it, read newest first by update_time. The cursor is closed in finally even if an
            // insert throws.
            Cursor c = db.query("LocalTheme", null, null, null, null, null, "update_time DESC", null);
            if (c != null) {
                try {
                    while (c.moveToNext()) {
                        String themeId = c.getString(c.getColumnIndex("theme_id"));

                        ContentValues values = new ContentValues();
                        values.put("theme_id", themeId);
                        db.insert("MyOriginalTheme", null, values);

                        Log.i("ThemeDBHelper", "move theme " + themeId + " to my original table");
                    }
                } finally {
                    c.close();
                }
            }
        }

        if (oldVersion < 3 && newVersion >= 3) {
            StringBuilder localThemeUpdateSql = new StringBuilder();
            localThemeUpdateSql.append("ALTER TABLE LocalTheme");
            // Rows that existed before version 3 get NULL in the new author column.
            localThemeUpdateSql.append(" ADD COLUMN author VARCHAR;");
            String localThemeUpdate = localThemeUpdateSql.toString();
            db.execSQL(localThemeUpdate);
        }

        if (oldVersion < 4 && newVersion >= 4) {
            // Existing rows receive server_id -1 through the column default.
            String localThemeUpdateSql = "ALTER TABLE LocalTheme ADD COLUMN server_id INTEGER DEFAULT -1;";
            db.execSQL(localThemeUpdateSql);
        }
        if (oldVersion < 5 && newVersion >= 5) {
            // Existing rows receive 0 for the lol column through its default.
            String localThemeUpdateSql = "ALTER TABLE LocalTheme ADD COLUMN lol INTEGER DEFAULT 0;";
            db.execSQL(localThemeUpdateSql);
        }
    }

    /**
     * getReadableDatabase sits outside the try, so a failure to open the database propagates.
     * SQLException and IllegalStateException from the query yield a null cursor, which callers
     * must check and otherwise close.
     */
    public Cursor query(String table, String[] projection, String selection, String[] selectionArgs, String groupBy, String having, String sortOrder, String limit) {
        SQLiteDatabase db = this.getReadableDatabase();
        queryBuilder.setTables(table);
        Cursor cursor = null;
        try {
            cursor = queryBuilder.query(db, projection, selection, selectionArgs, groupBy, having, sortOrder, limit);
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return cursor;
    }

    public int update(String table, ContentValues values, String selection, String[] selectionArgs) {
        // A caught exception leaves 0, the same as an update that matched no rows.
        int rowUpdated = 0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            rowUpdated = db.update(table, values, selection, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowUpdated;
    }
}
