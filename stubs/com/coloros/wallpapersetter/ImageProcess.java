/*
 * Stand-in for the wallpaper setter's image library (com.coloros.wallpapersetter.ImageProcess),
 * which only the device's ROM carries. It measures for real: the average luma of a region.
 */
package com.coloros.wallpapersetter;

import android.graphics.Bitmap;

public class ImageProcess {

    /**
     * @return the average brightness, 0 (black) to 255 (white), of the region given by its left,
     * top, width and height
     */
    public static int getBitmapBrightnessValue(Bitmap bitmap, int left, int top, int width, int height) {
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, left, top, width, height);
        long sum = 0;
        for (int c : pixels) {
            sum += (299 * ((c >> 16) & 0xFF) + 587 * ((c >> 8) & 0xFF) + 114 * (c & 0xFF)) / 1000;
        }
        return pixels.length == 0 ? 0 : (int) (sum / pixels.length);
    }
}
