/*
 * Stand-in for the launcher's native blur library (com.oppo.launcher.graphic.GaussianBlur), which
 * only the device's ROM carries. It blurs for real, in Java: the bitmap is scaled down, blurred
 * with three box-blur passes (close to a Gaussian) and, when asked, scaled back to its size.
 */
package com.oppo.launcher.graphic;

import android.content.Context;
import android.graphics.Bitmap;

public class GaussianBlur {
    private static final GaussianBlur instance = new GaussianBlur();
    private static int screenWidth;

    public static GaussianBlur getInstance() {
        return instance;
    }

    public static void setScreenWidth(Context context) {
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * @param radius   blur radius in pixels of the scaled-down bitmap
     * @param scale    factor the bitmap is scaled by before blurring, 0 to 1
     * @param keepSize whether the result is scaled back to the source size
     */
    public Bitmap generateGaussianBitmap(Bitmap source, int radius, float scale, boolean keepSize) {
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        if (screenWidth > 0) {
            width = Math.min(width, screenWidth);
        }
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        int r = Math.min(radius, Math.max(width, height));
        for (int pass = 0; pass < 3; pass++) {
            pixels = boxBlur(pixels, width, height, r, true);
            pixels = boxBlur(pixels, width, height, r, false);
        }
        Bitmap blurred = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        if (!keepSize) {
            return blurred;
        }
        return Bitmap.createScaledBitmap(blurred, source.getWidth(), source.getHeight(), true);
    }

    /**
     * One pass of a moving-average blur along rows (horizontal) or columns, with the edge pixels
     * repeated beyond the border.
     */
    private static int[] boxBlur(int[] in, int width, int height, int radius, boolean horizontal) {
        int[] out = new int[in.length];
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            long a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int c = in[index(line, clamp(i, length), width, horizontal)];
                a += c >>> 24;
                r += (c >> 16) & 0xFF;
                g += (c >> 8) & 0xFF;
                b += c & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                out[index(line, i, width, horizontal)] = (int) (a / window) << 24
                        | (int) (r / window) << 16 | (int) (g / window) << 8 | (int) (b / window);
                int leaving = in[index(line, clamp(i - radius, length), width, horizontal)];
                int entering = in[index(line, clamp(i + radius + 1, length), width, horizontal)];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xFF) - ((leaving >> 16) & 0xFF);
                g += ((entering >> 8) & 0xFF) - ((leaving >> 8) & 0xFF);
                b += (entering & 0xFF) - (leaving & 0xFF);
            }
        }
        return out;
    }

    private static int clamp(int i, int length) {
        return Math.max(0, Math.min(length - 1, i));
    }

    private static int index(int line, int i, int width, boolean horizontal) {
        return horizontal ? line * width + i : i * width + line;
    }
}
