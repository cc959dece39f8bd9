/*
 * Draws a background bitmap stretched over the view with 16 small star bitmaps drifting in
 * straight lines across it. The constructor converts three dp speeds to pixels and loads the
 * bitmaps, then starts a thread. That thread, under the stars lock, moves each star by its speed
 * in its direction and requests a redraw every 100 ms. Stars are created in onSizeChanged at fixed
 * fractional slots with random size, alpha, direction and speed. A star that passes 100 px beyond
 * any edge moves to a random slot with a new direction, and detaching from the window ends the
 * thread.
 */
package com.ixvofen.orun.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.ixvofen.orun.R;
import com.ixvofen.orun.model.StarModel;

import java.util.ArrayList;
import java.util.Random;

/**
 * float stars view
 * 
 */
public class FloatStarView extends View
{
	// 15 star positions on the full screen
	private final static float positions[][] = { { 0.5f, 0.2f },
			{ 0.68f, 0.35f }, { 0.5f, 0.05f }, { 0.15f, 0.15f },
			{ 0.5f, 0.5f }, { 0.15f, 0.8f }, { 0.2f, 0.3f }, { 0.77f, 0.4f },
			{ 0.75f, 0.5f }, { 0.8f, 0.55f }, { 0.9f, 0.6f }, { 0.1f, 0.7f },
			{ 0.1f, 0.1f }, { 0.7f, 0.8f }, { 0.5f, 0.6f } };

	private Bitmap backgroundBitmap;
	private int backgroundWidth;
	private int backgroundHeight;

	/**
	 * All three star bitmaps decode the same star_small resource, so they share one size; srcRect1
	 * to srcRect3 each cover a whole bitmap.
	 */
	private Bitmap starBitmap1;
	private int starWidth1;
	private int starHeight1;

	private Bitmap starBitmap2;
	private int starWidth2;
	private int starHeight2;

	private Bitmap starBitmap3;
	private int starWidth3;
	private int starHeight3;

	/**
	 * Pixels a star moves per 100 ms tick; each star gets one of these three, chosen at random.
	 */
	private int speedSlow;
	private int speedMid;
	private int speedFast;
	// view width and height
	private int viewWidth;

	private int viewHeight;
	// stars count
	public int starCount = 16;

	private RectF bounds = new RectF();

	ArrayList<StarModel> stars = new ArrayList<StarModel>();

	private Paint paint = new Paint();

	private Rect srcRect1 = new Rect();
	private Rect srcRect2 = new Rect();
	private Rect srcRect3 = new Rect();

	public FloatStarView(Context context)
	{
		this(context, null);
	}

	public FloatStarView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public FloatStarView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		loadSpeeds();
		loadBitmaps();

