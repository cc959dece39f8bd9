/*
 * Draws a radar background bitmap that rotates around the view centre, with a few fading stars on
 * top of it. A background thread started in the constructor does three things on each pass: it
 * advances rotationAngle by 6 degrees, steps each star's alpha, and requests a redraw. It then
 * sleeps about 30 ms, while onDraw reads the same angle and list. Stars are created only once
 * onSizeChanged supplies the view size, because their positions are fractions of width and height.
 * When a star's alpha reaches 1, it moves to a random spot in the quadrant the sweep is crossing,
 * and stop() ends the thread.
 */
package com.ixvofen.orun.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ixvofen.orun.R;
import com.ixvofen.orun.model.StarModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 类描述： 旋转的雷达背景，在扫过的区域显示闪烁的星星
 */
public class RadarView extends View {
    /**
     * Each entry is an {x, y} pair given as fractions of the view width and height; e.g. {0.822,
     * 0.612} on a 1000 × 800 view lands at (822, 489). There is one table per quadrant, picked in
     * updateStar by the sweep angle.
     */
    private static final float[][] bottomRightPositions = new float[][]{new float[]{0.822f, 0.612f}, new float[]{0.722f, 0.76f}, new float[]{0.698f, 0.692f}, new float[]{0.628f, 0.826f}};
    private static final float[][] bottomLeftPositions = new float[][]{new float[]{0.2f, 0.823f}, new float[]{0.22f, 0.6791f}, new float[]{0.298f, 0.62f}, new float[]{0.28f, 0.826f}, new float[]{0.28f, 0.626f}};
    private static final float[][] topLeftPositions = new float[][]{new float[]{0.2f, 0.3f}, new float[]{0.22f, 0.361f}, new float[]{0.298f, 0.32f}, new float[]{0.28f, 0.26f}};
    private static final float[][] topRightPositions = new float[][]{new float[]{0.612f, 0.3f}, new float[]{0.712f, 0.41f}, new float[]{0.32f, 0.598f}, new float[]{0.26f, 0.789f}};
    private int screenHeight;
    private int screenWidth;
    private float fastTwinkleRate;
    private Bitmap radarBitmap;
    private int radarHeight;
    private int radarWidth;
    private Bitmap starBitmapOne;
    private Bitmap starBitmapThree;
    private Bitmap starBitmapTwo;
    private int starOneHeight;
    private int starOneWidth;
    private int starThreeHeight;
    private int starThreeWidth;
    private int starTwoHeight;
    private int starTwoWidth;
    private float slowTwinkleRate;
    private float mediumTwinkleRate;

    Matrix rotationMatrix = new Matrix();
    /**
     * The animation thread writes this and onDraw reads it. The thread wraps it modulo 360 before
     * adding 6, so the value seen ranges from 6 to 360.
     */
    public int rotationAngle = 0;

    public int starCount = 3;
    /**
     * Also the lock the animation thread holds while it changes stars and the angle.
     */
    List<StarModel> stars = new ArrayList<>();
    /**
     * The animation thread checks this on every pass; stop() clears it to end the loop.
     */
    boolean running = true;
    private Paint paint = new Paint();

    private Rect starOneRect = new Rect();
    private Rect starTwoRect = new Rect();
    private Rect starThreeRect = new Rect();

    private RectF viewBounds = new RectF();

    public RadarView(Context context) {
        this(context, null);
    }

