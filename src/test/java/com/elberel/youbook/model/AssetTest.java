/*
 * Checks Asset's cached rendering, flipping, colour settings, hit testing and JSON parsing on
 * small solid bitmaps built in place. The cached bitmap is compared by identity: the asset's own
 * bitmap comes back while every pixel-changing setting is at its default, and a new one is built
 * only when such a setting moves. BitmapHelper.createCachedBitmap is called directly when a test
 * needs the pixel a setting produces.
 */
package com.elberel.youbook.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.elberel.youbook.helpers.BitmapHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AssetTest {
	/**
	 * A mid-range colour, so brightness can push each channel both above and below its starting
	 * value.
	 */
	private static final int SOME = Color.rgb(200, 100, 50);

	private static Asset asset(int w, int h, int color) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return new Asset(b, "/nowhere.png", true);
	}

	/**
	 * Builds a fresh filtered bitmap rather than reading the asset's cache, and returns its
	 * top-left pixel.
	 */
	private static int pixel(Asset a) {
		return BitmapHelper.createCachedBitmap(a).getPixel(0, 0);
	}

	@Test
	public void cachedBitmapIsRebuiltOnlyWhenSettingsChange() {
		Asset a = asset(4, 4, SOME);
		Bitmap original = a.getBitmap();
		assertTrue(a.isVanilla());
		assertSame(original, a.getCachedBitmap());

		// Hue off 50 makes the asset non-vanilla and gives a new cached bitmap.
		a.setHue(60f);
		assertFalse(a.isVanilla());
		Bitmap changed = a.getCachedBitmap();
		assertNotSame(original, changed);
		// Alpha and position don't change the cached pixels, so the same cached bitmap must be
		// kept.
		a.setAlpha(10);
		a.getPosition().set(5f, 5f);
		assertSame(changed, a.getCachedBitmap());

		a.setGrayscale(true);
		assertNotSame(changed, a.getCachedBitmap());

		// Returning every setting to default hands back the original bitmap, and leaving the
		// default once more builds a new one.
		a.setHue(50f);
		a.setGrayscale(false);
		assertTrue(a.isVanilla());
		assertSame(original, a.getCachedBitmap());
		a.setHue(60f);
		assertNotSame(original, a.getCachedBitmap());
	}

	@Test
	public void flipMirrorsPixels() {
		// A 4 by 2 bitmap, red in columns 0 and 1 and blue in columns 2 and 3; a flip must swap
		// the halves and keep the width.
		Bitmap b = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		for (int y = 0; y < 2; y++) {
			b.setPixel(2, y, Color.BLUE);
			b.setPixel(3, y, Color.BLUE);
		}
		Asset a = new Asset(b, null, true);
		a.setFlipped(true);

		Bitmap flipped = a.getCachedBitmap();
		assertEquals(4, flipped.getWidth());
		assertEquals(Color.BLUE, flipped.getPixel(0, 0));
		assertEquals(Color.BLUE, flipped.getPixel(1, 1));
		assertEquals(Color.RED, flipped.getPixel(2, 0));
		assertEquals(Color.RED, flipped.getPixel(3, 1));
	}

	@Test
	public void colourSettingsChangePixelsOnlyOffFifty() {
		Asset a = asset(2, 2, SOME);
		assertEquals(SOME, pixel(a));

		// Grayscale must make red, green and blue equal.
		a.setGrayscale(true);
		int gray = pixel(a);
		assertEquals(Color.red(gray), Color.green(gray));
		assertEquals(Color.green(gray), Color.blue(gray));
		a.setGrayscale(false);

		// Hue 75, saturation 0 and saturation 100 each change the pixel; each value is put back to
		// 50 before the next is tried.
		a.setHue(75f);
		assertTrue(SOME != pixel(a));
		a.setHue(50f);
		a.setSaturation(0f);
		assertTrue(SOME != pixel(a));
		a.setSaturation(100f);
		assertTrue(SOME != pixel(a));
		a.setSaturation(50f);

		// From 200, 100, 50, brightness 75 must raise every channel and brightness 25 must lower
		// every one.
		a.setBrightness(75f);
		int light = pixel(a);
		a.setBrightness(25f);
		int dark = pixel(a);
		assertTrue(Color.red(light) > 200 && Color.green(light) > 100 && Color.blue(light) > 50);
		assertTrue(Color.red(dark) < 200 && Color.green(dark) < 100 && Color.blue(dark) < 50);
	}

	@Test
	public void hasCollidedUsesMatrixTranslationAndScale() {
		// A 50 by 30 asset scaled by 2 and then moved by (10, 20) covers x 10 to 110 and y 20 to
		// 80; the hits are both corners and the centre (60, 50), and each miss lies one unit
		// outside an edge.
		Asset a = asset(50, 30, SOME);
		a.getMatrix().setScale(2f, 2f);
		a.getMatrix().postTranslate(10f, 20f);

		assertTrue(a.hasCollided(10f, 20f));
		assertTrue(a.hasCollided(60f, 50f));
		assertTrue(a.hasCollided(110f, 80f));
		assertFalse(a.hasCollided(9f, 50f));
		assertFalse(a.hasCollided(111f, 50f));
		assertFalse(a.hasCollided(60f, 19f));
		assertFalse(a.hasCollided(60f, 81f));
	}

	@Test
	public void fromJSONGivesNullForBadOrMissingKeys() throws Exception {
		// The good JSON comes from toJSON; removing hue or making flipped a string must each make
		// fromJSON return null, as must an empty object and text that is not JSON.
		String good = asset(2, 2, SOME).toJSON();
		JSONObject missing = new JSONObject(good);
		missing.remove("hue");
		JSONObject wrongType = new JSONObject(good);
		wrongType.put("flipped", "sideways");

		assertTrue(Asset.fromJSON(good) != null);
		assertNull(Asset.fromJSON("{}"));
		assertNull(Asset.fromJSON("not json"));
		assertNull(Asset.fromJSON(missing.toString()));
		assertNull(Asset.fromJSON(wrongType.toString()));
	}
}
