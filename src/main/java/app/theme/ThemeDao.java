/*
 * Static helpers that read and write theme rows through a ContentResolver, at whatever table Uri
 * the caller passes, and that build the CREATE TABLE text for those tables. Most lookups first
 * turn a theme id into the row's _id string with queryRecordId, then act on that row by _id, with
 * the literal "NO_RECORD" marking a miss. Rows become ThemeModel objects through
 * cursorToThemeModel and go back through toContentValues. toContentValues also writes the theme's
 * stage to its JSON file, the same file cursorToThemeModel reads when asked for the stage. Column
 * names come from CreateTotalThemeTable.
 */
package app.theme;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.yy.only.diy.model.StageModel;
import com.yy.only.diy.model.ThemeModel;

import app.util.FilePaths;

import java.util.ArrayList;

public abstract class ThemeDao {
    /**
     * Scans every row, reading only _id and theme_id, and returns the _id as a string for the
     * first row whose theme_id equals themeId. It returns the "NO_RECORD" sentinel when themeId is
     * null or empty, when no row matches, when the query gives no cursor, or when it throws.
     * Callers test for that literal. Rows with a null theme_id never match, because equals is
     * called on themeId.
     */
    public static String queryRecordId(Context context, Uri table, String themeId) {
        if (TextUtils.isEmpty(themeId)) {
            return "NO_RECORD";
        }
        String[] projection = new String[] { BaseColumns._ID,
                CreateTotalThemeTable.THEME_ID };
        String recordId = "NO_RECORD";

        ContentResolver mResolver = context.getContentResolver();
        Cursor mCursor = null;
        try {
            mCursor = mResolver.query(table, projection, null, null, null);
            if (mCursor != null) {
                int idIndex = mCursor.getColumnIndex(CreateTotalThemeTable.THEME_ID);
                int _idIndex = mCursor.getColumnIndex(BaseColumns._ID);
                // With duplicate theme ids, the first row in the provider's default order wins.
                while (mCursor != null && mCursor.moveToNext()) {
                    String id = mCursor.getString(idIndex);
                    if (themeId.equals(id)) {
                        recordId = mCursor.getString(_idIndex);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return recordId;
    }

    /**
     * Builds a ThemeModel from the cursor's current row, so the caller must have moved the cursor
     * onto a row and is still responsible for closing it. The author and test columns are not
     * read. With addStage it also loads the stage from the JSON file that toContentValues writes
     * for the same themeID, so themeID must be read before that step.
     */
    public static ThemeModel cursorToThemeModel(Cursor cursor, boolean addStage) {
        ThemeModel theme = new ThemeModel();

        theme.localID = cursor.getInt(cursor
                .getColumnIndex(BaseColumns._ID));
        theme.themeID = cursor.getString(cursor
                .getColumnIndex(CreateTotalThemeTable.THEME_ID));
        theme.name = cursor.getString(cursor
                .getColumnIndex(CreateTotalThemeTable.THEME_NAME));
        theme.tag = cursor.getString(cursor
                .getColumnIndex(CreateTotalThemeTable.THEME_TAG));

        theme.size = cursor.getInt(cursor
                .getColumnIndex(CreateTotalThemeTable.THEME_SIZE));
        theme.updateTime = cursor
                .getLong(cursor
                        .getColumnIndex(CreateTotalThemeTable.THEME_UPDATE_TIME));
        theme.downloadCount = cursor
                .getInt(cursor
                        .getColumnIndex(CreateTotalThemeTable.THEME_DOWNLOAD_COUNT));
        theme.description = cursor
                .getString(cursor
                        .getColumnIndex(CreateTotalThemeTable.THEME_DESCRIPTION));

        theme.status = cursor.getInt(cursor
                .getColumnIndex(CreateTotalThemeTable.THEME_STATUS));
        theme.downloadURL = cursor
                .getString(cursor
                        .getColumnIndex(CreateTotalThemeTable.THEME_DOWNLOAD_URL));
        theme.coverURL = cursor.getString(cursor
                .getColumnIndex(CreateTotalThemeTable.THEME_COVER_URL));
        theme.thumbURL = cursor.getString(cursor
                .getColumnIndex(CreateTotalThemeTable.THEME_THUMB_URL));
        theme.downloadSize = cursor
                .getInt(cursor
                        .getColumnIndex(CreateTotalThemeTable.THEME_DOWNLOAD_SIZE));

        theme.catagory = cursor.getInt(cursor
                .getColumnIndex(CreateTotalThemeTable.THEME_CATAGORY));
        theme.version = cursor.getString(cursor
                .getColumnIndex(CreateTotalThemeTable.THEME_VERSION));
        theme.packDirType = cursor.getInt(cursor
                .getColumnIndex(CreateTotalThemeTable.THEME_PACK_DIR_TYPE));
        theme.showUnlockTips = cursor.getInt(cursor
                .getColumnIndex(CreateTotalThemeTable.THEME_SHOW_UNLOCK_TIPS));
        theme.password = cursor.getString(cursor
                .getColumnIndex(CreateTotalThemeTable.THEME_PASSWORD));
        // server_id holds -1 for rows that never set it, because of the column default in
        // buildCreateThemeTableSql.
        theme.serverId = cursor.getLong(cursor.getColumnIndex(CreateTotalThemeTable.SERVER_ID));
        if (addStage) {
            StageModel stageModel = StageModel.fromFile(FilePaths
                    .getThemeJsonPath(theme.themeID));
            theme.setStageModel(stageModel);
        }
        return theme;
    }

    /**
     * Looks up one theme by theme_id using a bound selection argument and maps the first matching
     * row with its stage attached. It returns null when nothing matches, when the cursor is null,
     * or when the query or the mapping throws. The cursor is closed on every path.
     */
    public static ThemeModel queryThemeWithStage(Context context, Uri table,
            String themeId) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        ThemeModel model = null;
        try {
            cursor = resolver.query(table, null, CreateTotalThemeTable.THEME_ID
                    + "=?", new String[] { themeId }, null);
            if (cursor != null && cursor.moveToNext()) {
                model = cursorToThemeModel(cursor, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return model;
    }

    /**
     * Returns the theme_id of every row, newest insert first. AUTOINCREMENT keeps _id rising, so
     * _ID DESC puts the latest row at index 0: ids 1, 2, 3 yield their themes in the order 3, 2,
     * 1. An empty table or a null cursor gives an empty list, and a failure partway through
     * returns the ids gathered so far.
     */
    public static ArrayList<String> queryAllThemeIds(Context context, Uri table) {
        ArrayList<String> themeIdList = new ArrayList<String>();
        ContentResolver mResolver = context.getContentResolver();
        Cursor mCursor = null;
        try {
            mCursor = mResolver.query(table, null, null, null, BaseColumns._ID + " DESC");
            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    themeIdList.add(mCursor.getString(mCursor
                            .getColumnIndex(CreateTotalThemeTable.THEME_ID)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return themeIdList;
    }

    /**
     * Same lookup as queryThemeWithStage, but no stage file is read or attached.
     */
    public static ThemeModel queryTheme(Context context, Uri table, String themeId) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        ThemeModel model = null;
        try {
            cursor = resolver.query(table, null, CreateTotalThemeTable.THEME_ID
                    + "=?", new String[] { themeId }, null);
            if (cursor != null && cursor.moveToNext()) {
                model = cursorToThemeModel(cursor, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return model;
    }

    /**
     * Counts all rows by querying the whole table and taking the cursor size; it returns 0 on a
     * null cursor or on any exception.
     */
    public static int countThemes(Context context, Uri table) {
        ContentResolver mResolver = context.getContentResolver();
        Cursor mCursor = null;
        int count = 0;
        try {
            mCursor = mResolver.query(table, null, null, null, null);
            if (mCursor == null) {
                return count;
            }
            count = mCursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return count;
    }

    /**
     * Builds the full theme table: an autoincrement _id followed by one column per
     * CreateTotalThemeTable name, kept in step with cursorToThemeModel and toContentValues.
     * Because of IF NOT EXISTS the statement does nothing on an existing table, so columns added
     * here reach only newly created tables.
     */
    public static String buildCreateThemeTableSql(String tableName) {
        StringBuilder createSql = new StringBuilder();
        createSql.append("CREATE TABLE IF NOT EXISTS ");
        createSql.append(tableName);
        createSql.append("(");
        createSql.append(BaseColumns._ID);
        createSql.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
        createSql.append(CreateTotalThemeTable.THEME_ID);
        createSql.append(" VARCHAR,");
        createSql.append(CreateTotalThemeTable.THEME_NAME);
        createSql.append(" VARCHAR,");
        createSql.append(CreateTotalThemeTable.THEME_TAG);
        createSql.append(" VARCHAR,");
        createSql.append(CreateTotalThemeTable.THEME_SIZE);
        createSql.append(" INTEGER,");
        createSql.append(CreateTotalThemeTable.THEME_UPDATE_TIME);
        createSql.append(" INTEGER,");
        createSql.append(CreateTotalThemeTable.THEME_DOWNLOAD_COUNT);
        createSql.append(" INTEGER,");
        createSql.append(CreateTotalThemeTable.THEME_DESCRIPTION);
        createSql.append(" VARCHAR,");
        createSql.append(CreateTotalThemeTable.THEME_STATUS);
        createSql.append(" INTEGER,");
        createSql.append(CreateTotalThemeTable.THEME_DOWNLOAD_URL);
        createSql.append(" VARCHAR,");
        createSql.append(CreateTotalThemeTable.THEME_COVER_URL);
        createSql.append(" VARCHAR,");
        createSql.append(CreateTotalThemeTable.THEME_THUMB_URL);
        createSql.append(" VARCHAR,");
        createSql.append(CreateTotalThemeTable.THEME_DOWNLOAD_SIZE);
        createSql.append(" INTEGER,");
        createSql.append(CreateTotalThemeTable.THEME_CATAGORY);
        createSql.append(" INTEGER,");
        createSql.append(CreateTotalThemeTable.THEME_VERSION);
        createSql.append(" VARCHAR,");
        createSql.append(CreateTotalThemeTable.THEME_PACK_DIR_TYPE);
        createSql.append(" INTEGER,");
        createSql.append(CreateTotalThemeTable.THEME_SHOW_UNLOCK_TIPS);
        createSql.append(" INTEGER,");
        createSql.append(CreateTotalThemeTable.THEME_PASSWORD);
        createSql.append(" VARCHAR,");
        createSql.append(CreateTotalThemeTable.THEME_AUTHOR);
        createSql.append(" VARCHAR,");
        createSql.append(CreateTotalThemeTable.SERVER_ID);
        // Rows in a table built here that are inserted without a server id, for example through
        // insertThemeId, end up holding -1.
        createSql.append(" INTEGER DEFAULT -1,");
        createSql.append(CreateTotalThemeTable.TEST_COLUMN);
        createSql.append(" INTEGER DEFAULT 0");
        createSql.append(");");
        return createSql.toString();
    }

    /**
     * Builds a table with only _id and theme_id. That is enough for queryRecordId,
     * queryAllThemeIds, countThemes, insertThemeId and the delete methods, while
     * cursorToThemeModel and the update methods use further columns.
     */
    public static String buildCreateTableSql(String tableName) {
        StringBuilder createSql = new StringBuilder();
        createSql.append("CREATE TABLE IF NOT EXISTS ");
        createSql.append(tableName);
        createSql.append("(");
        createSql.append(BaseColumns._ID);
        createSql.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
        createSql.append(CreateTotalThemeTable.THEME_ID);
        createSql.append(" VARCHAR");
        createSql.append(");");
        return createSql.toString();
    }

    /**
     * Copies the stored fields into ContentValues; _id is left out so the provider assigns it, and
     * author is not written. A null theme gives empty values. A present stage is also written to
     * the theme's JSON file, so building the values touches disk even if they are never inserted.
     */
    public static ContentValues toContentValues(ThemeModel theme) {
        ContentValues values = new ContentValues();
        if (theme != null) {
            values.put(CreateTotalThemeTable.THEME_ID, theme.themeID);
            values.put(CreateTotalThemeTable.THEME_NAME, theme.name);
            values.put(CreateTotalThemeTable.THEME_TAG, theme.tag);
            values.put(CreateTotalThemeTable.THEME_SIZE, theme.size);
            values.put(CreateTotalThemeTable.THEME_UPDATE_TIME, theme.updateTime);
            values.put(CreateTotalThemeTable.THEME_DOWNLOAD_COUNT, theme.downloadCount);
            values.put(CreateTotalThemeTable.THEME_DESCRIPTION, theme.description);
            values.put(CreateTotalThemeTable.THEME_STATUS, theme.status);
            values.put(CreateTotalThemeTable.THEME_DOWNLOAD_URL, theme.downloadURL);
            values.put(CreateTotalThemeTable.THEME_COVER_URL, theme.coverURL);
            values.put(CreateTotalThemeTable.THEME_THUMB_URL, theme.thumbURL);
            values.put(CreateTotalThemeTable.THEME_DOWNLOAD_SIZE, theme.downloadSize);
            values.put(CreateTotalThemeTable.THEME_CATAGORY, theme.catagory);
            values.put(CreateTotalThemeTable.THEME_VERSION, theme.version);
            values.put(CreateTotalThemeTable.THEME_PACK_DIR_TYPE, theme.packDirType);
            values.put(CreateTotalThemeTable.THEME_SHOW_UNLOCK_TIPS, theme.showUnlockTips);
            values.put(CreateTotalThemeTable.THEME_PASSWORD, theme.password);
            values.put(CreateTotalThemeTable.SERVER_ID, theme.serverId);
            if (theme.getStageModel() != null) {
                theme.getStageModel().toFile(FilePaths.getThemeJsonPath(theme.themeID));
            }
        }
        return values;
    }

    /**
     * Inserts a row with only theme_id set, without insert's duplicate check and without looking
     * at the returned Uri.
     */
    public static void insertThemeId(Context context, Uri table, String themeId) {
        ContentResolver mResolver = context.getContentResolver();
        ContentValues vaulues = new ContentValues();
        vaulues.put(CreateTotalThemeTable.THEME_ID, themeId);
        mResolver.insert(table, vaulues);
    }

    /**
     * Adds the theme only when no row has its themeID yet. It returns false for a null theme, an
     * existing record or a null insert Uri. toContentValues runs first, so the stage JSON is
     * already written even when the insert then fails.
     */
    public static boolean insert(Context context, Uri table, ThemeModel theme) {
        if (theme == null) {
            return false;
        }
        String recordId = queryRecordId(context, table, theme.themeID);
        if (recordId != "NO_RECORD") {
            return false;
        }
        ContentValues values = toContentValues(theme);
        ContentResolver mResolver = context.getContentResolver();
        Uri uri = mResolver.insert(table, values);
        if (uri == null) {
            return false;
        }
        // The new _id comes from the Uri's last segment: a Uri ending in /42 sets localID to 42.
        // parseInt throws if that segment is not numeric.
        theme.localID = Integer.parseInt(uri.getLastPathSegment());
        return true;
    }

    /**
     * Deletes the row found for the theme's themeID; theme must be non-null because its field is
     * read at once. Only the first matching row goes, and files on disk are untouched. It returns
     * true when the provider reports at least one deleted row.
     */
    public static boolean delete(Context context, Uri table, ThemeModel theme) {
        String recordId = queryRecordId(context, table, theme.themeID);
        if ("NO_RECORD".equals(recordId)) {
            return false;
        }
        ContentResolver mResolver = context.getContentResolver();
        // recordId comes from the integer _id column, so the filter is a numeric match such as
        // "_id=7".
        String where = BaseColumns._ID + "=" + recordId;
        int affectedRows = mResolver.delete(table, where, null);
        return affectedRows != 0;
    }

    /**
     * Same as delete but keyed by a bare theme id; a null or empty id returns false through
     * queryRecordId's sentinel.
     */
    public static boolean deleteByThemeId(Context context, Uri table, String themeId) {
        String recordId = queryRecordId(context, table, themeId);
        if ("NO_RECORD".equals(recordId)) {
            return false;
        }
        ContentResolver mResolver = context.getContentResolver();
        String where = BaseColumns._ID + "=" + recordId;
        int affectedRows = mResolver.delete(table, where, null);
        return affectedRows != 0;
    }

    /**
     * Overwrites only the category, version, update time, pack-dir type, URL, author and name
     * columns of the existing row; every other column keeps its stored value. It returns false for
     * a null theme, a missing row, or an update that changes no rows.
     */
    public static boolean updateThemeInfo(Context context, Uri table, ThemeModel theme) {
        if (theme == null) {
            return false;
        }
        String recordId = queryRecordId(context, table, theme.themeID);
        if ("NO_RECORD".equals(recordId)) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put(CreateTotalThemeTable.THEME_CATAGORY, theme.catagory);
        values.put(CreateTotalThemeTable.THEME_VERSION, theme.version);
        values.put(CreateTotalThemeTable.THEME_UPDATE_TIME, theme.updateTime);
        values.put(CreateTotalThemeTable.THEME_PACK_DIR_TYPE, theme.packDirType);
        values.put(CreateTotalThemeTable.THEME_COVER_URL, theme.coverURL);
        values.put(CreateTotalThemeTable.THEME_THUMB_URL, theme.thumbURL);
        values.put(CreateTotalThemeTable.THEME_DOWNLOAD_URL, theme.downloadURL);
        // Without extra, author and name are written as empty strings rather than left as they
        // were, so the stored name is cleared.
        values.put(CreateTotalThemeTable.THEME_AUTHOR, theme.extra == null ? "" : theme.extra.author);
        values.put(CreateTotalThemeTable.THEME_NAME, theme.extra == null ? "" : theme.extra.title);
        ContentResolver mResolver = context.getContentResolver();
        String where = BaseColumns._ID + "=" + recordId;
        int affectedRows = mResolver.update(table, values, where, null);
        return affectedRows != 0;
    }

    /**
     * Writes only update_time, with the same null and missing-row handling as updateThemeInfo.
     */
    public static boolean updateUpdateTime(Context context, Uri table, ThemeModel theme) {
        if (theme == null) {
            return false;
        }
        String recordId = queryRecordId(context, table, theme.themeID);
        if ("NO_RECORD".equals(recordId)) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put(CreateTotalThemeTable.THEME_UPDATE_TIME, theme.updateTime);
        ContentResolver mResolver = context.getContentResolver();
        String where = BaseColumns._ID + "=" + recordId;
        int affectedRows = mResolver.update(table, values, where, null);
        return affectedRows != 0;
    }

    /**
     * Column names shared by the schema builders, the row reader and the writers. Changing a value
     * changes the column every method looks for, yet existing tables keep their old columns
     * because of IF NOT EXISTS.
     */
    public static interface CreateTotalThemeTable {

        public static final String THEME_DOWNLOAD_COUNT = "download_count";
        public static final String THEME_DESCRIPTION = "description";
        public static final String THEME_STATUS = "status";
        public static final String THEME_COVER_URL = "cover_url";
        public static final String THEME_DOWNLOAD_SIZE = "download_size";
        public static final String TEST_COLUMN = "lol";
        public static final String THEME_AUTHOR = "author";
        public static final String THEME_TAG = "tag";
        public static final String THEME_SIZE = "size";
        public static final String THEME_CATAGORY = "catagory";
        public static final String THEME_UPDATE_TIME = "update_time";
        public static final String THEME_PACK_DIR_TYPE = "pack_dir_type";
        public static final String SERVER_ID = "server_id";
        public static final String THEME_ID = "theme_id";
        public static final String THEME_NAME = "theme_name";
        public static final String THEME_PASSWORD = "password";
        public static final String THEME_VERSION = "version";
        public static final String THEME_SHOW_UNLOCK_TIPS = "show_unlock_tips";
        public static final String THEME_THUMB_URL = "thumb_url";

        public static final String THEME_DOWNLOAD_URL = "download_url";
    }
}
