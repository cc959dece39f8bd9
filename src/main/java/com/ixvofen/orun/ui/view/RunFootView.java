/*
 * Animates footprints for the running screen. While speed is above 0, one foot slides down the
 * view each frame, and the feet take turns each time a foot passes the bottom edge; at speed 0
 * both feet stand side by side near the bottom. Callers raise speed through setSpeed, the decay
 * thread lowers it and keeps requesting redraws, and onDraw picks the picture from the current
 * value. Both foot bitmaps are scaled to one size, so the left foot's height fits either rect.
 */
package com.ixvofen.orun.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.ixvofen.orun.R;
import com.ixvofen.orun.ui.activity.MainActivity;
import com.ixvofen.orun.utils.Util;

/**
 * 跑步运动界面 运动的脚
 */
public class RunFootView extends View {
    private int viewHeight;
    private int viewWidth;

    private Bitmap leftFootBitmap;
    private Bitmap rightFootBitmap;
    private int leftFootHeight;
    private int leftFootWidth;
    private int rightFootHeight;
    private int rightFootWidth;

    private Paint paint = new Paint();

    private Rect leftFootSourceRect;
    private Rect rightFootSourceRect;

    private Rect leftFootBottomRect = new Rect();
    private Rect rightFootBottomRect = new Rect();

    private int centerX;

    /**
     * Time of the last decay step; only the decay thread writes it.
     */
    long lastFrameTime;

    /**
     * Shared without locking between setSpeed, the decay thread and onDraw.
     */
    float speed;

    /**
     * Vertical position of the moving foot's bottom edge; 0 means no foot is in flight yet.
     */
    private int offset = 0;

    private boolean isLeftFoot = true;

    private static int footSpacing = 22;

    /**
     * 两个脚距离屏幕中心的距离
     */
    private int footMargin;

    private int smallStepOffset;

    private int largeStepOffset;

    public RunFootView(Context context) {
        this(context, null);
    }

    public RunFootView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RunFootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Alpha 120 of 255 draws the feet at about half opacity.
        this.paint.setAlpha(120);
        leftFootSourceRect = new Rect();
        rightFootSourceRect = new Rect();

        initFootBitmaps();

        // Serves as the horizontal gap from centerX to each foot and as the gap above the bottom
        // edge when standing.
        footMargin = Util.dpToPx(this.getContext(), 25);

        smallStepOffset = Util.dpToPx(this.getContext(), 5);
        largeStepOffset = Util.dpToPx(this.getContext(), 9);



