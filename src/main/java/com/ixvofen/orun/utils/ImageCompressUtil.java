/*
 * Shrinks a bitmap to fit a bounding box with one static method; nothing is ever enlarged.
 */
package com.ixvofen.orun.utils;

import android.graphics.Bitmap;

public class ImageCompressUtil {

	/**
	 * Scales the bitmap down, keeping its aspect ratio, until it fits within maxWidth by
	 * maxHeight. A bitmap that already fits is returned as it is, and so is null.
	 */
	public static Bitmap compressBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// The tighter ratio wins: 800 x 400 into 200 x 200 gives min(0.25, 0.5) = 0.25, so the
		// result is 200 x 100.
		float scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
		if (scale >= 1f) {
			return bitmap;
		}
		// For a very thin image, rounding can give zero, so each side is kept at 1 or more.
		int newWidth = Math.max(1, Math.round(width * scale));
		int newHeight = Math.max(1, Math.round(height * scale));
		return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
	}
}
