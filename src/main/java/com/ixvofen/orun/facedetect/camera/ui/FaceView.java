/*
 * A View subclass that adds no drawing of its own and declares the callback for detected motion;
 * its constructors pass through for code and XML inflation.
 */
package com.ixvofen.orun.facedetect.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * An overlay above the camera preview.
 */
public class FaceView extends View {

    /**
     * Told when motion is seen in front of the camera.
     */
    public interface OnMotionDetectListener {
        void onMotionDetected();
    }

    public FaceView(Context context) {
        super(context);
    }

    public FaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
