package com.elberel.mm;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/**
 * The host's camera for tests: a picture taken is the JPEG set here, as the device's camera gives.
 */
@Implements(Camera.class)
public class JpegCamera extends ShadowCamera {

	public static byte[] jpeg;

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback picture) {
		picture.onPictureTaken(jpeg, null);
	}
}
