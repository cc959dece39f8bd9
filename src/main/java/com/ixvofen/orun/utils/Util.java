/*
 * Gathers app-wide helpers for parsing and formatting percentages and distances, dp-to-pixel
 * conversion, bitmap sampling, scaling, rounding and saving, clock-hand positions, camera image
 * paths, the saved language setting and a network check that warns with a toast. Image files go to
 * the ORun folder under the public Pictures directory. createImageUri records the path of the file
 * it names in the static imagePath. getInstance lazily creates one shared Util, whose only
 * instance field is a service set through setService.
 */
package com.ixvofen.orun.utils;

import android.app.Service;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.util.TypedValue;
import android.widget.Toast;

import com.ixvofen.orun.ORunApplication;
import com.ixvofen.orun.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Util {
	
    private static Util instance = null;
    
    private Service service;
    
    /**
     * Set by createImageUri to the path of the latest capture file, or null when no file could be
     * named.
     */
    public static String imagePath = null;
    
    public static float parsePercent(String percent) {
        float result = 0f;
        try{
            // Any % is stripped, so "45.5%" gives 45.5; text that still isn't a number gives 0,
            // and a null argument throws NullPointerException.
            result = Float.parseFloat(percent.replace("%", ""));
        }catch(NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    public static int getVersionCode(Context context) {
        // -1 when the package can't be found.
        int result = -1;
        try {
            result = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    public static int dpToPx(Context context, float dp) {
    	// Multiplies by the display density and rounds: 10 dp at density 2.0 is 20 px.
    	return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }
    
    public static int calculateInSampleSize(BitmapFactory.Options options,
            int minSideLength, int maxNumOfPixels) {
        // The raw ratio is rounded up to a power of two when at most 8, else up to a multiple of
        // 8: 3 gives 4, 8 gives 8, 9 gives 16, 20 gives 24; zero or less gives 1.
        int initialSize = computeSampleRatio(options, minSideLength, maxNumOfPixels);

        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }	
    
	public static Bitmap resizeBitmap(Bitmap bitmap, double newWidth, double newHeight) {

		final float originalWidth = bitmap.getWidth(); 
		final float originalHeight = bitmap.getHeight(); 

		Matrix matrix = new Matrix();

		// The matrix takes scale factors, not sizes: 200x100 to 100x100 gives 0.5 and 1.0, and the
		// filter flag smooths the scaled pixels.
		float scaleWidth = ((float) newWidth) / originalWidth;
		float scaleHeight = ((float) newHeight) / originalHeight;

		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bitmap, 0, 0, (int)originalWidth, (int)originalHeight, matrix, true);
	}    
    
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius) {
      // An opaque rounded rectangle is drawn as a mask, then SRC_IN draws the source only where
      // the mask has alpha, so the corners stay transparent and the mask's grey never shows.
      Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
          .getHeight(), Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(output);

      final int color = 0xff424242;
      final Paint paint = new Paint();
      final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
      final RectF rectF = new RectF(rect);
      final float roundPx = radius;

      paint.setAntiAlias(true);
      // Clears the new bitmap to fully transparent before the mask is drawn.
      canvas.drawARGB(0, 0, 0, 0);
      paint.setColor(color);
      canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

      paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
      canvas.drawBitmap(bitmap, rect, rect, paint);

      return output;
    }    
    
    public static Util getInstance() {
        if (instance == null)
            instance = new Util();
        return instance;
    }
    
    public static File saveTempImage(Bitmap bitmap) {
    	File file = null;
		File folder = new File(
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"ORun"); 
		if (folder.exists() || folder.mkdirs()) {    	
	    	// The name is fixed, so each call overwrites the previous temp.jpg.
	    	String name = "temp";
			File target = new File(folder.getPath() + File.separator + name + ".jpg");
	    	try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(target))) {
	    		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
	    		bos.flush();
	    		file = target;
	    	} catch (IOException e) {
	    		e.printStackTrace();
	    	}
		}
    	return file;
    }
    
    public static String formatDistanceMeters(float distance) {
		// Above 1000 m it shows km with five decimals, e.g. 1500 gives "1.50000km"; otherwise it
		// shows truncated metres, e.g. 999.9 gives "999m" and 1000 gives "1000m".
		final DecimalFormat kmFormat = new DecimalFormat("##.00000");
		String s;
		if (distance > 1000) {
			s = kmFormat.format(distance / 1000) + "km";
		} else {
			s = (int) distance + "m";
		}
		return s;
	}
	
    public static String formatPercent(float distance,int totalDistance) {
		final DecimalFormat pctFormat = new DecimalFormat("##.000000%");
		String s;
		// The % pattern multiplies by 100 and needs no integer digit, so a ratio of 0.005 prints
		// ".500000%" and the dot is turned into "0."; a zero total divides as doubles to infinity
		// or NaN instead of throwing.
		s = pctFormat.format(distance * 1.0 / (totalDistance * 1.0));
		if(s.startsWith("."))
		{
			s = s.replace(".", "0.");
		}
		return s;
	}
    
	public static String formatRatio(int currentNum, int totalNum) {
		final DecimalFormat pctFormat = new DecimalFormat("##.000000%");
		String s;
		// Same as formatPercent for two counts, e.g. 1 of 3 gives "33.333333%".
		s = pctFormat.format((currentNum) * 1.0 / (totalNum * 1.0));
		if(s.startsWith("."))
		{
			s = s.replace(".", "0.");
		}
		return s;
	}
	
	/**
	 * 计算每个表盘间隔内指针的角度（整个表盘为360度）
	 */
	public static int[] computeHandPosition(double intervalTime, double secondsInInterval) {
		// The angle is the elapsed share of the interval times 360, rounded to two decimals. The
		// point lies on a radius-60 circle centred at (0, 60): 0 s gives (0, 0) and 15 of 60 s
		// gives 90° and (60, 60). A zero interval yields Infinity or NaN text, which BigDecimal
		// rejects with NumberFormatException.
		String angleText = ((360.0 * secondsInInterval) / intervalTime) + "";  
		BigDecimal angleDecimal = new BigDecimal(angleText);
		double angle = angleDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();  
        return new int[] { (int) (60 * Math.sin((angle * Math.PI) / 180)),  
                60 - (int) (60 * Math.cos((angle * Math.PI) / 180)) };  
    }		
    
    /**
     * The image size comes from options.outWidth and outHeight, and -1 turns either limit off. The
     * memory ratio is ceil(sqrt(w*h/maxPixels)), e.g. 4000x3000 with 1000000 pixels gives
     * ceil(3.46) = 4. The side ratio is the smaller of floor(w/minSide) and floor(h/minSide).
     */
    private static int computeSampleRatio(BitmapFactory.Options options,
            int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        double sampleSizeByMemory = 1;
        if( maxNumOfPixels == -1) {
            sampleSizeByMemory = 1;
        }else{
        	sampleSizeByMemory = Math.ceil(Math.sqrt((w * h) / maxNumOfPixels));
        }
        double sampleSizeBySide = 128;
        if( minSideLength == -1) {
            sampleSizeBySide = 128;
        } else {
        	sampleSizeBySide = Math.min(Math.floor(w / minSideLength),
                    Math.floor(h / minSideLength));
        }

        // The side ratio is returned only when it is at least the memory ratio and a side limit is
        // set; with both limits off the result is 1, and otherwise the memory ratio is returned.
        if (sampleSizeBySide >= sampleSizeByMemory) {
            if (minSideLength == -1 && maxNumOfPixels == -1) {
                return 1;
            } else if (minSideLength != -1) {
                return (int) sampleSizeBySide;
            }
        }
        return (int) sampleSizeByMemory;
    }
	/**
	 * create a image path for capturing
	 * @return the image path
	 */
	public static Uri createImageUri() {
		// null, and no path, where the Pictures folder can't be made
		File file = createImageFile();
		if (file == null) {
			imagePath = null;
			return null;
		}
		Uri uri = Uri.fromFile(file);
		imagePath = uri.getPath();
		return uri;
	}
	
	public static void saveLanguage(String language) {
		SettingHelper.putString(ORunApplication.getInstance(), "language", language);
	}
	
	public static boolean checkNetwork() {
		boolean status = true;
		// Shows a short toast and returns false when neither Wi-Fi nor mobile data is connected.
		if(!NetWorkHelper.isNetworkAvailable(ORunApplication.getInstance())) {
			Toast.makeText(ORunApplication.getInstance(), ORunApplication.getInstance().getString(R.string.text_connnetwork_error), Toast.LENGTH_SHORT).show();
			status = false;
		}
		return status;
	}
	
	public static String getSystemLanguage() {
		// This is the language code of the default locale, such as en, not the saved language
		// setting.
		return Locale.getDefault().getLanguage();
	}

	private static File createImageFile() {
		File imageFile = null;
		File folder = new File(
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"ORun"); 
		if (folder.exists() || folder.mkdirs()) {
            // The name carries a timestamp to the second, so two calls within the same second name
            // the same file.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            imageFile = new File(folder.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
		}
		return imageFile;
	}
	
	public void setService(Service service) {
		this.service = service;
	}
}
