/*
 * A SurfaceView subclass with no behaviour of its own; the two constructors pass through so it can
 * be built in code or inflated from layout XML.
 */
package com.ixvofen.orun.facedetect.camera.preview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The surface the camera preview is drawn on.
 */
public class CameraSurfaceView extends SurfaceView {

    public CameraSurfaceView(Context context) {
        super(context);
    }

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
