/*
 * Subclasses UserModel, passing height twice, an empty string and 0 to its constructor.
 */
package com.ixvofen.orun.model;

import android.content.Context;

public class PauseButton extends UserModel {

    public PauseButton(Context context, int width, int height) {
        super(context, width, height, height, "", 0);
    }
}
