/*
 * Turns a bitmap into grayscale by reading its pixels into an int array, passing that array to a
 * native routine from the colour-native library, and writing the array into a new ARGB_8888
 * bitmap; a null input returns null.
 */
package com.cyroren.colour.utils;

import android.graphics.Bitmap;

public final class ColourBitmapUtils {

    public static Bitmap toGrayscale(Bitmap mBitmap) {
        if (mBitmap == null) {
            return null;
        }
        int width = 0;
        int height = 0;
        // Keeps reading the size until the bitmap reports non-zero dimensions
        while (width == 0 || height == 0) {
            width = mBitmap.getWidth();
            height = mBitmap.getHeight();
        }
        int[] pixels = new int[width * height];
        mBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The array holds one int per pixel, row stride equal to width, which is the layout
        // setPixels reads back.
        colorToGrayLite(pixels, width * height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private static native void colorToGrayLite(int[] pixels, int size);

    static {
        System.loadLibrary("colour-native");
    }
}