        // Decay thread, ends once the view is detached. Every 60 ms it lowers speed by
        // 0.004, or by 0.006 when
        // MainActivity.slowStepDecay is false, and requests a redraw. From 0.52 at 0.006 that is
        // 87 steps, about 5.2 s to stand still. Speed can end just below 0, which onDraw treats as
        // standing.
        new Thread() {
            @Override
            public void run() {
                while (!detached) {
                    if (RunFootView.this.speed > 0) {
                        long curFrameTime = System.currentTimeMillis();
                        if (curFrameTime - RunFootView.this.lastFrameTime > 0) {
                            RunFootView.this.lastFrameTime = curFrameTime;
                            if (RunFootView.this.speed >= 0.52f) {
                                if (MainActivity.slowStepDecay) {
                                    speed -= 0.004f;
                                } else {
                                    speed -= 0.006f;
                                }

                            } else if (RunFootView.this.speed > 0 && RunFootView.this.speed < 0.52f) {

                                if (MainActivity.slowStepDecay) {
                                    speed -= 0.004f;
                                } else {
                                    speed -= 0.006f;
                                }
                            } else {
                                RunFootView.this.speed = 0;
                            }
                        }
                    }
                    // Redraws even at speed 0, so the standing pose appears once walking stops.
                    postInvalidate();
                    try {
                        Thread.sleep(60);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();

    }

    private Bitmap loadBitmap(int res_id) {
        return BitmapFactory.decodeResource(getResources(), res_id);
    }

    private void initFootBitmaps() {
        this.leftFootBitmap = loadBitmap(R.drawable.foot_l);
        // Both feet are stretched to 25 × 41 dp whatever the source image size.
        this.leftFootBitmap = Bitmap.createScaledBitmap(leftFootBitmap, Util.dpToPx(this.getContext(), 25), Util.dpToPx(this.getContext(), 41), false);
        this.leftFootWidth = this.leftFootBitmap.getWidth();
        this.leftFootHeight = this.leftFootBitmap.getHeight();
        leftFootSourceRect = new Rect(0, 0, this.leftFootWidth, this.leftFootHeight);

        this.rightFootBitmap = loadBitmap(R.drawable.foot_r);
        this.rightFootBitmap = Bitmap.createScaledBitmap(rightFootBitmap, Util.dpToPx(this.getContext(), 25), Util.dpToPx(this.getContext(), 41), false);

        this.rightFootWidth = this.rightFootBitmap.getWidth();
        this.rightFootHeight = this.rightFootBitmap.getHeight();
        rightFootSourceRect = new Rect(0, 0, this.rightFootWidth, this.leftFootHeight);
    }

    /**
     * Moves offset down by speed × 12 dp below speed 0.2 and by speed × 16 dp otherwise; at 0.5 a
     * foot moves 8 dp per frame. It then draws the current foot with its bottom edge at offset. A
     * new foot starts at centerX − footMargin, so that horizontal value becomes its first vertical
     * position.
     */
    private void drawWalking(Canvas canvas) {
         Rect rect = new Rect();
         if (offset == 0) {
             offset = centerX - footMargin;
         }

        if (speed < 0.2f) {
            offset += Util.dpToPx(this.getContext(), speed * 12);
        } else {
            offset += Util.dpToPx(this.getContext(), speed * 16);
        }
        if (isLeftFoot) {
            if (offset < this.viewHeight) {
                rect.set(centerX - leftFootWidth - footMargin, offset - leftFootHeight, centerX - footMargin, offset);
            } else {
                // Once the foot reaches the view height, the rect stays empty for this frame and
                // the other foot starts on the next one.
                offset = 0;
                isLeftFoot = false;
            }
        } else {
            if (offset < this.viewHeight) {

                rect.set(centerX + footMargin, offset - leftFootHeight, centerX + rightFootWidth + footMargin, offset);
            } else {
                offset = 0;
                isLeftFoot = true;
            }

        }
        drawFoot(canvas, rect);

    }

    private void drawFoot(Canvas canvas, Rect rect) {
        if (isLeftFoot) {
            canvas.drawBitmap(leftFootBitmap, leftFootSourceRect, rect, paint);
        } else {
            canvas.drawBitmap(rightFootBitmap, rightFootSourceRect, rect, paint);
        }

    }

    private void drawBothFeet(Canvas canvas) {
        // Both feet sit footMargin above the bottom, each footMargin out from the centre line.
        this.leftFootBottomRect.set(centerX - leftFootWidth - footMargin, this.viewHeight - footMargin - leftFootHeight
                , centerX - footMargin
                , this.viewHeight - footMargin);
        this.rightFootBottomRect.set(centerX + footMargin, this.viewHeight - footMargin - leftFootHeight,
                centerX + rightFootWidth + footMargin, this.viewHeight - footMargin);
        canvas.drawBitmap(leftFootBitmap, leftFootSourceRect, leftFootBottomRect, paint);
        canvas.drawBitmap(rightFootBitmap, rightFootSourceRect, rightFootBottomRect, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.speed > 0) {
            drawWalking(canvas);
        } else {
            drawBothFeet(canvas);
            // Clearing offset makes the next walk start a fresh foot at its starting position.
            offset = 0;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewHeight = h;
        this.viewWidth = w;
        this.centerX = this.viewWidth / 2;
    }

    /**
     * Adds the step only while speed is below 0.52, so the total can overshoot once: 0.5 plus 0.1
     * gives 0.6. Further calls are then ignored until decay brings speed under 0.52.
     */
    public void setSpeed(float speed) {
        if (this.speed < 0.52f) {
            this.speed += speed;
            // 每次增加一点
        }
    }

    // Set when the view leaves its window; the decay thread then ends.
    private volatile boolean detached;

    @Override
    protected void onDetachedFromWindow() {
        // The flag is volatile, so the decay thread sees it on its next 60 ms pass and exits.
        detached = true;
        super.onDetachedFromWindow();
    }
}
