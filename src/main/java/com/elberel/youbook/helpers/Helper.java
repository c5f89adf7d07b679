/*
 * Renders a session into one bitmap of the given size, layering a dark grey fill, the photo, the
 * master with its alpha, and the goodies. The active asset's matrix is rebuilt first, and the
 * active goody gets a glow. A framed session is then pasted onto a frame-sized bitmap with the
 * frame drawn on top.
 */
package com.elberel.youbook.helpers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.elberel.youbook.model.Asset;
import com.elberel.youbook.model.Session;

import java.util.List;

public class Helper {
	
	public static Bitmap sessionToBitmap(Session session, int w, int h) {
		
		if (session == null) {
			throw new IllegalArgumentException("Session cannot be null");
		}
		
		// create a mutable bitmap
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);

		Asset activeAsset = session.getActiveAsset();
		Asset photoAsset = session.getPhotoAsset();
		Asset masterAsset = session.getMasterAsset();
		
		if (activeAsset != null && !activeAsset.isInitialized()) {
			activeAsset.initPosition();
		}
		
		if (activeAsset != null && activeAsset.isManipulatable()) {
			Matrix m = activeAsset.getMatrix();
			
			int bitmapWidth = activeAsset.getBitmap().getWidth();
			int bitmapHeight = activeAsset.getBitmap().getHeight();
			
			// scale and rotate from centre
			m.reset();
			// Rotation and scale act about the bitmap's centre, so position is where the centre
			// lands: a 200x100 bitmap at position (100, 50), scale 1 and angle 0 has its top-left
			// at the origin.
			m.postTranslate(-bitmapWidth / 2f, -bitmapHeight / 2f);
			m.postRotate(getDegreesFromRadians(activeAsset.getAngle()));
			m.postScale(activeAsset.getScale(), activeAsset.getScale());	
			
			// now translate to position on canvas
			m.postTranslate(activeAsset.getPosition().getX(), activeAsset.getPosition().getY());
		}
		
		// clear canvas
		c.drawColor(Color.DKGRAY);
		
		// paints for drawing
		Paint defaultPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Paint masterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Photo and master assets are dereferenced without a check, so the session must supply
		// both.
		masterPaint.setAlpha(masterAsset.getAlpha());
		
		// draw photo
		if (!photoAsset.isInitialized()) {
			photoAsset.initPosition();
		}
		
		c.drawBitmap(photoAsset.getCachedBitmap(), photoAsset.getMatrix(), defaultPaint);
		
		// draw master
		if (!masterAsset.isInitialized()) {
			masterAsset.initPosition();
		}
		
		c.drawBitmap(masterAsset.getCachedBitmap(), 0, 0, masterPaint);
		
		// draw goodies
		List<Asset> goodies = session.getGoodies();
		for (int i = 0, nAssets = goodies.size(); i < nAssets; i++) {
			Asset asset = goodies.get(i);
			if (asset != null) {
				if (!asset.isInitialized()) {
					asset.initPosition();
				}
				
				// add glow to selected asset
				asset.setGlow(asset == activeAsset);
				
				// While the photo is the active asset, goodies take the master's alpha.
				Paint paint = (activeAsset == photoAsset) ? masterPaint : defaultPaint;
				c.drawBitmap(asset.getCachedBitmap(), asset.getMatrix(), paint);
			}
		}
	
		// pad canvas and draw frame
		Asset frameAsset = session.getFrameAsset();
		
		if (frameAsset != null) {
			Bitmap frameBitmap = frameAsset.getBitmap();
			
			if (frameBitmap != null) {
			
				Bitmap padded = Bitmap.createBitmap(frameBitmap.getWidth(), frameBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			    c = new Canvas(padded);    
			    // Integer centring: a render 600 wide in an 800-wide frame starts at x 100.
			    c.drawBitmap(b, (frameBitmap.getWidth() - b.getWidth()) / 2, 0, defaultPaint);
			    c.drawBitmap(frameBitmap, 0, 0, masterPaint);
			    b = padded;
			    
			}
		}
		
		return b;
	}
	
	public static float getDegreesFromRadians(float rads) {
		// Converts radians to degrees for Matrix.postRotate: π gives 180.
		return (float) (rads * 180.0 / Math.PI);
	} 
}