    public RadarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTwinkleRates();
        loadBitmaps();
        new Thread() {
            @Override
            public void run() {
                super.run();
                while (RadarView.this.running) {
                    synchronized (RadarView.this.stars) {
                        // Wrap first, then add: 354 becomes 360, and on the next pass 360 wraps to
                        // 0 and becomes 6, so one full turn takes 60 passes.
                        RadarView.this.rotationAngle %= 360;
                        RadarView.this.rotationAngle += 6;
                        if (RadarView.this.stars != null && RadarView.this.stars.size() > 0) {
                            for (int i = 0; i < RadarView.this.stars.size(); i++) {
                                RadarView.this.updateStar(RadarView.this.stars.get(i));
                            }

                            // postInvalidate is needed because this runs off the UI thread; onDraw
                            // then runs on the UI thread with the new angle and alphas.
                            postInvalidate();

                            try {
                                Thread.sleep(30);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Returns a value in [0.2, 1.2): one random draw in [0, 1) plus 0.2. min and max only decide
     * whether the first draw is kept or a second, independent draw is used; e.g. a first draw of
     * 0.5 with (0.3, 1.0) gives 0.7.
     */
    private float randomInRange(float min, float max) {
        float rand = (float) Math.random();
        if (min < rand && rand < max) {
            return rand + 0.2f;
        }
        return ((float) Math.random()) + 0.2f;
    }

    private Bitmap loadBitmap(int res_id) {
        return BitmapFactory.decodeResource(getResources(), res_id);
    }

    /**
     * Divides the stored coordinates by sizePercent, then scales the canvas by the same factor.
     * The top-left corner lands back on the stored point while the bitmap shrinks or grows; e.g. x
     * = 300 at size 0.5 becomes 600, drawn at 300 with half width. A star whose scaled coordinates
     * are both 0 is skipped.
     */
    private void drawStar(int i, StarModel star, Canvas canvas, Paint paint) {
        float alpha = star.getAlpha();
        int x = star.getxLocation();
        int y = star.getyLocation();
        float size = star.getSizePercent();
        x = (int) (x / size);
        y = (int) (y / size);
        if (x != 0 || y != 0) {
            Bitmap starBitmap;
            Rect sourceRect;
            Rect targetRect = new Rect();

            // The index picks the bitmap: i = 0 and 3 use the first, i = 1 and 5 the second, i = 2
            // and 4 the third.
            if (i % 3 == 0) {
                starBitmap = starBitmapOne;
                sourceRect = starOneRect;
                targetRect.set(x, y, x + starOneWidth, y + starOneHeight);
            } else if (i % 2 == 0) {
                starBitmap = starBitmapThree;
                sourceRect = starThreeRect;
                targetRect.set(x, y, x + starThreeWidth, y + starThreeHeight);
            } else {
                starBitmap = starBitmapTwo;
                sourceRect = starTwoRect;
                targetRect.set(x, y, x + starTwoWidth, y + starTwoHeight);
            }


            // A star alpha of 0.3 gives paint alpha 76, and 1.0 gives 255.
            paint.setAlpha((int) (255.0f * alpha));
            canvas.save();
            canvas.scale(size, size);
            canvas.drawBitmap(starBitmap, sourceRect, targetRect, paint);
            canvas.restore();
        }
    }

    /**
     * Runs once per tick for each star, under the list lock. Alpha climbs by the star's twinkle
     * rate until it reaches 1. On that tick it drops back to 0.3, and if the sweep is in a
     * different quadrant from currentLocation, the star jumps to a random spot from that
     * quadrant's table. Otherwise the star stays put and fades in again.
     */
    private void updateStar(StarModel star) {
        Random rand = new Random();
        if (star.getAlpha() < 1.0f) {
            star.setAlpha(star.getAlpha() + star.getTwinkleRate());
        } else if (star.getAlpha() >= 1.0f) {
            star.setAlpha(0.3f);

            // Angle bands: 40–130 top right (location 2), 130–220 bottom right (4), 220–310 bottom
            // left (3), and 310–360 or below 40 top left (1).
            if (40 <= this.rotationAngle && rotationAngle < 130 && star.getCurrentLocation() != 2) {
                star.setCurrentLocation(2);
                float[] pos = topRightPositions[rand.nextInt(topRightPositions.length) % topRightPositions.length];
                star.setxLocation((int) (pos[0] * screenWidth));
                star.setyLocation((int) (pos[1] * this.screenHeight));
            } else if (130 <= this.rotationAngle && this.rotationAngle < 220 && star.getCurrentLocation() != 4) {
                star.setCurrentLocation(4);
                float[] pos = bottomRightPositions[rand.nextInt(bottomRightPositions.length) % bottomRightPositions.length];
                star.setxLocation((int) (pos[0] * this.screenWidth));
                star.setyLocation((int) (pos[1] * this.screenHeight));
            } else if (220 <= this.rotationAngle && this.rotationAngle < 310 && star.getCurrentLocation() != 3) {
                star.setCurrentLocation(3);
                float[] pos =  bottomLeftPositions[rand.nextInt(bottomLeftPositions.length) % bottomLeftPositions.length];
                star.setxLocation((int) (pos[0] * this.screenWidth));
                star.setyLocation((int) (pos[1] * this.screenHeight));
            } else if ((310 <= this.rotationAngle && this.rotationAngle < 360 && star.getCurrentLocation() != 1) || (this.rotationAngle < 40 && star.getCurrentLocation() != 1)) {
                star.setCurrentLocation(1);
                float[] pos = topLeftPositions[rand.nextInt(topLeftPositions.length) % topLeftPositions.length];
                star.setxLocation((int) (pos[0] * this.screenWidth));
                star.setyLocation((int) (pos[1] * this.screenHeight));
            }
        }
    }


    /**
     * These are the alpha steps added per tick. Starting at 0.3, a star needs about 27, 22 or 18
     * ticks to reach 1 at the slow, medium and fast rates.
     */
    private void initTwinkleRates() {
        this.slowTwinkleRate = 0.026f;
        this.mediumTwinkleRate = 0.033f;
        this.fastTwinkleRate = 0.041f;
    }

    /**
     * All three star bitmaps are decoded from the same resource, and every size comes from the
     * first one. Each source rect covers its whole bitmap.
     */
    private void loadBitmaps() {
        this.radarBitmap = loadBitmap(R.drawable.radar_bg);
        this.radarWidth = this.radarBitmap.getWidth();
        this.radarHeight = this.radarBitmap.getHeight();
        this.starBitmapOne = loadBitmap(R.drawable.star);
        this.starOneWidth = this.starBitmapOne.getWidth();
        this.starOneHeight = this.starBitmapOne.getHeight();
        this.starOneRect = new Rect(0, 0, starOneWidth, starOneHeight);
        this.starBitmapTwo = loadBitmap(R.drawable.star);
        this.starTwoWidth = this.starBitmapOne.getWidth();
        this.starTwoHeight = this.starBitmapOne.getHeight();
        this.starTwoRect = new Rect(0, 0, starTwoWidth, starTwoHeight);
        this.starBitmapThree = loadBitmap(R.drawable.star);
        this.starThreeWidth = this.starBitmapOne.getWidth();
        this.starThreeHeight = this.starBitmapOne.getHeight();
        this.starThreeRect = new Rect(0, 0, starThreeWidth, starThreeHeight);
    }

    /**
     * Builds starCount stars, all starting in the top-right quadrant at positions taken in order
     * from topRightPositions. Each gets alpha 0.3, a size from randomInRange and one of the three
     * twinkle rates chosen at random. Positions use screenWidth and screenHeight, so this must run
     * after they are set.
     */
    private void createStars() {
        Random rand = new Random();

        for (int i = 0; i < this.starCount; i++) {
            StarModel star = new StarModel();
            float sizePercent = randomInRange(0.3f, 1.0f);
            // 初始的地方
            float[] pos = topRightPositions[i % topRightPositions.length];
            star.setSizePercent(sizePercent);
            star.setAlpha(0.3f);
            star.setCurrentLocation(2);
            star.setxLocation((int) (pos[0] * this.screenWidth));
            star.setyLocation((int) (pos[1] * this.screenHeight));
            switch (rand.nextInt(3)) {
                case 0: {
                    // 随机的闪烁率
                    star.setTwinkleRate(this.slowTwinkleRate);
                    break;
                }
                case 1: {
                    star.setTwinkleRate(this.mediumTwinkleRate);
                    break;
                }
                case 2: {
                    star.setTwinkleRate(this.fastTwinkleRate);
                    break;
                }
            }
            this.stars.add(star);
        }
    }

    /**
     * The thread leaves its loop the next time it reads running; the last postInvalidate redraws
     * the final state.
     */
    public void stop(){
        this.running = false;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.BLACK);
        rotationMatrix.setRotate(this.rotationAngle, this.radarWidth / 2, this.radarHeight / 2);
        canvas.drawBitmap(this.radarBitmap, this.rotationMatrix, null);
        for (int i = 0; i < this.stars.size(); i++) {
            StarModel star = this.stars.get(i);
            drawStar(i, star, canvas, this.paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.screenWidth = w;
        this.screenHeight = h;

        // 放大背景
        radarBitmap = Bitmap.createScaledBitmap(radarBitmap, screenWidth, screenHeight, false);
        this.radarWidth = radarBitmap.getWidth();
        this.radarHeight = radarBitmap.getHeight();
        viewBounds.set(0, 0, w, h);
        // Stars are created only on the first size change, so later resizes keep their old pixel
        // positions until each star is relocated.
        if (this.stars == null || this.stars.size() == 0) {
            createStars();
        }

    }
}
