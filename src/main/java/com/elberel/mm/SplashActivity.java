/*
 * Shows a splash screen for a duration read from resources while a background task builds a cache
 * of frame images on external storage. When the countdown ends, it opens ResumeSessionActivity if
 * a cached session file exists and MasterAssetsActivity otherwise. The timer is started in onStart
 * and cancelled in onStop, so leaving and returning restarts the full countdown. The frame task
 * runs once per onCreate and writes only the frames not already on disk.
 */
package com.elberel.mm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.mobsandgeeks.utils.ApplicationUtils;
import com.mobsandgeeks.utils.BitmapUtils;
import com.mobsandgeeks.utils.FileUtils;

import java.io.File;

public class SplashActivity extends Activity
{
	private CountDownTimer timer;
	private ImageView splashImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		splashImageView = (ImageView) findViewById(R.id.splash);

		/*
		 * Begin building frames cache
		 */
		FrameResizerTask frameResizerTask = new FrameResizerTask();
		// The two arguments are the first and last frame numbers, inclusive, so frames 1 through
		// 34 are checked.
		frameResizerTask.execute(1, 34);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		FlurryAgent.onStartSession(this, getString(R.string.flurry_api_key));
		startTimer();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
		// Without this cancel, a stopped splash could still reach onFinish and start the next
		// activity.
		timer.cancel();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e)
	{
		/*
		 * Disable the back button
		 */
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Returning true consumes the back key so the splash cannot be dismissed; every other
			// key returns false as unhandled.
			return true;
		}
		return false;
	}

	private void startTimer()
	{
		// splash_duration is a string resource holding milliseconds; it must parse as a long, or
		// NumberFormatException is thrown.
		final long duration = Long.parseLong(getString(R.string.splash_duration));
		long interval = 100L;
		timer = new CountDownTimer(duration, interval)
		{
			@Override
			public void onTick(long millisUntilFinished)
			{
				long c = duration - millisUntilFinished;

				// The first tick can arrive before any time has elapsed
				if (c > 0 && duration / c <= 1)
				{
					// Integer duration / c drops to 1 once more than half the duration has
					// elapsed. With 3000 ms, c = 1600 gives 1 and swaps the image, while c = 1500
					// gives 2 and does not. The c > 0 test also avoids dividing by zero.
					splashImageView.setImageResource(R.drawable.app_splash);
				}
			}

			@Override
			public void onFinish()
			{
				String path = Environment.getExternalStorageDirectory()
								+ getString(R.string.cache_session_file);
				Intent intent;
				// The session file's presence is the only thing that decides between resuming and
				// starting fresh.
				if (FileUtils.exists(path))
				{
					intent = new Intent(SplashActivity.this, ResumeSessionActivity.class);
				}
				else
				{
					intent = new Intent(SplashActivity.this, MasterAssetsActivity.class);
				}
				startActivity(intent);
				// finish removes the splash from the back stack, so pressing back on the next
				// screen does not return here.
				finish();
			}
		};
		timer.start();
	}

	/**
	 * Creates the frame cache upon first boot.
	 */
	private class FrameResizerTask extends AsyncTask<Integer, Object, Object>
	{
		private static final String TAG = "FrameResizerTask";
		/**
		 * Set in onPreExecute, which runs on the UI thread before doInBackground, and checked
		 * there to skip all work when the directory is unavailable.
		 */
		private boolean frameCacheExists;

		public FrameResizerTask()
		{
			frameCacheExists = false;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			File directory = new File(getCacheDirectory());

			/*
			 * First create the cache directory path if it is not already there
			 * and initially return true/false if cache is setup
			 */
			if (!directory.exists())
			{
				// mkdirs returns false when the directories cannot be created, which disables the
				// whole build.
				frameCacheExists = directory.mkdirs();
			}
			else
			{
				frameCacheExists = true;
			}

			if (frameCacheExists)
			{
				Log.d(TAG, "Frame cache exists.");
			}
			else
			{
				Log.d(TAG, "Unable to create cache directory: " + directory);
			}
		}

		@Override
		protected Object doInBackground(Integer... params)
		{
			// Anything other than exactly two arguments, or a missing cache directory, leaves the
			// cache untouched and returns null.
			if (params.length == 2 && frameCacheExists)
			{
				WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				Display display = wm.getDefaultDisplay();

				for (int i = params[0]; i <= params[1]; i++)
				{
					String assetName = String.format(getString(R.string.res_frame_asset), i);
					String assetNameAlpha = String.format(getString(R.string.res_frame_alpha), i);
					String assetPath = getAssetPath(assetName);

					/*
					 * Only build the frames that are not cached yet
					 */
					if (!FileUtils.exists(assetPath))
					{
						int assetRsrcId = ApplicationUtils.getDrawableIdForName(
										SplashActivity.this, assetName);
						int assetAlphaRsrcId = ApplicationUtils.getDrawableIdForName(
										SplashActivity.this, assetNameAlpha);
						Bitmap assetBitmap = BitmapFactory.decodeResource(getResources(),
										assetRsrcId);
						Bitmap alphaBitmap = BitmapFactory.decodeResource(getResources(),
										assetAlphaRsrcId);
						// Each frame is a colour resource plus a separate alpha resource. They are
						// merged, scaled against the display height, and written under the cache
						// directory with the name formatted by file_name_with_extension.
						Bitmap composite = BitmapUtils.combineAlphaChannel(assetBitmap, alphaBitmap);
						composite = BitmapUtils.resize(composite, display.getHeight(), false);
						BitmapUtils.writeToFile(composite, assetPath);
					}
				}
			}
			return null;
		}

		private String getCacheDirectory()
		{
			return Environment.getExternalStorageDirectory()
							+ getString(R.string.cache_directory);
		}

		private String getAssetPath(String assetName)
		{
			return getCacheDirectory()
							+ String.format(getString(R.string.file_name_with_extension), assetName);
		}

	}
}
