/*
 * Exercises the editor on a session built from a cached red 320x470 costume and a blue 640x940
 * user photo, reading state back through the view's Session. Touches are built as multi-pointer
 * MotionEvents and sent straight to the editor view. Grid and gallery picks and purchase dialogs
 * go through the adapter views and the latest dialog, each followed by a main-looper idle. Paid
 * products are cleared after every test, so the purchase tests mark them before buying.
 */
package com.elberel.mm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.elberel.inapp.Paid;
import com.elberel.youbook.YoubookView;
import com.elberel.youbook.helpers.Helper;
import com.elberel.youbook.model.Asset;
import com.elberel.youbook.model.Session;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

	/**
	 * Set by start() in each test. The session is the view's own object, so changes made through
	 * the UI show up here directly.
	 */
	private EditorActivity editor;
	private Session session;

	@After
	public void unpaid() {
		Paid.clear();
	}

	/** The editor as the photo screens open it: the cached costume and the user's photo. */
	static Intent editorIntent() throws Exception {
		// Both images are written into the cache directory before the editor starts, and
		// Screens.png returns the path that each extra carries.
		File cache = new File(Environment.getExternalStorageDirectory(), "mm/cache");
		return new Intent()
				.putExtra("com.elberel.mm.extra.MASTER_ASSET", Screens.png(new File(cache, "woman01.png"), 320, 470, Color.RED))
				.putExtra("com.elberel.mm.extra.USER_PHOTO", Screens.png(new File(cache, "user_photo.png"), 640, 940, Color.BLUE));
	}

	static EditorActivity startEditor() throws Exception {
		return Screens.start(EditorActivity.class, editorIntent());
	}

	private void start() throws Exception {
		editor = startEditor();
		session = ((YoubookView) editor.findViewById(R.id.youbook_view)).getSession();
	}

	private void touch(int action, float[]... points) {
		// Pointer ids follow array order, so the first point is pointer 0, and each event carries
		// every point given.
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[points.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
		for (int i = 0; i < points.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = points[i][0];
			coords[i].y = points[i][1];
		}
		long now = SystemClock.uptimeMillis();
		editor.findViewById(R.id.youbook_view).dispatchTouchEvent(
				MotionEvent.obtain(now, now, action, points.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private static float[] at(float x, float y) {
		return new float[] { x, y };
	}

	/**
	 * Serves both the frames gallery and the goodies grid, since both are AdapterViews. The click
	 * uses the position as the id.
	 */
	private void pick(int galleryOrGrid, int position) {
		AdapterView<?> view = (AdapterView<?>) editor.findViewById(galleryOrGrid);
		view.performItemClick(null, position, position);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Confirms the latest purchase dialog; whether anything unlocks depends on what Paid has
	 * marked.
	 */
	private void buy() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void photoIsDraggedPinchedRotatedAndColoured() throws Exception {
		start();
		Asset photo = session.getPhotoAsset();
		assertSame(photo, session.getActiveAsset());
		// Pressing the photo fades the costume to DRAG_ALPHA, and lifting the last finger restores
		// it to 255.
		touch(MotionEvent.ACTION_DOWN, at(100, 100));
		assertEquals(YoubookView.DRAG_ALPHA, session.getMasterAsset().getAlpha());
		float x = photo.getPosition().getX();
		// A move of 30 in x shifts the photo by 30.
		touch(MotionEvent.ACTION_MOVE, at(130, 150));
		assertEquals(x + 30, photo.getPosition().getX(), 0.01);
		// The second pointer goes down 100 px to the right of the first. Moving it to 200 px below
		// the first doubles the distance (100 to 200, scale 2) and turns the line from horizontal
		// to vertical (angle pi/2).
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), at(130, 150), at(230, 150));
		touch(MotionEvent.ACTION_MOVE, at(130, 150), at(130, 350));
		assertEquals(2, photo.getScale(), 0.01);
		assertEquals(Math.PI / 2, photo.getAngle(), 0.01);
		touch(MotionEvent.ACTION_UP, at(130, 150));
		assertEquals(255, session.getMasterAsset().getAlpha());

		editor.findViewById(R.id.color).performClick();
		assertEquals(View.VISIBLE, editor.findViewById(R.id.color_toolbox).getVisibility());
		// After one hue_plus click the photo's hue reads 51.
		editor.findViewById(R.id.hue_plus).performClick();
		assertEquals(51, photo.getHue(), 0);
		editor.findViewById(R.id.flip).performClick();
		assertTrue(photo.isFlipped());
	}

	@Test
	public void goodiesAndTextAreAddedSelectedAndDeleted() throws Exception {
		start();
		// The goodies button is clicked twice, after which the goodies and fonts panel is expected
		// visible.
		editor.findViewById(R.id.goodies).performClick();
		editor.findViewById(R.id.goodies).performClick();
		assertEquals(View.VISIBLE, editor.findViewById(R.id.goodies_fonts).getVisibility());
		// Picking goody 0 adds it, makes it active, centres it at half the display width and hides
		// the panel. Add reopens the panel for a second goody.
		pick(R.id.goodies_grid, 0);
		assertEquals(1, session.getGoodies().size());
		Asset goody = session.getActiveAsset();
		assertSame(goody, session.getGoodies().get(0));
		assertEquals(editor.getWindowManager().getDefaultDisplay().getWidth() / 2, goody.getPosition().getX(), 0);
		assertEquals(View.GONE, editor.findViewById(R.id.goodies_fonts).getVisibility());
		editor.findViewById(R.id.add).performClick();
		pick(R.id.goodies_grid, 1);
		Asset onTop = session.getActiveAsset();

		editor.findViewById(R.id.add).performClick();
		editor.findViewById(R.id.gfp_fonts).performClick();
		EditText text = (EditText) editor.findViewById(R.id.new_text);
		// Whitespace-only text keeps Done disabled.
		text.setText("   ");
		assertFalse(editor.findViewById(R.id.done).isEnabled());
		text.setText("Hello");
		editor.findViewById(R.id.done).performClick();
		// The text becomes the third goody and the active asset.
		assertEquals(3, session.getGoodies().size());
		Asset words = session.getActiveAsset();
		assertSame(words, session.getGoodies().get(2));

		float[] matrix = new float[9];
		words.getMatrix().getValues(matrix);
		// The matrix translation (indices 2 and 5) plus half the bitmap size gives the text's
		// centre. The touch lands there to select the text and drag it 100 right and 120 down.
		float[] onWords = at(matrix[2] + words.getBitmap().getWidth() / 2, matrix[5] + words.getBitmap().getHeight() / 2);
		touch(MotionEvent.ACTION_DOWN, onWords);
		touch(MotionEvent.ACTION_MOVE, at(onWords[0] + 100, onWords[1] + 120));
		touch(MotionEvent.ACTION_UP, at(0, 0));
		// The session is drawn at the costume's size, 320x470, before a tap at its centre (160,
		// 235). The tap selects the second goody, which then sits last in the list, so selecting
		// an asset moves it to the end.
		Helper.sessionToBitmap(session, 320, 470);
		touch(MotionEvent.ACTION_DOWN, at(160, 235));
		assertSame(onTop, session.getActiveAsset());
		assertSame(goody, session.getGoodies().get(0));
		assertSame(onTop, session.getGoodies().get(2));

		// Delete removes the active goody and leaves the text, now last, as the active asset.
		editor.findViewById(R.id.delete).performClick();
		assertEquals(2, session.getGoodies().size());
		assertSame(words, session.getActiveAsset());
	}

	@Test
	public void lockedGoodiesOfferPurchaseAndUnlockOnlyWhenPaid() throws Exception {
		start();
		// Goody 12 is locked. Picking it adds nothing, and an unpaid purchase keeps it locked;
		// once goodies is paid, even goody 101 is added.
		pick(R.id.goodies_grid, 12);
		assertEquals(0, session.getGoodies().size());
		buy();
		pick(R.id.goodies_grid, 12);
		assertEquals(0, session.getGoodies().size());

		Paid.mark("goodies");
		buy();
		pick(R.id.goodies_grid, 101);
		assertEquals(1, session.getGoodies().size());
	}

	@Test
	public void framesApplyRemoveAndUnlockOnlyWhenPaid() throws Exception {
		start();
		// Frame mode shows 35 frames. Frame 6 takes the costume's height and position 0 removes
		// the frame, while 7 onwards stay locked until frames is paid.
		editor.findViewById(R.id.frame).performClick();
		assertTrue(session.isFrameMode());
		assertEquals(View.VISIBLE, editor.findViewById(R.id.frames_toolbar).getVisibility());
		assertEquals(35, ((AdapterView<?>) editor.findViewById(R.id.frames_gallery)).getCount());
		pick(R.id.frames_gallery, 6);
		assertEquals(session.getMasterAsset().getBitmap().getHeight(), session.getFrameAsset().getBitmap().getHeight());
		pick(R.id.frames_gallery, 0);
		assertNull(session.getFrameAsset());

		pick(R.id.frames_gallery, 7);
		assertNull(session.getFrameAsset());
		assertNotNull(ShadowDialog.getLatestDialog());
		buy();
		pick(R.id.frames_gallery, 7);
		assertNull(session.getFrameAsset());

		Paid.mark("frames");
		buy();
		pick(R.id.frames_gallery, 34);
		assertNotNull(session.getFrameAsset());
	}
}
