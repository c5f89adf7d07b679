/*
 * A SurfaceView that renders an editing session on a background thread and turns touch gestures
 * into moves, pinch-scales and rotations of the session's active asset. surfaceCreated starts an
 * UpdateThread that keeps locking the holder's canvas, calling onDraw and posting it;
 * surfaceDestroyed stops that thread and waits for it. onDraw either layers photo, master, goodies
 * and frame, or in frame mode draws a shrunken snapshot of the session over a linen background.
 * The session field is volatile because the UI thread sets it while the render thread reads it.
 */
package com.elberel.youbook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.bornander.gestures.TouchManager;
import com.bornander.math.Vector2D;
import com.elberel.youbook.helpers.Helper;
import com.elberel.youbook.model.Asset;
import com.elberel.youbook.model.Session;

import java.util.List;

public class YoubookView extends SurfaceView implements SurfaceHolder.Callback {
	private static final boolean DEBUG = false;
	/**
	 * Fraction of the snapshot's width and height used when drawing in frame mode.
	 */
	private static final float FRAME_MODE_SCALE = 0.7f;

	private static final String TAG = YoubookView.class.getName();

	/**
	 * Alpha given to the master and frame layers while the photo is dragged, so the photo shows
	 * through; restored to Asset.Defaults.ALPHA when a finger lifts.
	 */
	public static final int DRAG_ALPHA = 140;

	/**
	 * onTouchEvent acts only on press counts of 1 (drag) and 2 (pinch and rotate).
	 */
	private TouchManager touchManager = new TouchManager(2);
	private volatile Session session;

	private UpdateThread updateThread;
	private Display display;
	private SurfaceHolder holder;


	public YoubookView(Context context) {
		super(context);

		init();
	}

	public YoubookView(Context context, AttributeSet attrSet) {
		super(context, attrSet);

		init();
	}


