/*
 * An image view that paints its drawable itself, stretched over the full view bounds, and darkens
 * it with a grey multiply filter while a finger is down. onTouchEvent sets the pressed flag on
 * down and clears it on up or cancel. It then requests a redraw and hands the event to ImageView
 * for click handling. onSizeChanged supplies the bounds that onDraw draws into.
 */
package com.ixvofen.orun.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.ixvofen.orun.R;

public class TouchImageView extends ImageView {
    /**
     * Stays true through move events until up or cancel arrives.
     */
    private boolean pressed = false; // 按钮是否按下
    private int viewHeight; // 控件的高度
    private int viewWidth; // 控件的宽度

    /**
     * 点击效果
     * */
    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray t = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.CustomTrackView, defStyleAttr, 0);
        t.recycle();

    }

    /**
     * Returns the drawable's own bitmap when it has one; any other drawable is rendered into a new
     * ARGB_8888 bitmap at its intrinsic size on every call.
     */
    private Bitmap toBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) drawable;
            bitmap = bd.getBitmap();
        } else {
            int w = drawable.getIntrinsicWidth();
            int h = drawable.getIntrinsicHeight();
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
        }

        return bitmap;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is never called, so ImageView's scale type and image matrix play no part.
        // The bitmap is stretched to viewWidth × viewHeight, which is 0 × 0 until onSizeChanged
        // has run.
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }

        Bitmap bmp = toBitmap(drawable);
        RectF rectF = new RectF(0, 0, viewWidth, viewHeight);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        if (pressed) {
            paint.setColor(getResources().getColor(R.color.orun_gray));
            // a bitmap takes only the paint's alpha, so the grey tints it through a filter
            paint.setColorFilter(new PorterDuffColorFilter(paint.getColor(), PorterDuff.Mode.MULTIPLY));
            canvas.drawBitmap(bmp, null, rectF, paint);
        } else {
            // Black is opaque and no filter is set, so the bitmap draws unchanged.
            paint.setColor(Color.BLACK);
            canvas.drawBitmap(bmp, null, rectF, paint);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewHeight = h;
        this.viewWidth = w;

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                break;
            case MotionEvent.ACTION_UP:
                pressed = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                break;
        }
        postInvalidate();
        // The rest of a gesture reaches this view only if ImageView returns true here, which it
        // does when the view is clickable.
        return super.onTouchEvent(event);

    }


}
