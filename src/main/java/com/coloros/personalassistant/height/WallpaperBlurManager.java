/*
 * Keeps a blurred image of the bottom, panel-height strip of the current wallpaper and serves
 * bottom slices of it. A single instance is built on the application context; it measures the
 * screen, subscribes to wallpaper color changes and starts a pool-thread refresh, which is
 * repeated on every color change. A refresh captures the static wallpaper, its default image or a
 * live wallpaper's thumbnail at about one eighth scale, crops it to the panel area, blurs it,
 * clears the slice cache, notifies listeners and then updates the static brightness flag.
 * getBlurredBitmap returns null until a refresh succeeds, so callers should fetch again in
 * onBlurUpdated.
 */
package com.coloros.personalassistant.height;

import android.annotation.SuppressLint;
import android.app.WallpaperColors;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.RequiresApi;

import com.coloros.personalassistant.BaseApplication;
import com.coloros.personalassistant.executor.DefaultPoolExecutor;
import com.coloros.personalassistant.util.LogUtil;
import com.coloros.personalassistant.smartpanel.R;
import com.coloros.wallpapersetter.ImageProcess;
import com.oppo.launcher.graphic.GaussianBlur;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 获取壁纸模糊背景类
 */
@RequiresApi(api = Build.VERSION_CODES.O_MR1)
public class WallpaperBlurManager implements WallpaperManager.OnColorsChangedListener {

    /**
     * Written by each refresh after listeners are notified, so a listener that reads it inside
     * onBlurUpdated still sees the previous wallpaper's value.
     */
    public static boolean isWallpaperBright = false;

    @SuppressLint("StaticFieldLeak")
    private static volatile WallpaperBlurManager instance;
    /**
     * A concurrent set lets listeners be added or removed from any thread while
     * invalidateListeners iterates, without a ConcurrentModificationException.
     */
    private final Set<BlurListener> listeners = Collections.newSetFromMap(
            new ConcurrentHashMap<>(8, 0.9f, 1));
    private Context context;
    private WallpaperManager wallpaperManager;
    private GaussianBlur gaussianBlur;
    /**
     * Bottom slices of blurredBitmap, keyed by clamped height; emptied whenever a new blur is
     * produced.
     */
    private ConcurrentHashMap<Integer, Bitmap> bitmapCache;

    /**
     * The blurred panel-area image; null until the first refresh succeeds.
     */
    private Bitmap blurredBitmap;
    private int screenWidth = 0;
    private int screenHeight = 0;
    private int panelMaxHeight = 0;
    /**
     * Set in initScreenRange but overwritten by each cropToPanelArea call with the crop's top edge
     * in bitmap pixels.
     */
    private int offsetY = 0;

    private WallpaperBlurManager(Context context) {
        this.context = context;
        wallpaperManager = WallpaperManager.getInstance(context);
        // If GaussianBlur.getInstance throws, the colors listener is never registered and
        // gaussianBlur stays null.
        try {
            gaussianBlur = GaussianBlur.getInstance();
            if (wallpaperManager != null) {
                wallpaperManager.addOnColorsChangedListener(this, new Handler(Looper.getMainLooper()));
            }
        } catch (Throwable e) {
            LogUtil.logError("ColorGaussianBlurUtils", "GaussianBlur.getInstance() Exception");
        }
        bitmapCache = new ConcurrentHashMap<>();
        // Screen metrics are measured before the async refresh starts, because scaling and
        // cropping read them.
        initScreenRange(this.context);
        initBackgroundAsync();
    }

