/*
 * Stand-in for the Android 16 framework class android.app.wallpaper.WallpaperDescription, which
 * the SDK 35 framework jar lacks. The host (Robolectric 4.18.1) names it in the signatures of its
 * WallpaperManager shadow and cannot load that shadow without it; nothing here calls it.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
