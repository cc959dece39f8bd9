package com.ixvofen.orun.motiondetect.data;

/**
 * Fixed settings of the motion detection.
 */
public abstract class Preferences {

    /**
     * If true, the previous frame is fetched before each detection.
     */
    public static boolean USE_ROI = false;

    /**
     * Debug only: if true, a copy of each decoded frame is kept.
     */
    public static boolean SAVE_IMAGE = false;

    /**
     * The least time between two reported motions, in milliseconds.
     */
    public static long DETECT_INTERVAL = 1000;
}
