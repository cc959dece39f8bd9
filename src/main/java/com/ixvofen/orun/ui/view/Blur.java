/*
 * Blurs a copy of a bitmap in two blurLine passes, one along the rows and one along the columns,
 * each keeping a running per-channel sum over a window of 2 × radius + 1 pixels.
 */
package com.ixvofen.orun.ui.view;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A box blur over a bitmap's pixels, run across the rows and then down the columns. Pixels past
 * an edge take the edge pixel's value.
 */
public class Blur {

    /**
     * Returns a blurred copy of the bitmap, or null when the bitmap is null.
     *
     * @param radius pixels on each side that are averaged in; below 1 gives an unblurred copy
     */
    public static Bitmap blur(Context context, Bitmap sentBitmap, int radius) {
        if (sentBitmap == null) {
            return null;
        }
        // Copied as a mutable ARGB_8888 bitmap so setPixels may write to it and the caller's
        // bitmap is left as it was.
        Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

        int[] temp = new int[w * h];
        // Rows: length w, h lines, neighbours 1 apart, lines w apart, with the result in temp. The
        // column pass then reads temp with the roles swapped and writes back into pixels.
        blurLine(pixels, temp, w, h, radius, 1, w);
        blurLine(temp, pixels, h, w, radius, w, 1);

        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Blurs lineCount lines of length pixels each from src into dst. step is the index distance
     * between neighbours on a line, and lineStep the distance between the starts of two lines.
     */
    private static void blurLine(int[] src, int[] dst, int length, int lineCount, int radius, int step, int lineStep) {
        // With radius 2 each output is the integer mean of 5 pixels, the fraction dropped.
        int div = radius * 2 + 1;
        for (int line = 0; line < lineCount; line++) {
            int start = line * lineStep;
            int sa = 0, sr = 0, sg = 0, sb = 0;
            // Priming the window clamps its left half to pixel 0, so for radius 2 the first pixel
            // of a line is counted three times.
            for (int i = -radius; i <= radius; i++) {
                int p = src[start + clamp(i, length) * step];
                // Alpha uses an unsigned shift so a full alpha of 0xFF is not read as negative.
                sa += (p >>> 24);
                sr += (p >> 16) & 0xff;
                sg += (p >> 8) & 0xff;
                sb += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                dst[start + i * step] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);

                // Slide the window one pixel on: drop its first pixel and add the next one.
                int out = src[start + clamp(i - radius, length) * step];
                int in = src[start + clamp(i + radius + 1, length) * step];
                sa += (in >>> 24) - (out >>> 24);
                sr += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                sg += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                sb += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }
}
