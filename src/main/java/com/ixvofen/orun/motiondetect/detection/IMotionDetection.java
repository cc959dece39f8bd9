package com.ixvofen.orun.motiondetect.detection;

/**
 * Frame-to-frame motion detector fed with RGB pixel arrays of a given width and height.
 */
public interface IMotionDetection {

    /**
     * @return array of previous pixels processed
     */
    int[] getPreviousFrame();

    /**
     * Detect motion for current pixels
     *
     * @param data   RGB pixels
     * @param width  Frame width
     * @param height Frame height
     * @return True if the amount of detected motion is above the threshold, false otherwise
     */
    boolean detect(int[] data, int width, int height);

    /**
     * RgbMotionDetection's reset clears this listener.
     */
    void setListener(RgbMotionDetection.OnMotionDetectListener onMotionDetectListener);

    /**
     * Clean up some resources
     */
    void reset();

}
