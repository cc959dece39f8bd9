/*
 * Turns a raw NV21 camera frame into an ARGB pixel array using integer arithmetic, one pixel per
 * luma byte.
 */
package com.ixvofen.orun.motiondetect.image;

/**
 * Converts camera preview frames.
 */
public abstract class ImageProcessing {

    /**
     * Decodes an NV21 frame (a full-size Y plane, then interleaved V and U at half size) into
     * opaque ARGB pixels, row by row.
     *
     * @return the pixels, or null when the data is missing or too short for the size
     */
    public static int[] decodeToRgb(byte[] nv21, int width, int height) {
        int frameSize = width * height;
        // For 640x480 the Y plane is 307200 bytes and the chroma half 153600, so at least 460800
        // bytes are needed.
        if (nv21 == null || width <= 0 || height <= 0 || nv21.length < frameSize + frameSize / 2) {
            return null;
        }

        int[] rgb = new int[frameSize];
        for (int j = 0, yp = 0; j < height; j++) {
            // Rows 2k and 2k+1 share chroma row k, which starts right after the Y plane; each
            // chroma row holds width bytes of V,U pairs.
            int uvp = frameSize + (j >> 1) * width;
            int u = 0;
            int v = 0;
            for (int i = 0; i < width; i++, yp++) {
                int y = (0xff & nv21[yp]) - 16;
                if (y < 0) {
                    y = 0;
                }
                // A V,U pair is read on even columns and reused for the odd column after it.
                if ((i & 1) == 0) {
                    v = (0xff & nv21[uvp++]) - 128;
                    u = (0xff & nv21[uvp++]) - 128;
                }

                int scaledY = 1192 * y;
                int r = (scaledY + 1634 * v);
                int g = (scaledY - 833 * v - 400 * u);
                int b = (scaledY + 2066 * u);

                r = Math.max(0, Math.min(r, 262143));
                g = Math.max(0, Math.min(g, 262143));
                b = Math.max(0, Math.min(b, 262143));

                // Example: Y byte 235 with neutral chroma gives y 219 and 261048 in each channel,
                // which the shifts turn into 254, 254, 254.
                rgb[yp] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
        return rgb;
    }
}
