/*
 * Drives the photo screen through its three sources: the camera, the gallery and the cached last
 * photo. JpegCamera is the camera shadow and MediaProvider answers gallery lookups. Each test
 * starts ChoosePhotoActivity with costume index 0 and checks three things: the file the chosen
 * photo is written to, its size against the display, and the editor intent that follows.
 */
package com.elberel.mm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;

import com.elberel.youbook.CameraPreviewActivity;
import com.elberel.youbook.CameraView;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JpegCamera.class)
public class ChoosePhotoTest {

	/**
	 * Every successful path is expected to write the chosen photo here, and the editor intent must
	 * carry exactly this path.
	 */
	private final String userPhoto = Environment.getExternalStorageDirectory() + "/mm/cache/user_photo.png";

	private ChoosePhotoActivity choosePhoto() {
		// The extra carries the costume's index; 0 picks the first entry.
		Intent intent = new Intent().putExtra("com.elberel.mm.extra.GAL_MASTER_ASSET_INDEX", 0);
		return Screens.start(ChoosePhotoActivity.class, intent);
	}

	@Test
	public void cameraPhotoIsFittedSavedAndEdited() throws Exception {
		// The take-a-photo button shows only when the device reports a camera. Without this line
		// it stays invisible, as the gallery test checks.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		ChoosePhotoActivity choose = choosePhoto();
		assertEquals(View.VISIBLE, choose.findViewById(R.id.take_a_photo).getVisibility());
		choose.findViewById(R.id.take_a_photo).performClick();
		Intent take = shadowOf(choose).getNextStartedActivity();
		assertEquals(CameraPreviewActivity.class.getName(), choose.getPackageManager().resolveActivity(take, 0).activityInfo.name);

		// The camera screen runs in landscape. The saved photo's width is then checked against the
		// display height and its height against the width, so the landscape shot comes out
		// portrait-shaped.
		RuntimeEnvironment.setQualifiers("+land");
		CameraPreviewActivity camera = Screens.start(CameraPreviewActivity.class, take);
		assertNotNull(((ImageView) camera.findViewById(R.id.camera_overlay)).getDrawable());
		CameraView cameraView = (CameraView) camera.findViewById(R.id.camera_view);
		// Robolectric never creates the surface, so the test calls surfaceCreated on every
		// registered callback itself. This opens the camera in CameraView, which takePicture
		// needs.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(cameraView).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// Builds a 640x480 blue JPEG. JpegCamera hands these bytes to the picture callback on
		// every takePicture.
		Bitmap shot = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		shot.eraseColor(Color.BLUE);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		shot.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		JpegCamera.jpeg = jpeg.toByteArray();

		// Taking a picture swaps in the preview toolbar, and retake brings back the take-picture
		// toolbar. A second shot is therefore needed before use.
		camera.findViewById(R.id.take_picture).performClick();
		assertEquals(View.VISIBLE, camera.findViewById(R.id.camera_preview_toolbar).getVisibility());
		camera.findViewById(R.id.retake).performClick();
		assertEquals(View.VISIBLE, camera.findViewById(R.id.camera_take_picture_toolbar).getVisibility());
		camera.findViewById(R.id.take_picture).performClick();
		camera.findViewById(R.id.use).performClick();

		// Decoding the file both proves it was written and gives its size.
		Bitmap saved = BitmapFactory.decodeFile(userPhoto);
		assertEquals(camera.getWindowManager().getDefaultDisplay().getHeight(), saved.getWidth());
		assertEquals(camera.getWindowManager().getDefaultDisplay().getWidth(), saved.getHeight());
		Intent edit = shadowOf(camera).getNextStartedActivity();
		assertEquals(EditorActivity.class.getName(), camera.getPackageManager().resolveActivity(edit, 0).activityInfo.name);
		assertEquals(userPhoto, edit.getStringExtra("com.elberel.mm.extra.USER_PHOTO"));
		assertTrue(camera.isFinishing());
	}

	@Test
	public void galleryPhotoIsFittedToTwiceTheScreen() throws Exception {
		ChoosePhotoActivity choose = choosePhoto();
		// No camera feature is set in this test, so the camera button is hidden.
		assertEquals(View.INVISIBLE, choose.findViewById(R.id.take_a_photo).getVisibility());
		// Registers MediaProvider under the media authority so the app's query for the picked URI
		// reaches it. The URI maps to a 600x800 green PNG written under external storage.
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		Uri picked = Uri.parse("content://media/external/images/media/7");
		MediaProvider.files.put(picked, Screens.png(new File(Environment.getExternalStorageDirectory(), "DCIM/me.png"), 600, 800, Color.GREEN));

		choose.findViewById(R.id.choose_a_photo).performClick();
		Intent pick = shadowOf(choose).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Returns the gallery's result as if the user had picked this image.
		shadowOf(choose).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

		Bitmap saved = BitmapFactory.decodeFile(userPhoto);
		// The 600x800 source is saved at exactly twice the display size in each dimension.
		assertEquals(2 * choose.getWindowManager().getDefaultDisplay().getWidth(), saved.getWidth());
		assertEquals(2 * choose.getWindowManager().getDefaultDisplay().getHeight(), saved.getHeight());
		Intent edit = shadowOf(choose).getNextStartedActivity();
		assertEquals(EditorActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(userPhoto, edit.getStringExtra("com.elberel.mm.extra.USER_PHOTO"));
	}

	@Test
	public void pickThatMapsToNoFileDoesNothing() {
		ChoosePhotoActivity choose = choosePhoto();
		choose.findViewById(R.id.choose_a_photo).performClick();
		Intent pick = shadowOf(choose).getNextStartedActivity();
		// This URI resolves to no file path. The screen is expected to start nothing and write no
		// photo.
		shadowOf(choose).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/404")));
		assertNull(shadowOf(choose).getNextStartedActivity());
		assertFalse(new File(userPhoto).exists());
	}

	@Test
	public void lastPhotoIsOfferedOnlyWhileCachedAndGoBackCloses() throws Exception {
		ChoosePhotoActivity choose = choosePhoto();
		// With no cached photo, the use-last-photo button is hidden.
		assertEquals(View.INVISIBLE, choose.findViewById(R.id.use_last_photo).getVisibility());

		// Writes the cached photo and its thumbnail. A fresh screen is then started, since the
		// first one already showed the button hidden.
		Screens.png(new File(userPhoto), 640, 940, Color.RED);
		Screens.png(new File(Environment.getExternalStorageDirectory() + "/mm/cache/last_photo_thumbnail.png"), 64, 94, Color.RED);
		choose = choosePhoto();
		assertEquals(View.VISIBLE, choose.findViewById(R.id.use_last_photo).getVisibility());
		assertNotNull(((ImageView) choose.findViewById(R.id.thumbnail)).getDrawable());
		choose.findViewById(R.id.use_last_photo).performClick();
		Intent edit = shadowOf(choose).getNextStartedActivity();
		assertEquals(EditorActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(userPhoto, edit.getStringExtra("com.elberel.mm.extra.USER_PHOTO"));

		// Go back is checked only for finishing the screen.
		choose.findViewById(R.id.go_back).performClick();
		assertTrue(choose.isFinishing());
	}
}