	public void init() {
		holder = getHolder();
		holder.addCallback(this);
		WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
		updateThread = new UpdateThread(this);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing the flag lets the loop end after its current frame, and join waits so nothing
		// draws to the surface after this callback returns.
		updateThread.setRunning(false);
		try {
			updateThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// A Java thread can be started only once, so after a destroy and create cycle the finished
		// thread is replaced by a new one.
		if (updateThread.getState() == Thread.State.NEW) {
			updateThread.setRunning(true);
			updateThread.start();
		} else {
			updateThread = new UpdateThread(this);
			updateThread.setRunning(true);
			updateThread.start();
		}
	}
	
	public void setSession(Session session) {
		this.session = session;
	}
	
	public Session getSession() {
		return session;
	}

	protected void onDraw(Canvas canvas) {
		if(session != null) {
			if(!session.isFrameMode()) {
				Asset active = session.getActiveAsset();
				Asset photo = session.getPhotoAsset();
				Asset master = session.getMasterAsset();

				if (active != null && !active.isInitialized()) {
					active.initPosition();
				}

				// The matrix is rebuilt each frame: centre the bitmap on the origin, rotate,
				// scale, then move to position. With no rotation, a 200x100 bitmap at scale 2 and
				// position (300,400) spans x 100..500 and y 300..500.
				if (active != null && active.isManipulatable()) {
					Bitmap activeBitmap = active.getCachedBitmap();
					int activeWidth = activeBitmap.getWidth();
					int activeHeight = activeBitmap.getHeight();
					Matrix matrix = active.getMatrix();
					matrix.reset();
					matrix.postTranslate(-activeWidth / 2f, -activeHeight / 2f);
					matrix.postRotate(Helper.getDegreesFromRadians(active.getAngle()));
					matrix.postScale(active.getScale(), active.getScale());
					matrix.postTranslate(active.getPosition().getX(), active.getPosition().getY());
				}
				canvas.drawColor(Color.DKGRAY);
				Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				Paint photoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				// The master's alpha drops to DRAG_ALPHA during a photo drag, so every layer drawn
				// with photoPaint fades with it.
				photoPaint.setAlpha(master.getAlpha());

				if (!photo.isInitialized()) {
					photo.initPosition();
				}					
				canvas.drawBitmap(photo.getCachedBitmap(), photo.getMatrix(), activePaint);
				// The master is drawn unscaled at the origin, over the photo.
				canvas.drawBitmap(master.getCachedBitmap(), 0, 0, photoPaint);
				List<Asset> goodies = session.getGoodies();
				int nAssets = goodies.size();
				for (int i = 0; i < nAssets; i++) {
					Asset goodie = goodies.get(i);
					if (goodie != null) {
						// Only the active goodie glows; the flag is reset on the others every
						// frame.
						goodie.setGlow(goodie == active);
						Paint paint = activePaint;
						// While the photo is active, goodies use photoPaint and so fade with the
						// master during a photo drag.
						if (active == photo) {
							paint = photoPaint;
						}

						canvas.drawBitmap(goodie.getCachedBitmap(), goodie.getMatrix(), paint);
					}
				}	
				
				Asset frame = session.getFrameAsset();
				if (frame != null) {
					
					Bitmap frameBitmap = frame.getCachedBitmap();
					int screenWidth = display.getWidth();
					int frameWidth = frameBitmap.getWidth();
					// Center the frame horizontally on the screen
					int margin = frameWidth - screenWidth;
					// Gives (screenWidth - frameWidth) / 2, truncated; an 800-wide frame on a
					// 720-wide screen gives -40, shifting it 40 px left so both sides are cut
					// evenly.
					margin = margin / -2;
					canvas.drawBitmap(frameBitmap, margin, 0, photoPaint);
				}
 			}			
			else
			{
				// The whole session is rendered again at display size on every frame while in
				// frame mode.
				Bitmap screenshot = Helper.sessionToBitmap(session, display.getWidth(), display.getHeight()); 
				Matrix matrix = new Matrix();
				
				float bitmapWidth = screenshot.getWidth() * FRAME_MODE_SCALE;
				float bitmapHeight = screenshot.getHeight() * FRAME_MODE_SCALE;
					
				// Centres the scaled snapshot; a 720x1280 snapshot on a 720x1280 display becomes
				// 504x896 at x 108, y 192.
				float x = (display.getWidth() - bitmapWidth) / 2;
				float y = (display.getHeight() - bitmapHeight) / 2;
					
				// Editing the identity matrix's values directly gives scale followed by
				// translation, so a point maps to x * 0.7 + x offset.
				float[] values = new float[9];
				matrix.getValues(values);
				values[Matrix.MTRANS_X] = x;
				values[Matrix.MTRANS_Y] = y;
				values[Matrix.MSCALE_X] = FRAME_MODE_SCALE;
				values[Matrix.MSCALE_Y] = FRAME_MODE_SCALE;
				
				matrix.setValues(values);
				
				// The background is decoded from resources on every frame and drawn at the origin,
				// unscaled.
				Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.linen);	
				canvas.drawBitmap(bitmap, 0, 0, null);
								
				canvas.drawColor(getResources().getColor(R.color.transparent));
				
				canvas.drawBitmap(screenshot, matrix, new Paint(Paint.ANTI_ALIAS_FLAG));
			}

			
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches before setSession, or with no active or manipulatable asset, are ignored but
		// still consumed.
		Asset active = null;
		if(session != null) {
			active = session.getActiveAsset();
		}
		
		Asset frame = session != null ? session.getFrameAsset() : null;
		if (active != null && active.isManipulatable() && session.isManipulatable()) {

			// ACTION_MASK strips the pointer index bits, so ACTION_POINTER_UP matches for any
			// finger.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					if (active == session.getPhotoAsset()) {
						session.getMasterAsset().setAlpha(DRAG_ALPHA);
						if (frame != null)
							frame.setAlpha(DRAG_ALPHA);
					} else {
						float x = event.getX();
						float y = event.getY();
						// A touch that misses the active goodie searches goodies from the end of
						// the list, topmost first, and the first hit becomes active.
						if (!active.hasCollided(x, y)) {
							// Bring a touched goodie to the top and make it active
							List<Asset> goodies = session.getGoodies();
							int nAssets = goodies.size();
							for (int i = nAssets - 1; i >= 0; i--) {
								Asset goodie = goodies.get(i);
								if (goodie != null && goodie.hasCollided(x, y)) {
									// Appending before removing keeps index i valid, since the
									// append does not shift earlier entries; touching a in [a,b,c]
									// gives [a,b,c,a], then [b,c,a], so a is drawn on top.
									goodies.add(goodie);
									goodies.remove(i);
									session.setActiveAsset(goodie);
									break;
								}
							}
						}
					}
					break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					session.getMasterAsset().setAlpha(Asset.Defaults.ALPHA);
					if (frame != null)
						frame.setAlpha(Asset.Defaults.ALPHA);

					break;
			}

			try {
				touchManager.update(event);

				if (touchManager.getPressCount() == 1) {
					Vector2D moveDelta = touchManager.moveDelta(0);
					active.getPosition().add(moveDelta);
				} else if (touchManager.getPressCount() == 2) {
					Vector2D v1 = touchManager.getVector(0, 1);
					Vector2D v2 = touchManager.getPreviousVector(0, 1);

					float l1 = v1.getLength();
					float l2 = v2.getLength();

					// l2 is zero when the previous two touch points coincided; skipping avoids
					// dividing by zero. At scale 1.0, fingers spreading from 100 to 150 px give
					// 1.5.
					if (l2 != 0) {
						float scaleFactor = active.getScale() * l1 / l2;
						active.setScale(scaleFactor);
					}
					float angle = active.getAngle();
					// The signed angle between the current and previous finger vectors is
					// subtracted, so the asset turns with the fingers.
					angle -= Vector2D.getSignedAngleBetween(v1, v2);

					active.setAngle(angle);
				}
				invalidate();
			} catch (Throwable t) {
			}

		}
		// Always true, so the view keeps receiving the rest of each gesture.
		return true;
	}

	private class UpdateThread extends Thread {

		/**
		 * Volatile because setRunning is called from the UI thread while run reads the flag on
		 * this thread.
		 */
		private volatile boolean running = false;
		private YoubookView youbookView;

		public UpdateThread(YoubookView youbookView) {
			this.youbookView = youbookView;
		}

		public void setRunning(boolean run) {
			running = run;
		}

		@Override
		public void run() {

			Canvas canvas;

			while (running) {
				canvas = null;
				try {
					canvas = youbookView.getHolder().lockCanvas();
					// Draws while holding the holder's lock.
					synchronized (youbookView.getHolder()) {
						youbookView.onDraw(canvas);
					}
				} finally {
					// Posting in finally releases the canvas even if onDraw throws; a null canvas
					// from lockCanvas is not posted.
					if (canvas != null) {
						youbookView.getHolder().unlockCanvasAndPost(canvas);
					}
				}
			}
		}
	}
}
