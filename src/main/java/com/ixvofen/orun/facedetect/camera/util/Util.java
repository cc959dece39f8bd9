package com.ixvofen.orun.facedetect.camera.util;

import android.graphics.Matrix;

public class Util {

    /**
     * Maps driver coordinates to view pixels. Steps apply in this order, so mirroring comes before
     * rotation. E.g. (1000,1000), no mirror, 0°, 2000x1000 view gives (2000,1000).
     */
    public static void prepareCameraMatrix(Matrix matrix, boolean mirror, int displayOrientation,
                                           int viewWidth, int viewHeight) {
        // Need mirror for front camera
        matrix.setScale(mirror ? -1 : 1, 1);
        // This is the value for android.hardware.Camera.setDisplayOrientation.
        matrix.postRotate(displayOrientation);
        // Camera driver coordinates range from (-1000, 1000). It is required by face detection.
        matrix.postScale(viewWidth / 2000f, viewHeight / 2000f);
        // UI coordinates range from (0, 0) to (width, height).
        matrix.postTranslate(viewWidth / 2f, viewHeight / 2f);
    }

}
