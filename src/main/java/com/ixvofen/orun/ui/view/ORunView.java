/*
 * Renders a race track on a SurfaceView: a background, a rounded green border inset by a margin,
 * then each UserModel drawing itself. surfaceCreated starts a thread running run, which builds a
 * map keyed by user id from the runner list on every frame. It then advances the current user's
 * runner and the other runners, draws a frame, lowers stepSize and sleeps to hold about 50 ms per
 * frame. surfaceDestroyed clears running and waits for that thread. Callers swap the runner list,
 * set the own runner's distance and get press events through the listener.
 */
package com.ixvofen.orun.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.ixvofen.orun.R;
import com.ixvofen.orun.model.UserModel;
import com.ixvofen.orun.utils.SettingHelper;
import com.ixvofen.orun.utils.Util;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;

/**
 * 跑步界面
 * 
 */
public class ORunView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	/**
	 * 屏幕点击时间监听器
	 * 
	 */
	public interface OnTouchORunViewListener {
		public void onTouch();
	}

	Context context;

	private Thread thread;
	private boolean running;// 线程运行标识
	private Canvas canvas;// 画布
	private SurfaceHolder holder;// SurfaceHolder

	private int barWidth, barHeight;// 运动员图像的宽和高
	private int viewWidth, viewHeight;// 视图的宽和高
	private int mapTop, mapBottom, mapLeft, mapRight;// 地图的坐标
	private int margin;// 地图的外边距
	private Bitmap startBitmap, finishBitmap;// 开始和结束的图标

	private RectF barRect;// 一个跑步者的矩形
	private int stepSize = 1;// 每帧前进的步长

	private OnTouchORunViewListener touchListener;// 点击事件监听器

	/**
	 * Never assigned in this class, so it stays 0 and the 100 ms check in run passes on every
	 * frame.
	 */
	private long lastMoveTime;// 上次移动的时间

	/**
	 * Shared with callers: getUserList returns this list itself and setUserList swaps it, while
	 * the render thread reads it on every frame.
	 */
	private ArrayList<UserModel> users = new ArrayList<UserModel>();// 跑步列表

	/**
	 * 跑道个跑步者图标
	 */
	private Bitmap[] avatarBitmaps;
	private final int[] avatarResIds = { R.mipmap.number_0,
			R.mipmap.number_1, R.mipmap.number_2, R.mipmap.number_3,
			R.mipmap.number_4, R.mipmap.number_5, R.mipmap.number_6,
			R.mipmap.number_7, R.mipmap.number_8, R.mipmap.number_9 };

	/**
	 * 边框
	 */
	private int strokeWidth = 2;
	private Paint strokePaint;// 画笔
	/**
	 * 背景图
	 */
	private Bitmap backgroundBitmap;
	private RectF backgroundRect = new RectF();
	private Paint fillPaint;

	/**
	 * Shows msg.obj, which must be a String, as a short toast; built without a looper argument, it
	 * handles messages on the thread that constructs the view.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String obj = (String) msg.obj;
			Toast.makeText(context, obj, Toast.LENGTH_SHORT).show();
		};
	};

	public ORunView(Context context) {
		this(context, null);
	}

	public ORunView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		margin = Util.dpToPx(context, 30);// 设置默认边距
		holder = getHolder();
		holder.addCallback(this);
		setZOrderOnTop(true);
		holder.setFormat(PixelFormat.TRANSLUCENT);

		setFocusable(true);
		setFocusableInTouchMode(true);
		setKeepScreenOn(true);
		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setDither(true);
		// initialize border paint
		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setDither(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(8);
		strokePaint.setColor(Color.GREEN);

		loadBitmaps();

		strokeWidth = Util.dpToPx(context, 2);

	}

	private Bitmap loadBitmap(int resourceId) {
		return BitmapFactory.decodeResource(getResources(), resourceId);
	}

	private void drawFrame() {

		// lockCanvas can return null when the surface is not ready, so drawing and unlocking
		// happen only with a real canvas. Exceptions are printed, so one bad frame does not end
		// the render loop.
		try {
			canvas = holder.lockCanvas();// 得到画布对象，开始画图
			if (canvas != null) {
				drawBackground();
				drawBorder();
				drawUsers();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (canvas != null)
				holder.unlockCanvasAndPost(canvas);// 完成真正的绘制，释放canvas
		}
	}

	private void drawBackground() {
		canvas.drawBitmap(backgroundBitmap, null, backgroundRect, null);
	}

	private void drawBorder() {
		RectF rect = new RectF(mapLeft, mapTop, mapRight, mapBottom);
		canvas.drawRoundRect(rect, 60.0f, 60.0f, strokePaint);
	}

	private void drawUsers() {
		for (UserModel bar : users) {
			// 画第n位跑步者
			if (bar != null)
				bar.draw(canvas, viewWidth, viewHeight);
		}
	}

	private void loadBitmaps() {
		// 加载起点和终点图标
		startBitmap = loadBitmap(R.mipmap.ic_launcher);
		finishBitmap = loadBitmap(R.mipmap.bird);

		backgroundBitmap = loadBitmap(R.mipmap.background);

		// 加载头像
		avatarBitmaps = new Bitmap[avatarResIds.length];
		for (int i = 0; i < avatarBitmaps.length; i++) {
			avatarBitmaps[i] = loadBitmap(avatarResIds[i]);
		}
	}

	public ArrayList<UserModel> getUserList() {
		return users;
	}

	/**
	 * Each call builds a fresh id-to-runner map, and a later runner with a duplicate id replaces
	 * the earlier one. If the list changes while being copied, the exception is caught and null is
	 * returned, which run treats as no runners for that frame.
	 */
	public HashMap<Integer, UserModel> getUserMap() {
		HashMap<Integer, UserModel> userMap = null;
		try {
			userMap = new HashMap<>();
			if (users != null && users.size() > 0) {
				for (UserModel userModel : users) {
					userMap.put(userModel.getUser_id(), userModel);
				}
			}
		} catch (ConcurrentModificationException e) {
			e.printStackTrace();
			return null;
		}

		return userMap;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		backgroundRect.set(0, 0, w, h);

		viewWidth = w;
		viewHeight = h;
		mapLeft = margin;
		mapRight = getWidth() - margin;
		mapTop = margin;
		mapBottom = getHeight() - margin;
		// Runner height is one fifteenth of the view height and the width keeps avatar 0's aspect
		// ratio: h 1500 gives height 100, and a 40 by 60 avatar gives width 66.
		barHeight = (int) (h * (1.0f / 15));
		barWidth = (int) (1.0f * barHeight / avatarBitmaps[0].getHeight() * avatarBitmaps[0]
				.getWidth());
		barRect = new RectF(0, 0, barWidth, barHeight);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && touchListener != null) {
			touchListener.onTouch();
		}
		return true;
	}

	@Override
	public void run() {
		while (running) {
			long startTime = System.currentTimeMillis();

			HashMap<Integer, UserModel> userMap = getUserMap();

			//后台定时获取的数据需要修改
			if (userMap != null && userMap.size() > 0) {

				// 实时更新气泡位置
				int user_id = SettingHelper
						.getInt(getContext(), "user_id", 0);
				// the user's own runner may not be on the list
				if (userMap.containsKey(user_id))
					userMap.get(user_id).setLocation(
							userMap.get(user_id).getLocation() + stepSize);

				for (Integer key : userMap.keySet()) {
					if (key != user_id) {
						UserModel model = userMap.get(key);
						// Other runners gain speed on both location and lastLocation while
						// lastLocation is below goalLocation, so one can end up past the goal:
						// last 95, goal 100, speed 10 ends at 105.
						if (model.getLastLocation() < model.getGoalLocation()) {
							model.setLocation(model.getLastLocation()
									+ model.getSpeed());
							model.setLastLocation(model.getLastLocation()
									+ model.getSpeed());
						}
					}
				}
			}
			for (int i = 0; i < users.size(); i++) {
			}

			drawFrame();
			long curTime = System.currentTimeMillis();
			// 定时减速
			if (curTime - lastMoveTime > 100) {
				// stepSize is an int, so this lowers it by one per frame until 0; from its start
				// of 1 it reaches 0 after the first frame.
				if (stepSize >= 1) {
					stepSize--;
				} else if (stepSize > 0 && stepSize < 1) {
					stepSize = 0;
				}
			}
			// 控制帧频
			if (curTime - startTime < 50) {
				// Sleeps out the rest of a 50 ms frame: 20 ms of work sleeps 30 ms, and a frame of
				// 50 ms or more starts the next one at once.
				try {
					Thread.sleep(50 - (curTime - startTime));
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 监听器
	 * 
	 * @param listener
	 *            点击事件监听器
	 */
	public void setOnTouchORunViewListener(OnTouchORunViewListener listener) {
		touchListener = listener;
	}

	/**
	 * 更新人员图片移动位置
	 * 
	 * @param dist
	 *            运动距离
	 */
	public void setUserDistance(float dist) {

		// Sets the current user's runner location to dist outright, unlike run, which adds
		// stepSize to it each frame; nothing changes if that id has no runner.
		HashMap<Integer, UserModel> userMap = getUserMap();
		int user_id = SettingHelper.getInt(getContext(), "user_id", 0);
		if (userMap.containsKey(user_id)) {
			// 计算屏幕中人偶行走的位置
			userMap.get(user_id).setLocation(dist);

		}

	}

	public void setUserList(ArrayList<UserModel> list) {
		this.users = list;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		running = true;
		thread = new Thread(this);
		thread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The render loop exits after finishing its current frame.
		// That frame is waited for, so a surface created again never has two loops drawing.
		running = false;
		try {
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

}
