/*
 * Bitmap helpers: a separable box blur done on an int pixel array, and a file decode that
 * subsamples large images to use less memory.
 */
package com.telvero.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

public class ImageUtils {

    public static Bitmap blur(Context context, BitmapDrawable drawable, int radius) {
        return blur(context, drawable.getBitmap(), radius);
    }

    /**
     * A box blur in plain Java, into a new bitmap.
     */
    public static Bitmap blur(Context context, Bitmap source, int radius) {
        int w = source.getWidth(), h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        // Each pass blurs the rows and writes them transposed, so the second pass blurs the columns.
        pixels = blurRows(blurRows(pixels, w, h, radius), h, w, radius);
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    private static int[] blurRows(int[] in, int w, int h, int radius) {
        int[] out = new int[w * h];
        // size is the window width: radius 1 gives 3 pixels, and each output channel is the window
        // sum divided by 3, rounded down.
        int size = 2 * radius + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            // Running channel sums of the window [x - radius, x + radius], edges repeated.
            int[] sum = new int[4];
            // Clamping the indices repeats the edge pixel, so with radius 1 the window for x = 0
            // is in[0], in[0], in[1].
            for (int k = -radius; k <= radius; k++)
                add(sum, in[row + Math.min(Math.max(k, 0), w - 1)], 1);
            for (int x = 0; x < w; x++) {
                int color = 0;
                for (int c = 0; c < 4; c++)
                    color |= (sum[c] / size) << (c * 8);
                // Writes the pixel transposed into an h-wide image: for w = 3 and h = 2, pixel (1,
                // 0) lands at index 2, which is row 1, column 0.
                out[x * h + y] = color;
                // Slides the window right by one for x + 1: it adds the pixel entering at x +
                // radius + 1 and removes the one leaving at x - radius, both clamped.
                add(sum, in[row + Math.min(x + radius + 1, w - 1)], 1);
                add(sum, in[row + Math.max(x - radius, 0)], -1);
            }
        }
        return out;
    }

    private static void add(int[] sum, int pixel, int sign) {
        // Channel 0 is the lowest byte and channel 3 is alpha; each channel keeps its own sum, so
        // no channel can carry into another.
        for (int c = 0; c < 4; c++)
            sum[c] += sign * ((pixel >>> (c * 8)) & 0xFF);
    }

    /**
     * Decodes the file sampled down by a power of two, keeping it at least width x height.
     */
    public static Bitmap decodeFile(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles sample while the next halving still meets both bounds. A 4000 x 3000 file
        // decoded for 1000 x 700 goes to 2, then to 4 (1000 x 750), and stops before 8.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height)
            sample *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
