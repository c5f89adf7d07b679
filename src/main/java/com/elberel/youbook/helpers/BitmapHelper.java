/*
 * Builds an edited copy of an asset's bitmap for Asset's cache. createCachedBitmap copies the
 * source into a new ARGB_8888 bitmap. It then redraws that copy onto itself through one
 * colour-matrix paint for each setting that differs from its default, in the order hue,
 * saturation, brightness, grayscale, then glow and flip. The private helpers each turn a 0..100
 * setting into a ColorMatrix filter on a fresh Paint.
 */
package com.elberel.youbook.helpers;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.elberel.youbook.model.Asset;

import java.util.ArrayList;
import java.util.List;

public class BitmapHelper {

	private static final String TAG = "Bitmap Helper";
	private static final boolean DEBUG = false;
	
	/**
	 * Blur radius, in pixels, of the glow.
	 */
	private static final int GLOW_RADIUS = 3; 

	public static Bitmap createCachedBitmap(Asset asset) {
		
		Bitmap original  = asset.getBitmap();
		Bitmap newAsset = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
		
		Canvas c = new Canvas(newAsset);
		c.drawBitmap(original, 0, 0, null);

		List<Paint> paints = new ArrayList<Paint>();
		
		// hue
		float hue = asset.getHue();
		// A setting left at its default of 50 adds no pass.
		if (hue != Asset.Defaults.HUE) {
			paints.add(getHuePaint(hue));
		}
		
		// saturation
		float saturation = asset.getSaturation();
		if (saturation != Asset.Defaults.SATURATION) {
			paints.add(getSaturationPaint(saturation));
		}

		// brightness 
		float brightness = asset.getBrightness();
		if (brightness != Asset.Defaults.BRIGHTNESS) {
			paints.add(getBrightnessPaint(brightness));
		}
		
		for (Paint paint : paints) {
			// Each pass draws the bitmap onto itself through one colour filter, so the filters
			// compound rather than each starting from the original. SRC replaces each pixel
			// rather than blending it over its old value.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
			c.drawBitmap(newAsset, 0, 0, paint);
		}

		// grayscale 
		if (asset.isGrayscale()) {
			// This is drawn outside the loop above, so its paint sets SRC itself.
			c.drawBitmap(newAsset, 0, 0, getGrayscalePaint());
		}
	
		// glow (ghetto)
		if (asset.isGlow()) {
			// An OUTER blur of the opacity mask paints only outside the opaque area, so the white
			// paint colour yields a halo around the image.
			Bitmap alphaMask = newAsset.extractAlpha();
			BlurMaskFilter blurMaskFilter = new BlurMaskFilter(GLOW_RADIUS, BlurMaskFilter.Blur.OUTER);
			Paint glowPaint = new Paint();
			glowPaint.setMaskFilter(blurMaskFilter);
			glowPaint.setColor(Color.WHITE);
			c.drawBitmap(alphaMask, 0.0f, 0.0f, glowPaint);
		}
		
		// flip (do last, and affect all uncached changes)
		if (asset.isFlipped()) {
			Matrix m = new Matrix();
			m.postScale(-1, 1);
			// createBitmap with a matrix shifts the mirrored pixels back from negative x into a
			// new bitmap of the same size.
			newAsset = Bitmap.createBitmap(newAsset, 0, 0, newAsset.getWidth(), newAsset.getHeight(), m, true);
		}
				
		return newAsset;
	}
		
	private static Paint getHuePaint(float hue) {
		
		// Turns 0..100 into degrees, then into radians centred on 50: 50 gives 180 degrees, then 0
		// radians (no change); 75 gives π/2; 0 gives -π.
		hue = (hue * 3.6f);
				
		hue = cleanValue(hue - 180f, 180f) / 180f * (float) Math.PI;
		
		Paint paint = new Paint();
		ColorMatrix colorMatrix = new ColorMatrix();
		
		float a = (float)Math.cos(hue);
		float b = (float)Math.sin(hue);

		// These luminance weights sum to 1, and the cos and sin terms of each row cancel, so every
		// row sums to 1 and grey stays grey at any angle.
		float lr = 0.213f;
		float lg = 0.715f;
		float lb = 0.072f;

		float[] matrix = new float[] {
				lr + a * (1 - lr) + b * (-lr),
				lg + a * (-lg) + b * (-lg),
				lb + a * (-lb) + b * (1 - lb),
				0, 0,
				lr + a * (-lr) + b * (0.143f),
				lg + a * (1 - lg) + b * (0.140f),
				lb + a * (-lb) + b * (-0.283f),
				0, 0,
				lr + a * (-lr) + b * (-(1 - lr)),
				lg + a * (-lg) + b * (lg),
				lb + a * (1 - lb) + b * (lb),
				0, 0,
				0, 0, 0, 1, 0,					
				0, 0, 0, 0, 1 
		};

		colorMatrix.postConcat(new ColorMatrix(matrix));
		paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));

		return paint;
	}

	private static Paint getSaturationPaint(float saturation) {
		Paint paint = new Paint();
		ColorMatrix colorMatrix = new ColorMatrix();
		
		// Turns 0..100 into setSaturation's factor: 0 gives grey, 50 gives 1 (unchanged), 100
		// doubles saturation.
		saturation = 2f * (saturation / 100f);
		
		colorMatrix.setSaturation(saturation);
		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
		paint.setColorFilter(filter);
		
		return paint;
	}
	
	private static Paint getBrightnessPaint(float brightness) {

		// Maps 0..50 to -1..0 and 50..100 to 0..1. Only translate reaches the matrix, and it works
		// out to 127.5 times that value: 75 gives 0.5, then scale 0.5, then translate 63.75.
		brightness = (brightness == 0 || brightness <= 50f) ? ((brightness / 50f) - 1f) : ((brightness - 50f) / 100f / 2f * 4f);    
	        
		Paint paint = new Paint();
		ColorMatrix colorMatrix = new ColorMatrix();
	        
		brightness *= -1;
		float scale = brightness + 1f;
		float translate = (-.5f * scale + .5f) * 255.f; 
	        
	    colorMatrix.set(new float[]{
	                1, 0, 0, 0, translate,
	                0, 1, 0, 0, translate,
	                0, 0, 1, 0, translate,
	                0, 0, 0, 1, 0});
	    
	    paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
	    
	    return paint;
	}
		
	private static Paint getGrayscalePaint() {
		Paint paint = new Paint();
		ColorMatrix colorMatrix = new ColorMatrix();
		colorMatrix.setSaturation(0);
		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
		paint.setColorFilter(filter);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		
		return paint;
	}
	
	private static float cleanValue(float f, float r) {
		// Clamps f to [-r, r]: with r 180, an input of 200 gives 180.
		return Math.min(r, Math.max(-r, f));
	}
}
