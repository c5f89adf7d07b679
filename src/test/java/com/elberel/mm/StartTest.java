/*
 * Tests the splash screen: it builds a cache of 34 frame PNGs on a background thread, consumes
 * back, and after splash_duration opens the costume screen, or the resume screen when a session
 * file exists. The looper is advanced by hand past that duration so the delayed launch fires
 * within the test.
 */
package com.elberel.mm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.KeyEvent;

import com.mobsandgeeks.utils.FileUtils;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private SplashActivity splash;

	/**
	 * Runs the main looper 200 ms past the splash_duration resource so the delayed launch fires,
	 * then returns the activity it started, or null if none.
	 */
	private Intent finishSplash() {
		ShadowLooper.idleMainLooper(Long.parseLong(splash.getString(R.string.splash_duration)) + 200, TimeUnit.MILLISECONDS);
		return shadowOf(splash).getNextStartedActivity();
	}

	/** Starts the splash and waits for its frame cache, which is built on a background thread. */
	private File startSplash() throws Exception {
		splash = Screens.start(SplashActivity.class, new Intent());
		// The cache_directory string is appended to the external storage path with no separator
		// added between them.
		File cache = new File(Environment.getExternalStorageDirectory() + splash.getString(R.string.cache_directory));
		// frame34.png is the last frame, so its presence is taken as the cache being ready.
		Screens.waitFor(() -> new File(cache, "frame34.png").exists());
		return cache;
	}

	@Test
	public void splashBuildsFrameCacheIgnoresBackAndOpensCostumes() throws Exception {
		File cache = startSplash();
		for (int i = 1; i <= 34; i++) {
			File frame = new File(cache, String.format("frame%02d.png", i));
			// Every frame, frame01 to frame34, must be exactly as tall as the display.
			assertEquals(frame.getName(), splash.getWindowManager().getDefaultDisplay().getHeight(),
					BitmapFactory.decodeFile(frame.getPath()).getHeight());
		}

		Bitmap frame = BitmapFactory.decodeFile(new File(cache, "frame01.png").getPath());
		// frame01 is transparent at its centre but opaque near its left edge, at x 3.
		assertEquals(0, Color.alpha(frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2)));
		assertEquals(255, Color.alpha(frame.getPixel(3, frame.getHeight() / 2)));

		// onKeyDown returning true means back is consumed, and the splash keeps running.
		assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(splash.isFinishing());

		Intent next = finishSplash();
		assertEquals(MasterAssetsActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void splashOffersToResumeASavedSession() throws Exception {
		startSplash();
		// Writing an empty JSON object to the session file before the splash ends is enough to
		// route to ResumeSessionActivity.
		FileUtils.writeToFile("{}", Environment.getExternalStorageDirectory() + splash.getString(R.string.cache_session_file));
		assertEquals(ResumeSessionActivity.class.getName(), finishSplash().getComponent().getClassName());
	}
}
