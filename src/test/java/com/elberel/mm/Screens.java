package com.elberel.mm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's part in runs and tests: starts activities and writes what a screen shows as a PNG
 * under target/screens/. A surface is never created here, so the editor's YoubookView is drawn
 * by calling its draw, as its update thread would on the surface.
 */
public class Screens {

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Class<?> activityClass, Intent intent) {
		intent.setClassName(intent.getComponent() == null ? "com.elberel.mm" : intent.getComponent().getPackageName(),
				activityClass.getName());
		return (T) Robolectric.buildActivity((Class<T>) activityClass, intent).setup().get();
	}

	/** Writes a solid PNG, as a camera or gallery photo would be on the device. */
	public static String png(File file, int width, int height, int color) throws Exception {
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getPath();
	}

	/** Runs the main looper until the condition holds, while background threads work. */
	public static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 600 && !condition.call(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		ShadowLooper.idleMainLooper();
	}

	public static File write(Activity activity, String name) throws Exception {
		ShadowLooper.idleMainLooper();
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.BLACK);
		View youbookView = activity.findViewById(R.id.youbook_view);
		if (youbookView != null) {
			int[] at = new int[2];
			youbookView.getLocationInWindow(at);
			canvas.save();
			canvas.translate(at[0], at[1]);
			youbookView.draw(canvas);
			canvas.restore();
		}
		((ViewGroup) decor).getChildAt(0).draw(canvas);
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
