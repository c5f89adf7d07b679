/*
 * Tests the BitmapUtils image helpers on small bitmaps built in memory: masking by alpha, resizing
 * with and without cropping, writing and decoding PNG files, rotation, text rendering and
 * centring. Colours are placed at known positions and read back after each operation, so every
 * check traces where a given pixel must land. Files go in a temporary folder that the rule deletes
 * after each test.
 */
package com.mobsandgeeks.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static Bitmap bitmap(int w, int h, int color) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	/** Three equal bands of red, green, blue: across when wide, down when tall. */
	private static Bitmap bands(int w, int h) {
		Bitmap b = bitmap(w, h, Color.GREEN);
		boolean wide = w > h;
		// For bands(60, 20) the band is 60 / 3 = 20, so x 0 to 19 is red, 20 to 39 stays green and
		// 40 to 59 is blue; when the size is not divisible by 3 the leftover goes to blue.
		int band = (wide ? w : h) / 3;
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				int at = wide ? x : y;
				if (at < band) {
					b.setPixel(x, y, Color.RED);
				} else if (at >= 2 * band) {
					b.setPixel(x, y, Color.BLUE);
				}
			}
		}
		return b;
	}

	/**
	 * Writes a bitmap as PNG to a new temporary file and returns its absolute path.
	 */
	private String png(Bitmap b) throws Exception {
		File f = folder.newFile();
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f.getAbsolutePath();
	}

	@Test
	public void combineAlphaChannelUsesMaskRedAsAlpha() {
		int colour = Color.rgb(0x33, 0x66, 0x99);
		// Mask pixels white, black and mid gray must give alpha 255, 0 and about 0x80, so the
		// mask's red channel becomes the alpha while the colour's own channels stay, within
		// rounding.
		Bitmap mask = bitmap(3, 1, Color.WHITE);
		mask.setPixel(1, 0, Color.BLACK);
		mask.setPixel(2, 0, Color.rgb(0x80, 0x80, 0x80));

		Bitmap combined = BitmapUtils.combineAlphaChannel(bitmap(3, 1, colour), mask);

		assertEquals(colour, combined.getPixel(0, 0));
		assertEquals(0, Color.alpha(combined.getPixel(1, 0)));
		int half = combined.getPixel(2, 0);
		assertEquals(0x80, Color.alpha(half), 2);
		assertEquals(0x33, Color.red(half), 3);
		assertEquals(0x99, Color.blue(half), 3);
		// A null bitmap or a null mask must each throw IllegalArgumentException.
		try {
			BitmapUtils.combineAlphaChannel(null, mask);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		try {
			BitmapUtils.combineAlphaChannel(mask, null);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void resizeKeepsAspectRatio() {
		Bitmap b = bitmap(80, 60, Color.RED);

		// 80 by 60 resized to width 40 gives 40 by 30, and to height 15 gives 20 by 15, both
		// keeping the 4:3 ratio.
		Bitmap byWidth = BitmapUtils.resize(b, 40, true);
		Bitmap byHeight = BitmapUtils.resize(b, 15, false);

		assertEquals(40, byWidth.getWidth());
		assertEquals(30, byWidth.getHeight());
		assertEquals(20, byHeight.getWidth());
		assertEquals(15, byHeight.getHeight());
		assertEquals(Color.RED, byWidth.getPixel(20, 15));
	}

	@Test
	public void resizeAndCropFillsExactSizeWithCentre() {
		// Scaling 60 by 20 to fill height 10 would make it 30 wide with green in the middle 10
		// columns, so green at (1, 1) and (8, 8) shows the centre is kept; the tall input must be
		// opaque down to its bottom row.
		Bitmap wide = BitmapUtils.resizeAndCropBitmap(bands(60, 20), 10, 10);
		Bitmap tall = BitmapUtils.resizeAndCropBitmap(bands(20, 60), 10, 10);

		assertEquals(10, wide.getWidth());
		assertEquals(10, wide.getHeight());
		assertEquals(Color.GREEN, wide.getPixel(1, 1));
		assertEquals(Color.GREEN, wide.getPixel(8, 8));
		assertEquals(10, tall.getWidth());
		assertEquals(10, tall.getHeight());
		assertEquals(255, Color.alpha(tall.getPixel(5, 9)));
	}

	@Test
	public void writeToFileWritesPngAndClosesIt() throws Exception {
		File png = folder.newFile();
		BitmapUtils.writeToFile(bitmap(3, 2, Color.RED), png.getPath());

		// Lists this process's open file descriptors on Linux; none may point at the PNG, which
		// shows its stream was closed.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			assertFalse(png.getCanonicalPath().equals(fd.getCanonicalPath()));
		}
		assertEquals(Color.RED, BitmapFactory.decodeFile(png.getPath()).getPixel(2, 1));
	}

	@Test
	public void rotateBitmapTurnsTheWholePicture() {
		// Red fills the left column of a 4 by 2 blue bitmap: a 90 degree turn gives 2 by 4 with
		// red in the top row, and 180 degrees puts red in the right column, at (3, 1).
		Bitmap b = bitmap(4, 2, Color.BLUE);
		b.setPixel(0, 0, Color.RED);
		b.setPixel(0, 1, Color.RED);

		Bitmap rotated = BitmapUtils.rotateBitmap(b, 90f);

		assertEquals(2, rotated.getWidth());
		assertEquals(4, rotated.getHeight());
		assertEquals(Color.RED, rotated.getPixel(0, 0));
		assertEquals(Color.BLUE, rotated.getPixel(0, 3));

		Bitmap upsideDown = BitmapUtils.rotateBitmap(b, 180f);
		assertEquals(4, upsideDown.getWidth());
		assertEquals(2, upsideDown.getHeight());
		assertEquals(Color.RED, upsideDown.getPixel(3, 1));
		assertEquals(Color.BLUE, upsideDown.getPixel(0, 0));
	}

	@Test
	public void createTextHoldsTheWholeTextAndNeedsNonBlankText() {
		// Null or blank text gives null, while surrounding spaces do not stop non-blank text from
		// rendering.
		assertNull(BitmapUtils.createText(null, 20, Color.WHITE, null));
		assertNull(BitmapUtils.createText("   ", 20, Color.WHITE, null));
		Bitmap text = BitmapUtils.createText(" Hi ", 20, Color.WHITE, null);
		assertNotNull(text);
		assertTrue(text.getWidth() > 5 && text.getHeight() > 5);

		Bitmap large = BitmapUtils.createText("H", 60, Color.WHITE, null);
		// Finds the first and last rows with any visible pixel; the letter must span all but at
		// most 8 rows, so the bitmap fits the text closely.
		int top = large.getHeight();
		int bottom = -1;
		for (int y = 0; y < large.getHeight(); y++) {
			for (int x = 0; x < large.getWidth(); x++) {
				if (Color.alpha(large.getPixel(x, y)) > 0) {
					top = Math.min(top, y);
					bottom = y;
				}
			}
		}
		assertTrue(bottom - top >= large.getHeight() - 8);
	}

	@Test
	public void decodeLargeFileDecodesAndShrinksOversizedImages() throws Exception {
		// A null path or a missing file gives null.
		assertNull(BitmapUtils.decodeLargeFile(null));
		assertNull(BitmapUtils.decodeLargeFile(new File(folder.getRoot(), "missing.png").getPath()));

		Bitmap small = BitmapUtils.decodeLargeFile(png(bitmap(30, 20, Color.RED)));
		assertEquals(30, small.getWidth());
		assertEquals(20, small.getHeight());
		assertEquals(Color.RED, small.getPixel(10, 10));

		// A 2100-wide image comes back halved to 1050 by 4, while the 30 by 20 one above keeps its
		// full size.
		Bitmap large = BitmapUtils.decodeLargeFile(png(bitmap(2100, 8, Color.RED)));
		assertEquals(1050, large.getWidth());
		assertEquals(4, large.getHeight());
	}

	@Test
	public void adjustedCoordinatesCentreTheBitmap() {
		// Centring 200 by 100 in 480 by 800 gives x = (480 − 200) / 2 = 140 and y = (800 − 100) /
		// 2 = 350.
		Point p = BitmapUtils.getAdjustedCoordinatesForCenter(480, 800, bitmap(200, 100, Color.RED));

		assertEquals(140, p.x);
		assertEquals(350, p.y);
	}
}
