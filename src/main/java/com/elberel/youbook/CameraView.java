/*
 * Ties the camera's lifetime to the preview surface. The surface callbacks open the camera, attach
 * the preview and start it, then stop and release it when the surface goes. takePicture and
 * startPreview act on that same field, so they work only between surfaceCreated and
 * surfaceDestroyed, while it is not null.
 */
package com.elberel.youbook;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the camera preview. The camera is opened when the surface is created and released when it
 * goes.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback
{
	private static final String TAG = CameraView.class.getName();

	private Camera camera;

	public CameraView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		getHolder().addCallback(this);
		// Push buffers are the surface type the camera preview needs on older Android versions;
		// later versions set it on their own.
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	public void surfaceCreated(SurfaceHolder holder)
	{
		camera = Camera.open();
		try
		{
			camera.setPreviewDisplay(holder);
		}
		catch (IOException e)
		{
			// On failure the preview below still starts, just with no display attached.
			Log.e(TAG, "Cannot show the preview", e);
		}
		camera.startPreview();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	public void surfaceDestroyed(SurfaceHolder holder)
	{
		camera.stopPreview();
		camera.release();
		// Cleared so that the field is non-null only while the camera is open.
		camera = null;
	}

	public void takePicture(Camera.PictureCallback pictureCallback)
	{
		// The shutter and raw callbacks are null, so only the JPEG callback gets data. The camera
		// stops its preview after a picture, which is why startPreview below exists to resume it.
		camera.takePicture(null, null, pictureCallback);
	}

	public void startPreview()
	{
		camera.startPreview();
	}
}
