/*
 * A Robolectric shadow for WallpaperManager that makes a set wallpaper visible through getDrawable
 * and fires colour-change callbacks. setBitmap stores the bitmap through the parent shadow and
 * computes WallpaperColors from it. It then posts onColorsChanged to every registered listener on
 * that listener's own handler, so callbacks run only when that handler's looper is run.
 */
package com.coloros.personalassistant;

import android.app.WallpaperColors;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The host's wallpaper service, as far as Robolectric's shadow lacks it: getDrawable returns the
 * wallpaper that was set, and setting one tells the colour listeners.
 */
@Implements(WallpaperManager.class)
public class HostWallpaperManager extends ShadowWallpaperManager {
    /**
     * Static, so it is shared by every manager instance. Insertion order keeps the callbacks in
     * registration order, and registering the same listener again replaces its handler.
     */
    private static final Map<WallpaperManager.OnColorsChangedListener, Handler> listeners =
            new LinkedHashMap<>();

    @Implementation
    protected Drawable getDrawable() {
        // Reads back the system wallpaper that setBitmap stored; null when none has been set,
        // which the app sees as having no wallpaper.
        Bitmap bitmap = getBitmap(WallpaperManager.FLAG_SYSTEM);
        return bitmap == null ? null
                : new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), bitmap);
    }

    @Implementation
    protected void addOnColorsChangedListener(WallpaperManager.OnColorsChangedListener listener,
                                              Handler handler) {
        listeners.put(listener, handler);
    }

    @Implementation
    @Override
    protected int setBitmap(Bitmap bitmap, Rect visibleCropHint, boolean allowBackup, int which) {
        // The parent stores the bitmap first, so a listener that calls getDrawable sees the new
        // wallpaper.
        int id = super.setBitmap(bitmap, visibleCropHint, allowBackup, which);
        WallpaperColors colors = WallpaperColors.fromBitmap(bitmap);
        // The colours are computed once and shared by all listeners; which is passed through
        // unchanged.
        listeners.forEach((listener, handler) ->
                handler.post(() -> listener.onColorsChanged(colors, which)));
        return id;
    }
}
