/*
 * Exposes one SQLite table of key/value string rows through a content provider. A UriMatcher maps
 * the collection URI to code 1 and a numeric item URI to code 2. onCreate builds the
 * SettingsOpenHelper that every operation opens its database through, and keeps the
 * ContentResolver that query hands to returned cursors. Writes act only on the collection URI, and
 * each write that changes rows sends a change notification that query cursors observe. The helper
 * creates the table with a UNIQUE key column and seeds one default row.
 */
package com.coloros.personalassistant.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.coloros.personalassistant.util.LogUtil;

import java.util.Arrays;
import java.util.HashMap;

public class PAProvider extends ContentProvider {
    /**
     * Code 1 is the collection path and code 2 (1 << 1) is that path followed by a number.
     * Anything else yields NO_MATCH (-1), which every switch below treats as unsupported.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Collection URI, matching code 1. delete notifies it and query cursors watch it; insert
     * notifies item URIs built on it.
     */
    private static final Uri settingsUri = Uri.parse(
            "content://com.coloros.personalassistant/settings");

    static {
        uriMatcher.addURI("com.coloros.personalassistant", "settings", 1);
        uriMatcher.addURI("com.coloros.personalassistant", "settings/#", 1 << 1);
    }

    private static final String TAG = "BreenoProvider";
    /**
     * Set in onCreate and left null when there is no context; query passes it to
     * setNotificationUri.
     */
    private ContentResolver contentResolver;
    private SettingsOpenHelper dbHelper;

    /**
     * Each exposed column maps to itself. A requested column outside the map makes
     * SQLiteQueryBuilder throw IllegalArgumentException, and a null projection selects all three.
     */
    protected static final HashMap<String, String> projectionMap;
    static {
        projectionMap = new HashMap<String, String>();
        projectionMap.put("_id", "_id");
        projectionMap.put("key", "key");
        projectionMap.put("value", "value");
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        LogUtil.logDebug(TAG, "delete, uri = " + uri + ", selection = " + selection
                + ", selectionArgs = " + Arrays.toString(selectionArgs));
        int count = 0;
        int match = uriMatcher.match(uri);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Only code 1 deletes; an item or unknown URI returns 0 without touching the table. A null
        // selection makes SQLiteDatabase.delete remove every row and return their count.
        switch (match) {
            case 1:
                count = db.
                        delete("settings", selection, selectionArgs);
                // Notifies only when rows were removed, and on the collection URI that query
                // cursors observe.
                if (count > 0) {
                    Context context = getContext();
                    if (context != null) {
                        context.getContentResolver().notifyChange(settingsUri, null);
                    }
                }
                break;
            default:
                break;
        }
        return count;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        String type = null;
        int match = uriMatcher.match(uri);
        switch (match) {
            case 1:
                type = "vnd.android.cursor.dir/breeno";
                break;
            case 1 << 1:
                type = "vnd.android.cursor.item/breeno";
                break;
            default:
                break;
        }
        return type;
    }

    /**
     * API 24 is needed for the notifyChange overload with an int flags argument, used below.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        LogUtil.logDebug(TAG, "insert, uri = " + uri + ", values = " + values);
        long rowId = -1;
        Uri resultUri = null;
        int match = uriMatcher.match(uri);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        switch (match) {
            case 1:
                // SQLiteDatabase.insert returns -1 on failure, for example a second row with an
                // existing key, which breaks the UNIQUE constraint.
                rowId = db.
                        insert("settings", null, values);
                break;
            default:
                break;
        }
        // rowId stays -1 for a non-collection URI or a failed insert, so both return null and send
        // no notification. Example: a new row with id 7 yields settings/7, which is notified and
        // returned.
        if (-1 != rowId) {
            resultUri = ContentUris.withAppendedId(settingsUri, rowId);
            Context context = getContext();
            if (context != null) {
                ContentResolver resolver = context.getContentResolver();
                if (resolver != null && resultUri != null) {
                    resolver.notifyChange(resultUri, null, 0);
                }
            }
        }
        return resultUri;
    }

    @Override
    public boolean onCreate() {
        // Constructing the helper does not open the file; the first getReadableDatabase call in an
        // operation does.
        dbHelper = new SettingsOpenHelper(getContext());
        Context context = getContext();
        if (context != null) {
            contentResolver = context.getContentResolver();
        }
        return true;
    }

    /**
     * The projection map limits returned columns to _id, key and value. An item URI returns its
     * one row and any other URI returns null. The cursor watches the collection URI, so delete's
     * notification reaches it.
     */
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        int match = uriMatcher.match(uri);
        switch (match) {
            case 1 << 1:
                // Example: settings/5 with selection "key=?" and args ["k"] becomes "(key=?) AND
                // (_id=?)" with args ["k", "5"]. A null selection becomes just "_id=?".
                selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs,
                        new String[]{uri.getLastPathSegment()});
                // no break: an item is read from the same table
            case 1:
                qb.setTables("settings");
                qb.setProjectionMap(projectionMap);
                break;
            default:
                return null;
        }
        // No grouping, having clause or limit is applied; sortOrder is passed through as given.
        Cursor result = qb.query(db, projection, selection,
                selectionArgs, null, null, sortOrder, null);
        if (result != null) {
            result.setNotificationUri(contentResolver, settingsUri);
        }
        return result;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        LogUtil.logDebug(TAG, "update, uri = " + uri + ", values = " + values
                + ", selection = " + selection + ", selectionArgs = "
                + Arrays.toString(selectionArgs));
        int match = uriMatcher.match(uri);
        int ret = 0;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        switch (match) {
            // Like delete, only the collection URI updates. Unlike delete and insert, the
            // notification goes to the URI the caller passed.
            case 1:
                ret = db.
                        update("settings", values, selection, selectionArgs);
                // ret counts changed rows. 0 means no row matched, which
                // UserDataHelper.saveSetting takes as the signal to insert instead.
                if (ret > 0) {
                    Context context = getContext();
                    if (context != null) {
                        context.getContentResolver().notifyChange(uri, null);
                    }
                }
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Owns settings.db at version 10. Any change of that number drops and recreates the table, so
     * stored rows are lost and only the seeded default remains.
     */
    protected class SettingsOpenHelper extends SQLiteOpenHelper {
        public SettingsOpenHelper(Context context) {
            super(context, "settings.db", null, 10);
        }

        private void createTable(SQLiteDatabase db) {
            // _id is INTEGER PRIMARY KEY, so it aliases the rowid that insert returns. key is NOT
            // NULL UNIQUE, allowing at most one row per key.
            db.execSQL(String.format(
                    "CREATE TABLE %s " + "(%s INTEGER PRIMARY KEY,%s TEXT NOT NULL UNIQUE,%s TEXT "
                            + ");",
                    "settings", "_id",
                    "key", "value"));
            // Seeds one default row with value "true" right after creation; id is -1 if that
            // insert fails.
            ContentValues values = new ContentValues();
            values.put("key", "breeno_statement_enable");
            values.put("value", "true");
            long id = db.insert("settings", null, values);
            LogUtil.logError(TAG, "createTables insert" + id);
        }

        private void dropTable(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS settings");
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTable(db);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Downgrade and upgrade both rebuild from scratch rather than migrating, whatever the
            // old and new versions are.
            dropTable(db);
            createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            dropTable(db);
            createTable(db);
        }
    }
}
