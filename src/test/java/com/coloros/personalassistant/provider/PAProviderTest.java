package com.coloros.personalassistant.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PAProviderTest {
    private static final Uri SETTINGS = Uri.parse("content://com.coloros.personalassistant/settings");
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private String value(String key) {
        try (Cursor cursor = resolver.query(SETTINGS, new String[]{"key", "value"}, "key=?",
                new String[]{key}, null)) {
            return cursor.moveToNext() ? cursor.getString(1) : null;
        }
    }

    private static ContentValues row(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        return values;
    }

    @Test
    public void settingsRowsThroughTheResolver() {
        List<Uri> changes = new ArrayList<>();
        resolver.registerContentObserver(SETTINGS, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                changes.add(uri);
            }
        });
        assertEquals("true", value("breeno_statement_enable"));

        Uri inserted = resolver.insert(SETTINGS, row("theme", "dark"));
        assertEquals("dark", value("theme"));
        assertNull(resolver.insert(SETTINGS, row("theme", "light")));
        assertEquals(1, resolver.update(SETTINGS, row("theme", "light"), "key=?", new String[]{"theme"}));
        assertEquals("light", value("theme"));
        assertEquals(1, resolver.delete(SETTINGS, "key=?", new String[]{"theme"}));
        assertNull(value("theme"));
        assertEquals(List.of(inserted, SETTINGS, SETTINGS), changes);

        assertEquals("vnd.android.cursor.dir/breeno", resolver.getType(SETTINGS));
        assertEquals("vnd.android.cursor.item/breeno", resolver.getType(inserted));
    }

    @Test
    public void itemUrisChangeNothing() {
        Uri item = Uri.withAppendedPath(SETTINGS, "1");
        assertNull(resolver.insert(item, row("theme", "dark")));
        assertEquals(0, resolver.update(item, row("breeno_statement_enable", "false"), null, null));
        assertEquals(0, resolver.delete(item, null, null));
        assertNull(value("theme"));
        assertEquals("true", value("breeno_statement_enable"));
        assertTrue(shadowOf(resolver).getNotifiedUris().isEmpty());
    }

    @Test
    public void itemUriQueriesItsRowAndOtherUrisGiveNothing() {
        try (Cursor cursor = resolver.query(Uri.withAppendedPath(SETTINGS, "1"),
                new String[]{"key", "value"}, "value=?", new String[]{"true"}, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToNext();
            assertEquals("breeno_statement_enable", cursor.getString(0));
        }
        try (Cursor cursor = resolver.query(Uri.withAppendedPath(SETTINGS, "2"), null, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }
        assertNull(resolver.query(Uri.parse("content://com.coloros.personalassistant/other"),
                null, null, null, null));
    }
}
