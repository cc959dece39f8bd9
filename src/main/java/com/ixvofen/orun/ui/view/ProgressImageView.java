/*
 * Draws a planet picture over its background panel, both centred as the largest square in the
 * padded area. When the view is unlocked, it also draws a faint full ring with a white,
 * round-capped arc over it, and the arc's sweep follows progress. Each setter decodes a resource
 * or stores a value and then calls invalidate, so onDraw reads all state on the next frame. A
 * click on the view is forwarded to the optional image listener.
 */
package com.ixvofen.orun.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A planet on its background panel, ringed by an arc that shows how much of it has been run. The
 * arc starts at the top and runs clockwise; it is drawn only for an unlocked planet.
 */
public class ProgressImageView extends View {

    private Bitmap planetBgBitmap;
    private Bitmap planetBitmap;
    /**
     * 0 to 100.
     */
    private float progress;
    /**
     * Only compared with zero in onDraw, so any non-zero value shows the ring.
     */
    private int unLock;
    private OnImageClickListener onImageClickListener;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private final Rect dstRect = new Rect();
    /**
     * Ring thickness in pixels: 4 dp converted with the display density, shared by both ring
     * paints.
     */
    private final float strokeWidth;

    public interface OnImageClickListener {
        void onImageClick();
    }

    public ProgressImageView(Context context) {
        this(context, null);
    }

    public ProgressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        // Alpha 0x33 over white, so the full-circle track stays faint under the opaque progress
        // arc.
        trackPaint.setColor(0x33FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(0xFFFFFFFF);
        // The view's own click listener reads the image listener at click time, so a listener set
        // later still receives clicks.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onImageClickListener != null) {
                    onImageClickListener.onImageClick();
                }
            }
        });
    }

    public void setPlanetBgBitmap(int resId) {
        // Decodes at the resource's full size on the calling thread; the bitmap is only scaled
        // when it is drawn into dstRect.
        planetBgBitmap = BitmapFactory.decodeResource(getResources(), resId);
        invalidate();
    }

    public void setPlanetBitmap(int resId) {
        planetBitmap = BitmapFactory.decodeResource(getResources(), resId);
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * Non-zero when the planet is unlocked.
     */
    public void setUnLock(int unLock) {
        this.unLock = unLock;
        invalidate();
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        this.onImageClickListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // With a 300 x 200 content area and no padding, size is 200, left is 50 and top is 0, so
        // the square sits centred across the width.
        int size = Math.min(width, height);
        int left = getPaddingLeft() + (width - size) / 2;
        int top = getPaddingTop() + (height - size) / 2;

        if (planetBgBitmap != null) {
            // dstRect is reused for both bitmaps, so each draw sets it just before use.
            dstRect.set(left, top, left + size, top + size);
            canvas.drawBitmap(planetBgBitmap, null, dstRect, bitmapPaint);
        }

        // The planet fills the panel less a margin that leaves room for the ring.
        int inset = size / 8;
        if (planetBitmap != null) {
            dstRect.set(left + inset, top + inset, left + size - inset, top + size - inset);
            canvas.drawBitmap(planetBitmap, null, dstRect, bitmapPaint);
        }

        if (unLock != 0) {
            // The ring runs through the middle of the planet's margin: with size 200, inset is 25
            // and the arc bounds sit 12.5 px inside the panel.
            float ringInset = inset / 2f;
            arcRect.set(left + ringInset, top + ringInset, left + size - ringInset, top + size - ringInset);
            canvas.drawArc(arcRect, 0, 360, false, trackPaint);
            // -90 degrees is the top. Progress is clamped to 0..100 before scaling, so 25 sweeps
            // 90 degrees clockwise, 150 sweeps the full 360 and a negative value sweeps 0.
            canvas.drawArc(arcRect, -90, 360 * Math.max(0, Math.min(progress, 100)) / 100f, false, progressPaint);
        }
    }
}
