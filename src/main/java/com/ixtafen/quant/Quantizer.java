/*
 * Quantizes a bitmap's colours through a native library: the bitmap is written as PNG to a cache
 * file, both file paths and the settings go to native code, and the output file is decoded back
 * into a bitmap. The two cache files are set up once and shared by every call. A static hash of
 * the last bitmap lets a repeated bitmap skip the work, and null comes back then, as on any
 * failure.
 */
package com.ixtafen.quant;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Quantizer {

    private static File inputFile, outputFile;
    public static Bitmap quantize(Context context, Bitmap bitmap, QuantSettings quantSettings, boolean forceReload) {
        if (inputFile == null){
            inputFile = new File(context.getCacheDir(), "quant_in.ing");
        }
        if (outputFile == null){
            outputFile = new File(context.getCacheDir(), "quant_out.ing");
        }
        // Only reprocess when the bitmap changed, unless a reload is forced
        long hashCode = bitmap.hashCode();
        // A repeated hash returns null without processing unless forceReload is set. The hash is
        // stored before the work, so a failed attempt still blocks a retry of the same bitmap
        // unless forced.
        if ((lastBitmapHash != hashCode) || forceReload){
            lastBitmapHash = hashCode;
            try {
                OutputStream outputStream = new FileOutputStream(inputFile);
                try {
                    // PNG is lossless, so the quality value of 100 has no effect here.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    outputStream.flush();
                } finally {
                    outputStream.close();
                }
                boolean quantized = quantizeFiles(inputFile.getAbsolutePath(), outputFile.getAbsolutePath(), quantSettings);
                if (quantized){
                    return BitmapFactory.decodeFile(outputFile.getAbsolutePath());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    private static long lastBitmapHash;

    public static boolean quantizeFiles(String inputPath, String outputPath, QuantSettings quantSettings){
        if (quantSettings == null){
            // Null settings fall back to a default QuantSettings instance.
            quantSettings = new QuantSettings();
        }
        // The speed setting goes to the native quality parameter.
        return process(inputPath, outputPath, quantSettings.ditherLevel, quantSettings.maxColors, quantSettings.speed);
    }

    private static native boolean process(String inputPath, String outputPath, float ditherLevel, int maxColors, int quality);

    static {
        System.loadLibrary("quantizer");
    }
}
