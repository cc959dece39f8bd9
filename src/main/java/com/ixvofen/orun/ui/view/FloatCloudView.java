/*
 * Animates three cloud bitmaps that drift upward and grow while a shared speed value is positive.
 * A thread started in the constructor holds the stars list lock on each tick. In that tick it
 * lowers speed, moves each cloud through updateStar and requests a redraw about every 60 ms, while
 * onDraw on the UI thread draws each cloud scaled by its size. Clouds are created in onSizeChanged
 * once the view size is known. A cloud that passes 100 px beyond an edge is reset to its start
 * slot with a new random size, and setSpeed adds to speed from outside.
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
import com.ixvofen.orun.model.StarModel;
import com.ixvofen.orun.ui.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FloatCloudView extends View
{
	private int viewWidth;
	private int viewHeight;
	// positins for 3 bitmaps
	private final static float positions[][] = { { 0.45f, 0.66f },
			{ 0.32f, 0.6f }, { 0.62f, 0.695f } };

	private Bitmap cloudBitmap1;
	private int cloudWidth1, cloudHeight1;

	private Bitmap cloudBitmap2;
	private int cloudWidth2, cloudHeight2;

	private Bitmap cloudBitmap3;
	private int cloudWidth3, cloudHeight3;

	// speed
	float speed = 0;

	// cloud models
	List<StarModel> stars = new ArrayList<>();

	private Paint paint = new Paint();

	// bitmap size
	private Rect srcRect1 = new Rect();
	private Rect srcRect2 = new Rect();
	private Rect srcRect3 = new Rect();

	public FloatCloudView(Context context)
	{
		this(context, null);
	}

	public FloatCloudView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	/**
	 * The bitmaps are loaded before the thread starts, so the bitmap fields are already set when
	 * the first clouds are drawn. The thread loops until the view is detached.
	 */
	public FloatCloudView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		loadBitmaps();

		new Thread()
		{
			@Override
			public void run()
			{
				while (!detached)
				{
					// The lock covers the speed decay, every move and the 60 ms sleep, so the
					// animation thread makes each tick's changes to the clouds together.
					synchronized (stars)
					{
						if (stars == null || stars.size() == 0)
						{
							continue;
						}

						if (speed > 0)
						{
							long t = System.currentTimeMillis();
							// Decay is skipped only when no millisecond has passed since the last
							// tick, so speed falls per tick rather than by elapsed time.
							if (t - lastUpdateTime > 0)
							{
								lastUpdateTime = t;

								// At or above 0.52 speed falls by 0.008 per tick while
								// MainActivity.detectRunning is set, otherwise by 0.01; below 0.52
								// it falls by 0.005 or 0.01. For example, 0.3 with detectRunning
								// set reaches zero after about 60 ticks. A last step can leave
								// speed slightly negative, as 0.005 minus 0.01, which stops both
								// decay and movement.
								if (speed >= 0.52f)
								{
									if (MainActivity.detectRunning)
									{
										speed -= 0.008f;
									} else
									{
										speed -= 0.01f;			
									}
								} else if (speed > 0
										&& speed < 0.52f)
								{
									if (MainActivity.detectRunning)
									{
										speed -= 0.005f;
									} else
									{
										speed -= 0.01f;
									}
								} else
								{
									speed = 0;			
								}
							}
						}

						for (int i = 0; i < stars.size(); i++)
						{
							updateStar(stars.get(i), i);
						}

						// use for redraw in main thread
						FloatCloudView.this.postInvalidate();
						try
						{
							Thread.sleep(60);
						} catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
				}
			}

		}.start();
	}

	// update star ( cloud ), base on speed
	final void updateStar(StarModel star, int index)
	{
		// With speed at zero nothing changes, not even the bounds check; while speed is positive
		// each cloud moves 1 px per tick and its scale grows by 0.0016.
		if (speed != 0)
		{
			// up
			if (speed > 0)
			{
				// drift sideways depending on index
				switch (index)
				{
				// Slots 0 and 1 drift up and left, slot 2 up and right; any higher index would
				// only grow.
				case 0:
					star.xLocation--;
					star.yLocation--;
					break;
				case 1:
					star.xLocation--;
					star.yLocation--;
					break;
				case 2:
					star.xLocation++;
					star.yLocation--;
					break;
				}
				// size + 0.16%
				star.sizePercent = star.sizePercent + 0.0016f;
			}

			// out side
			if (star.xLocation + 100 < 0
					|| star.xLocation - 100 > viewWidth
					|| star.yLocation + 100 < 0
					|| star.yLocation - 100 > viewHeight)
			{
				// The start slot is a fraction of the view size, so slot 0 on a 1000 by 2000 view
				// restarts at (450, 1320), with a fresh size of 0.3, 0.4 or 0.5.
				float[] p = positions[index % positions.length];
				star.setxLocation((int) (p[0] * viewWidth));
				star.setyLocation((int) (p[1] * viewHeight));
				star.setSizePercent(getStarSize());
			}
		}
	}

	private void initStars()
	{
		int starCnt = 3;

		for (int i = 0; i < starCnt; i++)
		{
			StarModel star = new StarModel();

			float size = getStarSize();
			star.setxLocation((int) (positions[i % positions.length][0] * viewWidth));
			star.setyLocation((int) (positions[i % positions.length][1] * viewHeight));

			star.setSizePercent(size);

			stars.add(star);
		}
	}

	private void drawStar(int index, StarModel star, Canvas canvas, Paint paint)
	{
		int x = star.getxLocation();
		int y = star.getyLocation();

		float sizePercent = star.getSizePercent();

		// Dividing by the scale before canvas.scale cancels it for the position: x 300 at size 0.5
		// becomes 600, and the 0.5 scale then draws it at 300 while the bitmap shrinks to half its
		// pixel size.
		x = (int) (x / sizePercent);
		y = (int) (y / sizePercent);

		// decide which bitmap to draw
		int sourceIndex = index % 3;
		Bitmap bitmap = null;
		Rect srcRect = null;
		Rect destRect = new Rect();
		switch (sourceIndex)
		{
		case 0:
			bitmap = cloudBitmap1;
			srcRect = srcRect1;
			destRect.set(x, y, x + cloudWidth1, y + cloudHeight1);
			break;
		case 1:
			bitmap = cloudBitmap2;
			srcRect = srcRect2;
			destRect.set(x, y, x + cloudWidth2, y + cloudHeight2);
			break;
		default:
			bitmap = cloudBitmap3;
			srcRect = srcRect3;
			destRect.set(x, y, x + cloudWidth3, y + cloudHeight3);
			break;
		}

		canvas.save();
		canvas.scale(sizePercent, sizePercent);
		canvas.drawBitmap(bitmap, srcRect, destRect, paint);
		canvas.restore();
	}

	private void loadBitmaps()
	{
		cloudBitmap1 = loadBitmap(R.mipmap.cloud_1);
		cloudWidth1 = cloudBitmap1.getWidth();
		cloudHeight1 = cloudBitmap1.getHeight();
		srcRect1 = new Rect(0, 0, cloudWidth1, cloudHeight1);

		cloudBitmap2 = loadBitmap(R.mipmap.cloud_2);
		cloudWidth2 = cloudBitmap2.getWidth();
		cloudHeight2 = cloudBitmap2.getHeight();
		srcRect2 = new Rect(0, 0, cloudWidth2, cloudHeight2);

		cloudBitmap3 = loadBitmap(R.mipmap.cloud_3);
		cloudWidth3 = cloudBitmap3.getWidth();
		cloudHeight3 = cloudBitmap3.getHeight();
		srcRect3 = new Rect(0, 0, cloudWidth3, cloudHeight3);
	}

	private Bitmap loadBitmap(int resourceId)
	{
		return BitmapFactory.decodeResource(getResources(), resourceId);
	}

	long lastUpdateTime;

	private float getStarSize()
	{
		Random r = new Random();
		int type = r.nextInt(3);

		float res = 0.3f;
		switch (type)
		{
		case 1:
			res = 0.4f;
			break;
		case 2:
			res = 0.5f;
			break;
		case 0:
			res = 0.3f;
			break;
		}
		return res;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		for (int i = 0; i < stars.size(); i++)
		{
			drawStar(i, stars.get(i), canvas, paint);
		}
	}

	/**
	 * Adds to the current speed rather than replacing it, and ignores any argument of 0.52 or
	 * more; two calls of 0.3 give 0.6, which then decays at the faster rate.
	 */
	public void setSpeed(float speed)
	{
		if (speed < 0.52f)
		{
			this.speed += speed;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);

		this.viewWidth = w;
		this.viewHeight = h;

		// Clouds are created only on the first size change; later sizes keep their positions until
		// each leaves the view and is reset against the new size.
		if (stars == null || stars.size() == 0)
		{
			initStars();
		}
	}

	// Set when the view leaves its window; the animation thread then ends.
	private volatile boolean detached;

	@Override
	protected void onDetachedFromWindow()
	{
		detached = true;
		super.onDetachedFromWindow();
	}
}
