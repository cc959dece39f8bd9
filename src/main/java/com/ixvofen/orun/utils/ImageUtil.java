/*
 * Captures the current activity window as a bitmap and reads and writes JPEG files in an ORun
 * folder under the public Pictures directory. captureScreen crops the status bar off the window's
 * drawing cache and saves the result as orun_screenshot through saveBitmap. loadImage and
 * getImagePath build the same folder/name.jpg path, so an image saved under a name can later be
 * loaded or located by it. Each method first creates the folder if it is missing and returns null
 * if that fails.
 */
package com.ixvofen.orun.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Environment;
import android.view.View;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {
	public static Bitmap captureScreen(Activity context) {
		View view = context.getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		Bitmap bitmap = view.getDrawingCache();
		Rect frame = new Rect();
		context.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);

		// The visible frame's top edge is the status bar height; e.g. 48 on a 1920-pixel-tall
		// window leaves a crop 1872 pixels tall.
		int statusBarHeight = frame.top;
		try {
			bitmap = Bitmap.createBitmap(bitmap, 0, statusBarHeight,
					bitmap.getWidth(), bitmap.getHeight() - statusBarHeight,
					null, true);
			saveBitmap(bitmap, "orun_screenshot");
			view.setDrawingCacheEnabled(false);
		} catch (OutOfMemoryError e) {
			saveBitmap(bitmap, "orun_screenshot");
			// Disabling the cache recycles its bitmap, so a copy is returned, or null.
			bitmap = bitmap.copy(bitmap.getConfig(), false);
			view.setDrawingCacheEnabled(false);
			e.printStackTrace();
		}
		return bitmap;
	}

	public static Bitmap loadImage(String name) {
		Bitmap bitmap = null;
		File file = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), "ORun");
		if (file.exists() || file.mkdirs()) {
			bitmap = BitmapFactory.decodeFile(file.getPath() + File.separator
					+ name + ".jpg");
		}
		return bitmap;
	}

	public static File saveBitmap(Bitmap bitmap, String name) {
		File file = null;
		File folder = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), "ORun");
		if (folder.exists() || folder.mkdirs()) {
			File target = new File(folder.getPath() + File.separator + name + ".jpg");
			try (BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(target))) {
				// Quality 100 is the highest JPEG setting; a failed write leaves file null, so a
				// non-null result means the image was written.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				bos.flush();
				file = target;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	public static String getImagePath(String name) {
		String localPath = null;
		File folder = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), "ORun");
		if (folder.exists() || folder.mkdirs()) {
			// Only builds the path; the file itself may not exist yet.
			localPath = folder.getPath() + File.separator + name + ".jpg";
		}
		return localPath;
	}
}
