/*
 * Inflates the editor layout into a plain activity and drives MiniToolbarController and its colour
 * toolbox against a Session of 4 by 4 assets. Tests click the real views and then check which
 * toolbar views are shown or enabled, which asset the session holds as active, and how the photo's
 * hue, saturation and brightness follow the bars. Every test starts in the mode the controller
 * enters on construction, with the photo active and colour and flip shown.
 */
package com.elberel.youbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.SeekBar;

import com.elberel.youbook.model.Asset;
import com.elberel.youbook.model.Session;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ControllersTest {
	private View decor;
	private Session session;
	/**
	 * The session's photo asset, which the controller makes active on construction.
	 */
	private Asset photo;
	/**
	 * Goodies added only by toGoodiesModeWithTwoGoodies, in this order.
	 */
	private Asset first;
	private Asset second;
	private MiniToolbarController mini;

	/**
	 * Builds a 4 by 4 transparent asset with no path; only its settings are read, never its
	 * pixels.
	 */
	private static Asset asset() {
		return new Asset(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), null, true);
	}

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(R.layout.editor);
		decor = activity.getWindow().getDecorView();
		photo = asset();
		// The first asset fills the session's master slot; photo is the second and is the one the
		// tests check.
		session = new Session(asset(), photo);
		first = asset();
		second = asset();
		// Built after the session, so its construction already leaves the photo active.
		mini = new MiniToolbarController(decor, session, false);
	}

	private View view(int id) {
		return decor.findViewById(id);
	}

	private boolean shown(int id) {
		return view(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Goodies must be in the list before toGoodiesMode, since that mode activates the last goody
	 * present at that moment.
	 */
	private void toGoodiesModeWithTwoGoodies() {
		session.getGoodies().addAll(Arrays.asList(first, second));
		mini.toGoodiesMode();
	}

	@Test
	public void yourPicModeShowsColourAndFlipOnly() {
		assertTrue(shown(R.id.color));
		assertTrue(shown(R.id.flip));
		assertFalse(shown(R.id.add));
		assertFalse(shown(R.id.delete));
		assertTrue(view(R.id.color).isEnabled());
		assertSame(photo, session.getActiveAsset());
	}

	@Test
	public void goodiesModeActivatesLastGoodyOrDisablesWithoutGoodies() {
		// With no goodies, goodies mode leaves nothing active and disables colour, flip and
		// delete.
		mini.toGoodiesMode();
		assertNull(session.getActiveAsset());
		assertFalse(view(R.id.color).isEnabled());
		assertFalse(view(R.id.flip).isEnabled());
		assertFalse(view(R.id.delete).isEnabled());

		toGoodiesModeWithTwoGoodies();
		assertTrue(shown(R.id.add));
		assertTrue(shown(R.id.delete));
		assertFalse(shown(R.id.grayscale));
		assertSame(second, session.getActiveAsset());
		// The goody made active is set to glow.
		assertTrue(second.isGlow());
		assertTrue(view(R.id.color).isEnabled());
		assertTrue(view(R.id.delete).isEnabled());
	}

	@Test
	public void frameModeHidesMiniToolbarUntilBackToYourPic() {
		mini.toFrameMode();
		assertFalse(shown(R.id.mini_toolbar));
		assertTrue(shown(R.id.frames_toolbar));
		assertTrue(session.isFrameMode());

		mini.toYourPicMode();
		assertTrue(shown(R.id.mini_toolbar));
		assertFalse(shown(R.id.frames_toolbar));
		assertFalse(session.isFrameMode());
	}

	@Test
	public void flipAndDeleteActOnActiveGoody() {
		toGoodiesModeWithTwoGoodies();

		// Flip changes only the active goody, second; delete then removes it and makes the
		// remaining goody, first, active.
		view(R.id.flip).performClick();
		assertTrue(second.isFlipped());
		assertFalse(first.isFlipped());

		view(R.id.delete).performClick();
		assertEquals(Arrays.asList(first), session.getGoodies());
		assertSame(first, session.getActiveAsset());
	}

	@Test
	public void colourButtonTogglesToolboxAndLocksActiveAsset() {
		// The first click shows the toolbox and makes the photo unmanipulatable; the second hides
		// it and restores manipulation.
		view(R.id.color).performClick();
		assertTrue(shown(R.id.color_toolbox));
		assertFalse(photo.isManipulatable());

		view(R.id.color).performClick();
		assertFalse(shown(R.id.color_toolbox));
		assertTrue(photo.isManipulatable());
	}

	@Test
	public void plusAndMinusStepEachBarWithinLimits() {
		mini.getColorToolboxController().show();
		// Each row holds a bar with its plus and minus buttons; bars start at 50, so one plus
		// gives 51 and then two minus give 49, with the photo's matching value following each
		// step.
		int[][] bars = {{R.id.hue, R.id.hue_plus, R.id.hue_minus},
				{R.id.saturation, R.id.saturation_plus, R.id.saturation_minus},
				{R.id.brightness, R.id.brightness_plus, R.id.brightness_minus}};
		for (int i = 0; i < bars.length; i++) {
			SeekBar bar = (SeekBar) view(bars[i][0]);
			view(bars[i][1]).performClick();
			assertEquals(51, bar.getProgress());
			assertEquals(51f, colour(i), 0f);
			view(bars[i][2]).performClick();
			view(bars[i][2]).performClick();
			assertEquals(49f, colour(i), 0f);
			// At the ends the buttons clamp: plus from 100 stays at 100 and minus from 0 stays at
			// 0.
			bar.setProgress(100);
			view(bars[i][1]).performClick();
			assertEquals(100f, colour(i), 0f);
			bar.setProgress(0);
			view(bars[i][2]).performClick();
			assertEquals(0, bar.getProgress());
			assertEquals(0f, colour(i), 0f);
		}
	}

	/**
	 * Maps a row index to the photo's matching value: 0 hue, 1 saturation, 2 brightness.
	 */
	private float colour(int i) {
		return i == 0 ? photo.getHue() : i == 1 ? photo.getSaturation() : photo.getBrightness();
	}

	@Test
	public void resetAppearsOffFiftyAndRestoresDefaults() {
		mini.getColorToolboxController().show();
		// Reset stays hidden while all bars sit at 50 and appears once any bar moves off it;
		// pressing it puts all three back to 50, hides itself and leaves the photo vanilla.
		assertFalse(shown(R.id.reset));

		((SeekBar) view(R.id.hue)).setProgress(70);
		((SeekBar) view(R.id.saturation)).setProgress(10);
		((SeekBar) view(R.id.brightness)).setProgress(90);
		assertTrue(shown(R.id.reset));
		assertEquals(70f, photo.getHue(), 0f);

		view(R.id.reset).performClick();
		assertFalse(shown(R.id.reset));
		assertEquals(50f, photo.getHue(), 0f);
		assertEquals(50f, photo.getSaturation(), 0f);
		assertEquals(50f, photo.getBrightness(), 0f);
		assertEquals(50, ((SeekBar) view(R.id.brightness)).getProgress());
		assertTrue(photo.isVanilla());
	}
}
