/*
 * Detects motion between successive RGB frames by sampling a 9x9 grid of pixels and comparing each
 * pixel's low byte with the stored previous frame. detect keeps that previous frame, runs a
 * comparison only when more than 20 ms have passed, and hands the frame to checkMotion.
 * checkMotion reports every sampled point to the static detection listener and paints changed
 * points red in the caller's array. All state is static, so every instance shares one previous
 * frame, timer and listener set.
 */
package com.ixvofen.orun.motiondetect.detection;

import android.graphics.Color;

import com.ixvofen.orun.model.PointModel;

import java.util.ArrayList;
import java.util.List;

public class RgbMotionDetection implements  IMotionDetection
{

	/**
	 * Unmodified copy of the last compared frame, null until the first detect call; reset leaves
	 * it in place.
	 */
	private static int[] previousPixels = null;
	private static int previousWidth = 0;
	private static int previousHeight = 0;
	private static float lastRatio = 0f;
	private static int lastMotionCount = 0;
	@Override
	public int[] getPreviousFrame() {
		// Returns a copy so callers cannot alter the frame used for the next comparison.
		return previousPixels != null ? previousPixels.clone() : null;
	}

    private static long lastCheckTime, currentTime;
    private static OnMotionDetectListener motionListener;
    private static OnMotionDetectionListener motionDetectionListener;
    public static void setMotionDetectionListener(OnMotionDetectionListener listener){
        motionDetectionListener = listener;
    }

	/**
	 * Compare the current image with the previous
	 * @param rgb Current frame RGB pixels
	 * @param width Frame width
	 * @param height Frame height
	 * @return True if the difference is over a specified threshold
	 */
    protected static boolean checkMotion(int[] rgb, int width, int height)
    {
    	boolean result = false;

    	if ( rgb == null)
            throw new NullPointerException();

    	if (  previousPixels == null)
    		return result;

        if (rgb.length != previousPixels.length)
            return true;
        //如果长或者宽不相等，那么，直接返回true
        if(  previousWidth != width ||  previousHeight != height ){
            return  true;
        }

        int row, col;
        int threshold = 50;
        int hits = 0;//多少个点汇总被检查到
        int newVal, oldVal;
        // Grid step: a 640x480 frame gives x=64 and y=48, so 81 points at rows 48..432 and columns
        // 64..576. Below 10 pixels in a dimension the step is 0, the points collapse onto row or
        // column 0, and one pixel can be counted several times.
        int y = height /10;
        int x = width/10;
        int[]  sampleColumns = {x,x*2,x*3,x*4,x*5,x*6,x*7,x*8,x*9};
        int[]  sampleRows = {y,y*2,y*3,y*4,y*5,y*6,y*7,y*8,y*9};
        int count =0;
        List<PointModel> pointList =  new ArrayList<PointModel>();
        // count is the linear index row*width+col, so it advances once per pixel whatever the
        // inner loops match.
        for (row = 0; row < height; row++) {
            for (col = 0; col < width; col++) {
                for(int i =0;i<sampleColumns.length;i++){
                    for(int j=0;j<sampleRows.length;j++){
                        if(  row == sampleRows[i] && col == sampleColumns[j]){
                            // Only the lowest 8 bits, the blue channel of an ARGB int, are
                            // compared, so both values already lie in 0..255.
                            newVal =  rgb[count] & 0xff;
                            oldVal =  previousPixels[ count] & 0xff;
                            if(newVal < 0){
                                newVal = 0;
                            }
                            if(newVal > 255){
                                newVal = 255;
                            }
                            if(oldVal < 0){
                                oldVal = 0;
                            }
                            if(oldVal > 255){
                                oldVal = 255;
                            }
                            // A change of at least 50 counts as a hit; the red mark lands in the
                            // caller's array, not the stored frame.
                            if (Math.abs(newVal - oldVal) >= threshold) {
                                hits+=1;
                                //顺便将颜色设置为红色
                                rgb[count] = Color.RED;
                                pointList.add(new PointModel(row, col, true));

                            }else {
                                pointList.add(new PointModel(row, col, false));
                            }
                        }
                    }
                }
                count++;
            }
        }
        // The listener gets every sampled point, changed or not, on each comparison that reaches
        // here.
        if(motionDetectionListener!=null){
            motionDetectionListener.onMotionDetected(pointList);
        }
            // A count of 0 is treated as 1. The result is true only when the count differs from
            // the last check and more than 6 of the 81 points changed. A repeated count returns
            // false.
            hits = hits == 0?1:hits;
            if(lastMotionCount != hits){
                result = hits > 6;
                lastMotionCount = hits;
            }
        return result;
    }


    public interface OnMotionDetectListener{


    }

    public interface OnMotionDetectionListener{
        void onMotionDetected(List<PointModel> list);
    }

    @Override
    public void setListener(OnMotionDetectListener onMotionDetectListener){
        motionListener = onMotionDetectListener;
    }

	@Override
	public boolean detect(int[] rgb, int width, int height) {
		boolean detected = false;
		if ( rgb == null ) {
			throw new NullPointerException();
		}
        // Cloned before checkMotion paints hits red, so the stored frame keeps the original
        // pixels.
        int[] frame = rgb.clone();
		if (  previousPixels == null)
		{
            previousPixels = frame;
            previousWidth = width;
            previousHeight = height;
            return  detected;
		}
        currentTime = System.currentTimeMillis();
        // lastCheckTime starts at 0, so the first check runs; frames within 20 ms return false and
        // do not replace the previous frame.
        if(Math.abs(lastCheckTime - currentTime) > 20){
            lastCheckTime = currentTime;
            detected = checkMotion(rgb, width, height);
            previousPixels = frame;
            previousWidth = width;
            previousHeight = height;
        }

		return detected;
	}

    @Override
    public void reset() {
        // Clears only the listener; the stored frame and counters remain.
        motionListener = null;
    }


}