    private void calculateNavBarBrightness(Bitmap wallpaperBitmap) {

        LogUtil.logDebug("ColorGaussianBlurUtils", "calculateWallpaperBrightnessForNavBar  enter  wallpaperBitmap = " + wallpaperBitmap);
        if (wallpaperBitmap == null || wallpaperBitmap.isRecycled()) {
            return;
        }
        int navBarAverageValue = ImageProcess.getBitmapBrightnessValue(wallpaperBitmap,
                0, 0, wallpaperBitmap.getWidth(), wallpaperBitmap.getHeight());
        LogUtil.logDebug("ColorGaussianBlurUtils", "calculateWallpaperBrightnessForNavBar  navBarAverageValue = " + navBarAverageValue);
        // The brightness is averaged over the whole blurred strip; a value of 196 or above marks
        // the wallpaper bright.
        isWallpaperBright = navBarAverageValue >= 196;
    }

    /**
     * 获取壁纸图片
     */
    private synchronized Bitmap captureWallpaper(WallpaperManager wallpaperManager) {
        // Synchronized, so overlapping refreshes, such as a color change during the first load,
        // capture one at a time. A null WallpaperInfo means a static wallpaper; otherwise the live
        // wallpaper's thumbnail stands in.
        WallpaperInfo wallpaperInfo = wallpaperManager.getWallpaperInfo();
        Bitmap retBitmap = null;
        if (null == wallpaperInfo) {
            LogUtil.logDebug("ColorGaussianBlurUtils", "Gaussian:captureWallpaper static wallpaper");
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The sample size only affects decoding of the default resource; a wallpaper drawable
            // is scaled by drawableToBitmap instead.
            options.inSampleSize = 8; //减小取样图片尺寸
            Bitmap wallpaperBitmap = loadWallpaperBitmap(context, options);
            if (wallpaperBitmap == null) {
                LogUtil.logDebug("ColorGaussianBlurUtils", "tmpBitmap is Null!");
                return null;
            }
            retBitmap = cropToPanelArea(wallpaperBitmap);
        } else {
            LogUtil.logDebug("ColorGaussianBlurUtils", "Gaussian:captureWallpaper live wallpaper, use default static wallpaper instead");
            //动态壁纸，加载动态壁纸的略缩图
            Drawable thumbnailDrawable = wallpaperInfo.loadThumbnail(context.getPackageManager());
            if (thumbnailDrawable != null) {
                retBitmap = cropToPanelArea(drawableToBitmap(thumbnailDrawable));
            }
        }
        if (retBitmap != null) {
            LogUtil.logDebug("ColorGaussianBlurUtils", "Gaussian:captureWallpaper bitmap.getWidth = " + retBitmap.getWidth() + ", bitmap.getHeight = " + retBitmap.getHeight());
        }
        return retBitmap;
    }

