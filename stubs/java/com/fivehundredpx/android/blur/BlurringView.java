package com.fivehundredpx.android.blur;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for 500px's BlurringView (no registry serves it): a plain View.
 */
public class BlurringView extends View {

    public BlurringView(Context context) {
        super(context);
    }

    public BlurringView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
