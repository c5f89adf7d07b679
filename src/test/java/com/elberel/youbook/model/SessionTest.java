/*
 * Round-trips Sessions through toJSON and fromJSON and checks that each asset's fields, its
 * transform matrix and the goodies' order come back, and that a session with no frame or goodies
 * returns none. It also checks that setActiveAsset makes a goody glow but not the photo. Assets
 * are saved to temporary PNG files and carry those files' absolute paths, which the restored
 * assets must match.
 */
package com.elberel.youbook.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;

import com.bornander.math.Vector2D;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
	/**
	 * Gives each test a fresh folder for the PNG files, deleted afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Saves a solid-colour bitmap as name.png in the temporary folder and builds an asset from the
	 * bitmap and that file's absolute path.
	 */
	private Asset png(String name, int w, int h, int color) throws Exception {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		File f = folder.newFile(name + ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return new Asset(b, f.getAbsolutePath(), true);
	}

	/**
	 * Reads the nine matrix values so two matrices can be compared element by element.
	 */
	private static float[] values(Matrix m) {
		float[] v = new float[9];
		m.getValues(v);
		return v;
	}

	/**
	 * Compares every field an asset carries, floats within 1e-4, plus the matrix values; bitmaps
	 * are compared only by width and height, not by identity.
	 */
	private static void assertRestored(Asset expected, Asset actual) {
		assertNotNull(actual);
		assertEquals(expected.getPath(), actual.getPath());
		assertEquals(expected.getBitmap().getWidth(), actual.getBitmap().getWidth());
		assertEquals(expected.getBitmap().getHeight(), actual.getBitmap().getHeight());
		assertEquals(expected.getPosition().getX(), actual.getPosition().getX(), 1e-4f);
		assertEquals(expected.getPosition().getY(), actual.getPosition().getY(), 1e-4f);
		assertEquals(expected.getScale(), actual.getScale(), 1e-4f);
		assertEquals(expected.getAngle(), actual.getAngle(), 1e-4f);
		assertEquals(expected.getHue(), actual.getHue(), 1e-4f);
		assertEquals(expected.getSaturation(), actual.getSaturation(), 1e-4f);
		assertEquals(expected.getBrightness(), actual.getBrightness(), 1e-4f);
		assertEquals(expected.getAlpha(), actual.getAlpha());
		assertEquals(expected.isFlipped(), actual.isFlipped());
		assertEquals(expected.isGrayscale(), actual.isGrayscale());
		assertEquals(expected.isLocked(), actual.isLocked());
		assertEquals(expected.isManipulatable(), actual.isManipulatable());
		assertArrayEquals(values(expected.getMatrix()), values(actual.getMatrix()), 1e-4f);
	}

	@Test
	public void roundTripRestoresEveryAssetAndGoodiesInOrder() throws Exception {
		// Each asset gets non-default values, so a field that fromJSON does not restore shows up
		// as a mismatch.
		Asset master = png("master", 8, 6, Color.RED);
		master.setAlpha(140);
		Asset photo = png("photo", 6, 4, Color.GREEN);
		photo.setPosition(new Vector2D(12.5f, -3f));
		photo.setScale(1.75f);
		photo.setAngle(0.6f);
		photo.setFlipped(true);
		// The matrix is set separately from position, scale and angle, so it is checked on its
		// own.
		photo.getMatrix().setScale(2f, 3f);
		photo.getMatrix().postRotate(30f);
		photo.getMatrix().postTranslate(40f, 55f);
		Asset frame = png("frame", 5, 5, Color.BLUE);
		frame.setLocked(true);
		Asset first = png("goody1", 3, 2, Color.YELLOW);
		first.setHue(75f);
		first.setSaturation(20f);
		first.setBrightness(90f);
		Asset second = png("goody2", 2, 3, Color.CYAN);
		second.setGrayscale(true);
		second.getMatrix().setTranslate(7f, 9f);
		// Two goodies of different sizes and settings; the restored list must keep this order.
		List<Asset> goodies = new ArrayList<Asset>(Arrays.asList(first, second));

		Session back = Session.fromJSON(new Session(master, photo, frame, goodies).toJSON());

		assertRestored(master, back.getMasterAsset());
		assertRestored(photo, back.getPhotoAsset());
		assertRestored(frame, back.getFrameAsset());
		assertEquals(2, back.getGoodies().size());
		assertRestored(first, back.getGoodies().get(0));
		assertRestored(second, back.getGoodies().get(1));
	}

	@Test
	public void sessionWithoutFrameOrGoodiesComesBackEmpty() throws Exception {
		// A session made from only a master and a photo comes back with no frame and an empty,
		// non-null goodies list.
		Session back = Session.fromJSON(new Session(png("m", 2, 2, Color.RED), png("p", 2, 2, Color.BLUE)).toJSON());

		assertNotNull(back.getMasterAsset());
		assertNotNull(back.getPhotoAsset());
		assertNull(back.getFrameAsset());
		assertTrue(back.getGoodies().isEmpty());
	}

	@Test
	public void setActiveAssetGlowsOnlyNonPhotoAssets() throws Exception {
		Asset photo = png("p", 2, 2, Color.BLUE);
		Asset goody = png("g", 2, 2, Color.RED);
		Session session = new Session(png("m", 2, 2, Color.RED), photo);

		// Activating a goody makes it glow; activating the photo does not, though the photo still
		// becomes the active asset.
		session.setActiveAsset(goody);
		assertTrue(goody.isGlow());
		session.setActiveAsset(photo);
		assertFalse(photo.isGlow());
		assertEquals(photo, session.getActiveAsset());
	}
}
