/*
 * Runs a camera preview with a faded, rotated copy of a master asset drawn over it, and lets the
 * user take, retake or accept a photo. The calling intent supplies the master asset path, the
 * analytics key and a relative path for the cached user photo. Taking a picture stores the decoded
 * image in photo and switches to the preview toolbar. Accepting it rotates, resizes and crops the
 * photo to the screen, writes it to external storage and starts the action_edit activity with both
 * paths. Two toolbars swap visibility to show which step the user is on.
 */
package com.elberel.youbook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.mobsandgeeks.utils.BitmapUtils;
import com.mobsandgeeks.utils.FileUtils;

public class CameraPreviewActivity extends Activity implements View.OnClickListener
{
	/**
	 * Paint alpha is on a 0 to 255 scale, so 140 draws the overlay at about 55 percent opacity
	 * (140 / 255).
	 */
	private static final int DRAG_ALPHA = 140;

	private View cameraTakePictureToolbar;
	private View cameraPreviewToolbar;

	private CameraView cameraView;
	private ImageView cameraOverlayImageView;

	private ImageButton switchCameraButton;
	private ImageButton cancelButton;
	private ImageButton takePictureButton;

	private ImageButton retakeButton;
	private ImageButton useButton;

	private Bitmap photo;
	private String flurryApiKey;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_preview);

		/*
		 * Grab any data passed in by the calling activity
		 */
		Bundle extras = getIntent().getExtras();
		// A null or missing master asset path only skips the overlay; the rest of the screen still
		// works.
		String masterAssetPath = extras.getString(getString(R.string.extra_master_asset));
		// Stored here because onStart, which runs after onCreate, passes it to FlurryAgent.
		flurryApiKey = extras.getString(getString(R.string.extra_flurry_api_key));

		// ========================================================================================= //
		// CAMERA TOOLBAR
		// ========================================================================================= //
		cameraView = (CameraView) findViewById(R.id.camera_view);
		cameraOverlayImageView = (ImageView) findViewById(R.id.camera_overlay);
		cameraTakePictureToolbar = findViewById(R.id.camera_take_picture_toolbar);
		switchCameraButton = (ImageButton) findViewById(R.id.switch_camera);
		cancelButton = (ImageButton) findViewById(R.id.cancel);
		takePictureButton = (ImageButton) findViewById(R.id.take_picture);
		cameraPreviewToolbar = findViewById(R.id.camera_preview_toolbar);

		// CAMERA PREVIEW TOOLBAR
		retakeButton = (ImageButton) findViewById(R.id.retake);
		useButton = (ImageButton) findViewById(R.id.use);

		// ========================================================================================= //
		// ADJUST THE MASTER ASSET
		// ========================================================================================= //
		if (masterAssetPath != null && FileUtils.exists(masterAssetPath))
		{
			Bitmap originalBitmap = BitmapFactory.decodeFile(masterAssetPath);
			// The overlay is turned -90 degrees, the opposite of the +90 degrees applied to the
			// accepted photo in onClick.
			float degrees = -90.0f;
			Bitmap rotatedBitmap = BitmapUtils.rotateBitmap(originalBitmap, degrees);

			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setAlpha(DRAG_ALPHA);

			// The faded copy is drawn into a new bitmap of the rotated size with the original's
			// config, because the Paint alpha takes effect only while drawing.
			Bitmap transparentBitmap = Bitmap.createBitmap(rotatedBitmap.getWidth(),
							rotatedBitmap.getHeight(), originalBitmap.getConfig());
			Canvas canvas = new Canvas(transparentBitmap);
			canvas.drawBitmap(rotatedBitmap, 0, 0, paint);
			cameraOverlayImageView.setImageBitmap(transparentBitmap);
		}

		if (isGingerbread())
		{
			switchCameraButton.setVisibility(View.VISIBLE);
		}

		cancelButton.setOnClickListener(this);
		takePictureButton.setOnClickListener(this);
		retakeButton.setOnClickListener(this);
		useButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		if (v == cancelButton)
		{
			finish();
		}
		else if (v == takePictureButton)
		{
			// Runs when the capture completes. photo is set before the use button can be reached,
			// since useButton sits on the toolbar that toPreviewMode reveals here.
			Camera.PictureCallback pictureCallback = new Camera.PictureCallback(){
				@Override
				public void onPictureTaken(byte[] data, Camera camera)
				{
					photo = BitmapFactory.decodeByteArray(data, 0, data.length);
					toPreviewMode();
				}
			};
			cameraView.takePicture(pictureCallback);
		}
		else if (v == retakeButton)
		{
			// android.hardware.Camera stops its preview after a capture, so the feed is restarted
			// before the capture toolbar is shown again.
			cameraView.startPreview();
			toTakePictureMode();
		}
		else if (v == useButton)
		{
			Bitmap rotateBitmap = BitmapUtils.rotateBitmap(photo, 90f);
			Display display = this.getWindowManager().getDefaultDisplay();
			int height = display.getHeight();
			int width = display.getWidth();
			// Display height is passed before width; on an 800 by 480 portrait screen the call
			// receives 800, then 480.
			rotateBitmap = BitmapUtils.resizeAndCropBitmap(rotateBitmap, height, width);

			Bundle extras = getIntent().getExtras();
			String photoPath = Environment.getExternalStorageDirectory()
							+ extras.getString(getString(R.string.extra_cached_user_photo_path));
			BitmapUtils.writeToFile(rotateBitmap, photoPath);

			Intent intent = new Intent(getString(R.string.action_edit));
			String extraMasterAsset = getString(R.string.extra_master_asset);
			// The master asset path is forwarded unchanged, so the edit screen gets the same asset
			// that was shown as the overlay.
			intent.putExtra(extraMasterAsset, getIntent().getExtras().getString(extraMasterAsset));
			intent.putExtra(getString(R.string.extra_user_photo), photoPath);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Decides whether to offer the front and back facing camera switch. The
	 * switch is currently always disabled.
	 */
	private boolean isGingerbread()
	{
		return false;
	}

	private void toTakePictureMode()
	{
		cameraTakePictureToolbar.setVisibility(View.VISIBLE);
		cameraPreviewToolbar.setVisibility(View.GONE);
	}

	private void toPreviewMode()
	{
		cameraTakePictureToolbar.setVisibility(View.GONE);
		cameraPreviewToolbar.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		FlurryAgent.onStartSession(this, flurryApiKey);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
