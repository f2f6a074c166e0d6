/*
 * Tests the panel's background image view against the wallpaper served by HostWallpaperManager.
 * With no wallpaper it shows the default colour; otherwise it shows a bitmap cut from the bottom
 * area of the wallpaper, and WallpaperBlurManager.isWallpaperBright follows that area's lightness.
 * Changing the wallpaper while the panel is open refreshes the bitmap through the colour-change
 * callback.
 */
package com.coloros.personalassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import com.coloros.personalassistant.height.WallpaperBlurManager;
import com.coloros.personalassistant.smartpanel.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

@RunWith(FreshAppRunner.class)
@Config(shadows = HostWallpaperManager.class)
public class PanelBackgroundTest {

    @Before
    public void setUp() {
        PanelHost.setUp();
    }

    /**
     * Opens the panel and returns its background view; each call opens the panel again.
     */
    private ImageView background() {
        return PanelHost.panel(PanelHost.open()).findViewById(R.id.iv_bg);
    }

    private void setWallpaper(int color) throws Exception {
        setWallpaper(color, color);
    }

    /**
     * The lower 900 pixels, the panel's greatest height, take their own colour.
     */
    private void setWallpaper(int color, int panelAreaColor) throws Exception {
        // A 1080 x 2400 wallpaper; rows 1500 to 2399 (2400 - 900 = 1500) are overwritten with the
        // panel colour.
        Bitmap wallpaper = Bitmap.createBitmap(1080, 2400, Bitmap.Config.ARGB_8888);
        wallpaper.eraseColor(color);
        int[] panelArea = new int[1080 * 900];
        Arrays.fill(panelArea, panelAreaColor);
        // The stride of 1080 equals the row width, so the array fills the 900 rows one after
        // another.
        wallpaper.setPixels(panelArea, 0, 1080, 0, 1500, 1080, 900);
        // Goes through HostWallpaperManager.setBitmap, which also tells the colour listeners.
        WallpaperManager.getInstance(PanelHost.app()).setBitmap(wallpaper);
    }

    @Test
    public void withoutWallpaperTheDefaultColourShows() {
        ImageView background = background();
        // With no wallpaper set, getDrawable yields null and the background is a plain colour
        // drawable.
        assertEquals(PanelHost.app().getColor(R.color.color_bg_default),
                ((ColorDrawable) background.getBackground()).getColor());
    }

    @Test
    public void lightWallpaperGivesBlurredSliceAndBrightFlag() throws Exception {
        setWallpaper(Color.WHITE);
        ImageView background = background();
        Bitmap slice = ((BitmapDrawable) background.getDrawable()).getBitmap();
        // The slice's bottom-left pixel comes from the lowest wallpaper rows.
        assertEquals(Color.WHITE, slice.getPixel(0, slice.getHeight() - 1));
        assertTrue(WallpaperBlurManager.isWallpaperBright);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void backgroundShowsThePanelAreaWithoutForceDark() throws Exception {
        // Black above and white in the bottom 900 rows: a bright flag means the lightness was read
        // from the panel area only, not from the whole wallpaper.
        setWallpaper(Color.BLACK, Color.WHITE);
        ImageView background = background();
        assertFalse(background.isForceDarkAllowed());
        Bitmap slice = ((BitmapDrawable) background.getDrawable()).getBitmap();
        // A ratio near 900/1080 (about 0.833, within 0.02) shows the slice spans the panel area's
        // height over the full width, whatever its scale.
        assertEquals(900f / 1080, (float) slice.getHeight() / slice.getWidth(), 0.02f);
        assertTrue(WallpaperBlurManager.isWallpaperBright);
    }

    @Test
    public void wallpaperChangeRefreshesTheSlice() throws Exception {
        setWallpaper(Color.WHITE);
        ImageView background = background();
        setWallpaper(Color.BLACK);
        // The colour callback is posted to a handler, so it runs only once the looper is idled.
        PanelHost.idle(500);
        Bitmap slice = ((BitmapDrawable) background.getDrawable()).getBitmap();
        assertEquals(Color.BLACK, slice.getPixel(0, slice.getHeight() - 1));
        assertFalse(WallpaperBlurManager.isWallpaperBright);
    }
}
