/*
 * Base of the stand-ins for other apps' content providers that this app reads and writes. Each
 * keeps one in-memory SQLite table whose first column is the row's key; selections and arguments
 * go to SQLite as given. A write notifies the row's URI (table URI plus key), which also reaches
 * observers of the table URI that watch descendants.
 */
package provider.standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public abstract class TableProvider extends ContentProvider {
    private final Uri tableUri;
    private final String table;
    private final String keyColumn;
    private final String valueColumn;
    private SQLiteDatabase db;

    protected TableProvider(String authority, String table, String keyColumn, String valueColumn) {
        this.tableUri = Uri.parse("content://" + authority + "/" + table);
        this.table = table;
        this.keyColumn = keyColumn;
        this.valueColumn = valueColumn;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, " + keyColumn
                + " TEXT, " + valueColumn + " TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(table, null, values);
        if (id == -1) {
            return null;
        }
        notifyChange(values);
        return ContentUris.withAppendedId(tableUri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = db.delete(table, selection, selectionArgs);
        if (count > 0) {
            notifyChange(null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = db.update(table, values, selection, selectionArgs);
        if (count > 0) {
            notifyChange(values);
        }
        return count;
    }

    private void notifyChange(ContentValues values) {
        String key = values == null ? null : values.getAsString(keyColumn);
        Uri changed = key == null ? tableUri : Uri.withAppendedPath(tableUri, key);
        getContext().getContentResolver().notifyChange(changed, null);
    }
}