    /**
     * Drawable -- Bitmap
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        // The bitmap is one eighth of the screen, but the drawable is drawn 10 pixels past every
        // edge, which trims a border. For a 1080 x 2400 screen, the bitmap is 135 x 300 and the
        // bounds run from -10,-10 to 145,310.
        int canvasWidth = screenWidth / 8 + 10;
        int canvasHeight = screenHeight / 8 + 10;
        // Non-opaque drawables get ARGB_8888 to keep alpha; opaque ones use the smaller RGB_565.
        Bitmap bitmap = Bitmap.createBitmap(screenWidth / 8, screenHeight / 8,
                drawable.getOpacity() != PixelFormat.OPAQUE
                        ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(-10, -10, canvasWidth, canvasHeight);
        drawable.draw(canvas);
        return bitmap;
    }

    @RequiresApi(api = 27)
    private Bitmap loadWallpaperBitmap(Context context, BitmapFactory.Options options) {
        Bitmap retBitmap = null;
        try {
            Drawable wallpaperDrawable = null;
            if (wallpaperManager != null) {
                wallpaperDrawable = wallpaperManager.getDrawable();
            }
            // With no wallpaper drawable, the built-in default image is decoded; any exception
            // yields null.
            if (wallpaperDrawable == null) {
                retBitmap = this.loadDefaultWallpaper(context, options);
            } else {
                retBitmap = drawableToBitmap(wallpaperDrawable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retBitmap;
    }

    /**
     * 加载默认壁纸
     */
    private Bitmap loadDefaultWallpaper(Context context, BitmapFactory.Options options) {
        Bitmap retBitmap = null;
        InputStream is = null;
        try {
            // The resource name depends on the device model. If no such resource exists,
            // openRawResource throws NotFoundException, which the outer catch turns into null.
            int resId = context.getResources().getIdentifier(
                    "oppo:drawable/oppo_default_wallpaper_" + Build.MODEL.toLowerCase(), null, null);
            is = context.getResources().openRawResource(resId);
            try {
                retBitmap = BitmapFactory.decodeStream(is, null, options);
            } catch (OutOfMemoryError e) {
                LogUtil.logError("ColorGaussianBlurUtils", "Can't decode stream" + e);
                retBitmap = null;
            } finally {
                try {
                    if (null != is) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            retBitmap = null;
        }
        return retBitmap;
    }

    /**
     * 初始化背景图片
     */
    private void initBackgroundBitmap() {
        LogUtil.logDebug("ColorGaussianBlurUtils", "initGaussBackgroundBitmap ...");
        WallpaperManager wallpaperManager
                = WallpaperManager.getInstance(context);
        if (wallpaperManager == null) {
            return;
        }
        Bitmap bitmap = captureWallpaper(wallpaperManager);
        if (bitmap == null) {
            LogUtil.logError("ColorGaussianBlurUtils", "bitmap is null, init error...");
            return;
        }
        int backgroundWidth = bitmap.getWidth();
        int backgroundHeight = bitmap.getHeight();
        GaussianBlur.setScreenWidth(context);
        // The blur runs on the cropped, downscaled image, and blurredBitmap is replaced before
        // listeners are told, so their callbacks read the new image.
        blurredBitmap = gaussianBlur.generateGaussianBitmap(bitmap, 25, 0.6f, true);
        invalidateListeners();
        calculateNavBarBrightness(blurredBitmap);
        LogUtil.logDebug("ColorGaussianBlurUtils", "backgroundWidth = " + backgroundWidth
                + ", backgroundHeight = " + backgroundHeight);
    }

    /**
     * 获取单例模式
     */
    public static WallpaperBlurManager getInstance() {
        // Double-checked locking on a volatile field builds at most one instance, always from the
        // application context.
        if (instance == null) {
            synchronized (WallpaperBlurManager.class) {
                if (instance == null) {
                    instance = new WallpaperBlurManager(BaseApplication.getContext());
                }
            }
        }
        return instance;
    }

    /**
     * 裁剪到面板区域
     * @param wallpaperBitmap 壁纸图片
     * @return 面板区域
     */
    private Bitmap cropToPanelArea(Bitmap wallpaperBitmap) {
        if (wallpaperBitmap == null) {
            return null;
        }
        // A zero screenHeight means screen metrics were never read; returning null avoids dividing
        // by zero below.
        if (screenHeight == 0) {
            return null;
        }

        Bitmap retBitmap = null;
        int croppedImageWidth = screenWidth / 8;
        // The crop is at most one eighth of the screen width, matching the scaled bitmap from
        // drawableToBitmap.
        if (wallpaperBitmap.getWidth() < croppedImageWidth) {
            croppedImageWidth = wallpaperBitmap.getWidth();
        }
        // Scales the panel's top edge from screen pixels to bitmap pixels. For example, a 300-row
        // bitmap with screenHeight 2400 and panelMaxHeight 600 gives 300 * 1800 / 2400 = 225, so
        // the bottom 75 rows are kept.
        offsetY = wallpaperBitmap.getHeight() * (screenHeight - panelMaxHeight) / screenHeight;
        try {
            retBitmap = Bitmap.createBitmap(wallpaperBitmap, 0, offsetY,
                    croppedImageWidth, wallpaperBitmap.getHeight() - offsetY);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            LogUtil.logDebug("ColorGaussianBlurUtils", "recycle tmpBitmap = " + wallpaperBitmap);
        }
        LogUtil.logDebug("ColorGaussianBlurUtils", " mOffsetY:" + offsetY);
        // If the crop throws, for example because the panel is taller than the screen and offsetY
        // is negative, the uncropped bitmap is returned instead.
        return retBitmap != null ? retBitmap : wallpaperBitmap;
    }

    /**
     * 初始化屏幕范围
     */
    private void initScreenRange(Context context) {
        WindowManager windowManager =
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) return;
        DisplayMetrics dm = new DisplayMetrics();
        Display display = windowManager.getDefaultDisplay();
        if (display == null) {
            return;
        }
        display.getMetrics(dm);

        // Taking min and max makes width the short side and height the long side, whatever the
        // current orientation.
        screenWidth = Math.min(dm.widthPixels, dm.heightPixels);
        screenHeight = Math.max(dm.widthPixels, dm.heightPixels);
        panelMaxHeight = context.getResources().getInteger(R.integer.desk_max_height);
        offsetY = dm.heightPixels - panelMaxHeight;

        LogUtil.logError("ColorGaussianBlurUtils", "Utilities:iniScreenRange   mScreenWidth " + screenWidth + ", mPanelMaxHeight = " + panelMaxHeight);
    }

    /**
     * 异步初始化背景图片
     */
    private void initBackgroundAsync() {
        // Capture and blur run on the pool thread, so listeners are called back off the main
        // thread; any Throwable is logged, and a failed refresh leaves the previous blurredBitmap
        // in place.
        DefaultPoolExecutor.getInstance().execute(() -> {
            try {
                initBackgroundBitmap();
            } catch (Throwable e) {
                LogUtil.logError("ColorGaussianBlurUtils", "initGaussBackgroundBitmap " + e.getMessage());
            }
        });
    }

    /**
     * 刷新模糊处理
     */
    private void invalidateListeners() {
        // Clearing before notifying keeps cached slices of the old blur from being returned.
        bitmapCache.clear();
        for (BlurListener listener : listeners) {
            listener.onBlurUpdated();
        }
    }

    /**
     * 缓存裁剪后的图片
     */
    private void cacheBitmap(int height, Bitmap bitmap) {
        // The cache is emptied once it holds three entries, so it never keeps more than three
        // heights at once.
        if (bitmapCache.size() > 2) {
            bitmapCache.clear();
        }
        bitmapCache.put(height, bitmap);
    }

    public void addListener(BlurListener listener) {
        listeners.add(listener);
    }

    /**
     * 获取模糊图片底部指定高度的部分
     */
    public Bitmap getBlurredBitmap(int maxHeight) {
        if (blurredBitmap == null) return null;

        // Requests taller than the blurred image are clamped to its height; for example, asking
        // for 100 from a 75-row image returns the whole image, cached under 75.
        int height = Math.min(maxHeight, blurredBitmap.getHeight());

        if (bitmapCache.get(height) != null) {
            return bitmapCache.get(height);
        }

        // The slice comes from the bottom rows; for example, a height of 50 from 75 rows starts at
        // row 25.
        int offsetY = blurredBitmap.getHeight() - height;
        Bitmap bitmap = Bitmap.createBitmap(blurredBitmap, 0, offsetY,
                blurredBitmap.getWidth(), height);
        cacheBitmap(height, bitmap);
        return bitmap;
    }

    @Override
    public void onColorsChanged(WallpaperColors colors, int which) {
        // Runs on the main-looper handler given at registration, while the rebuild itself goes to
        // the pool thread.
        initBackgroundAsync();
    }

    public void removeListener(BlurListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Called after each successful refresh; implementers should fetch a fresh slice through
     * getBlurredBitmap.
     */
    public interface BlurListener {
        void onBlurUpdated();
    }

}