		new Thread()
		{
			@Override
			public void run()
			{
				while (!detached)
				{
					// The 100 ms sleep sits inside the non-empty branch, so ticks are paced only
					// once stars exist.
					synchronized (stars)
					{
						if (stars != null && stars.size() > 0)
						{
							for (int i = 0; i < stars.size(); i++)
							{
								moveStar(stars.get(i));
							}

							// re-draw in main thread
							FloatStarView.this.postInvalidate();
							try
							{
								Thread.sleep(100);
							} catch (InterruptedException e)
							{
								e.printStackTrace();
							}
						}
					}
				}
			}

		}.start();
	}

	/**
	 * Returns the first draw only if it lies strictly between min and max; otherwise it returns a
	 * second draw scaled into [0, 0.6) without checking the range. So with min 0.2 and max 0.9, a
	 * first draw of 0.95 may yield 0.1.
	 */
	private float randomInRange(float min, float max)
	{
		float random = (float) Math.random();
		if (min < random && random < max)
		{
			return random;
		} else
		{
			return (float) Math.random() * 0.6f;
		}
	}

	private Bitmap loadBitmap(int resourceId)
	{
		return BitmapFactory.decodeResource(getResources(), resourceId);
	}

	/**
	 * init all the stars
	 */
	private void initStars()
	{
		// Slot fractions become pixels of the first known view size, so star 0 starts at (0.5 w,
		// 0.2 h).
		Random r = new Random();
		for (int i = 0; i < starCount; i++)
		{
			StarModel star = new StarModel();
			float size = randomInRange(0.2f, 0.9f);
			float xPos = positions[i % positions.length][0];
			float yPos = positions[i % positions.length][1];
			star.setSizePercent(size);
			float alpha = randomInRange(0.6f, 1.0f);
			// Lifts low fallback values so alpha ends in [0.4, 1.0); a draw of 0.2 becomes 0.6.
			if (alpha < 0.5f)
				alpha = alpha + 0.4f;
			star.setAlpha(alpha);
			star.setxLocation((int) (xPos * viewWidth));
			star.setyLocation((int) (yPos * viewHeight));

			star.setDirection(getStarDirection());
			switch (r.nextInt(3))
			{
			case 0:
				star.setSpeed(speedSlow);
				break;
			case 1:
				star.setSpeed(speedMid);
				break;
			case 2:
				star.setSpeed(speedFast);
				break;
			}
			stars.add(star);
		}
	}

	private void drawStar(int index, StarModel star, Canvas canvas, Paint paint)
	{
		float alpha = star.getAlpha();
		int x = star.getxLocation();
		int y = star.getyLocation();

		float sizePercent = star.getSizePercent();

		// Dividing by the scale makes the scaled canvas put the bitmap's corner back at the star's
		// pixel location: y 400 at size 0.8 becomes 500, and times 0.8 that is 400 again.
		x = (int) (x / sizePercent);
		y = (int) (y / sizePercent);

		// decide which bitmap to draw
		Bitmap bitmap = null;
		Rect srcRect = null;
		Rect destRect = new Rect();
		// Indexes 0, 3, 6, … use starBitmap1. Other even indexes (2, 4, 8, …) use starBitmap3, and
		// the rest use starBitmap2.
		if (index % 3 == 0)
		{
			bitmap = starBitmap1;
			srcRect = srcRect1;
			destRect.set(x, y, x + starWidth1, y + starHeight1);
		} else if (index % 2 == 0)
		{
			bitmap = starBitmap3;
			srcRect = srcRect3;
			destRect.set(x, y, x + starWidth3, y + starHeight3);
		} else
		{
			bitmap = starBitmap2;
			srcRect = srcRect2;
			destRect.set(x, y, x + starWidth2, y + starHeight2);
		}

		// set alpah for drawing the bitmap
		int alphaInt = (int) (alpha * 255);
		paint.setAlpha(alphaInt);

		canvas.save();
		canvas.scale(sizePercent, sizePercent);
		canvas.drawBitmap(bitmap, srcRect, destRect, paint);
		canvas.restore();
	}

	private void moveStar(StarModel star)
	{
		switch (star.getDirection())
		{
		case 0:
			star.xLocation -= star.getSpeed();
			break;
		case 1:
			star.xLocation += star.getSpeed();
			break;
		case 2:
			star.yLocation -= star.getSpeed();
			break;
		case 3:
			star.yLocation += star.getSpeed();
			break;
		}

		// recycle the star if it moves out side of the screen
		if (star.yLocation + 100 < 0 || star.yLocation - 100 > viewHeight
				|| star.xLocation + 100 < 0 || star.xLocation - 100 > viewWidth)
		{
			// Size, alpha and speed are kept; only slot and direction change, and two stars may
			// share a slot.
			Random r = new Random();
			int randomIndex = r.nextInt(positions.length);
			int pos = randomIndex % positions.length;
			float[] p = positions[pos];
			star.setxLocation((int) (p[0] * viewWidth));
			star.setyLocation((int) (p[1] * viewHeight));
			star.setDirection(getStarDirection());
		}
	}

	// load different speeds for different stars
	private void loadSpeeds()
	{
		// Pixel values are truncated. At density 3.0 the speeds are 1, 2 and 2 px. At density 1.0
		// all three would be 0, so each is at least 1 px and the stars still move.
		speedSlow = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				0.5f, getResources().getDisplayMetrics());
		speedMid = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				0.7f, getResources().getDisplayMetrics());
		speedFast = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				0.9f, getResources().getDisplayMetrics());
		speedSlow = Math.max(1, speedSlow);
		speedMid = Math.max(1, speedMid);
		speedFast = Math.max(1, speedFast);

	}

	private void loadBitmaps()
	{
		// load bitmap for "star"

		backgroundBitmap = loadBitmap(R.mipmap.orun_background);
		backgroundWidth = backgroundBitmap.getWidth();
		backgroundHeight = backgroundBitmap.getHeight();

		starBitmap1 = loadBitmap(R.mipmap.star_small);
		starWidth1 = starBitmap1.getWidth();
		starHeight1 = starBitmap1.getHeight();
		srcRect1 = new Rect(0, 0, starWidth1, starHeight1);

		starBitmap2 = loadBitmap(R.mipmap.star_small);
		starWidth2 = starBitmap2.getWidth();
		starHeight2 = starBitmap2.getHeight();
		srcRect2 = new Rect(0, 0, starWidth2, starHeight2);

		starBitmap3 = loadBitmap(R.mipmap.star_small);
		starWidth3 = starBitmap3.getWidth();
		starHeight3 = starBitmap3.getHeight();
		srcRect3 = new Rect(0, 0, starWidth3, starHeight3);

	}

	/**
	 * direction, 0 : left, 1, right, 2 up, 3 down
	 */
	private int getStarDirection()
	{
		// nextInt(8) % 4 gives each of the four directions with equal chance, 2 out of 8.
		Random r = new Random();
		int type = r.nextInt(8);
		int res = 0;
		switch (type % 4)
		{
		case 0:
			res = 0;
			break;
		case 1:
			res = 1;
			break;
		case 2:
			res = 2;
			break;
		case 3:
			res = 3;
			break;
		}
		return res;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// backgroundBitmap is stretched over the whole view as the backdrop before the stars. bounds is
		// empty until onSizeChanged.
		canvas.drawBitmap(backgroundBitmap, null, bounds, null);

		// setColor also makes the paint opaque; drawStar then sets the alpha again for each star.
		paint.setColor(Color.BLACK);
		for (int i = 0; i < stars.size(); i++)
		{
			drawStar(i, stars.get(i), canvas, paint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);

		this.viewWidth = w;
		this.viewHeight = h;

		// bounds and the view size follow every size change, but stars are created only while the
		// list is empty.
		bounds.set(0, 0, w, h);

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
