/*
 * Holds one image layer: its source bitmap and path, its colour and orientation settings, its
 * placement (position, scale, angle and a Matrix) and a cached edited bitmap. getCachedBitmap
 * returns the source while every edit setting is at its default. Otherwise it rebuilds through
 * BitmapHelper, but only when hashCode, taken over those settings, has changed since the previous
 * call. toJSON and fromJSON carry every setting, and the bitmap is decoded again from the stored
 * path.
 */
package com.elberel.youbook.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.bornander.math.Vector2D;
import com.elberel.youbook.helpers.BitmapHelper;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class Asset {

	private interface JSONKeys {
		String ALPHA = "alpha";
		String ANGLE = "angle";
		String BRIGHTNESS = "brightness";
		String FLIPPED = "flipped";
		String GLOW = "glow";
		String GRAYSCALE = "grayscale";
		String HUE = "hue";
		String INITIALIZED = "initialized";
		String LOCKED = "locked";
		String MANIPULATABLE = "manipulatable";
		String MATRIX = "matrix";
		String PATH = "path";
		String POSITION = "position";
		String SATURATION = "saturation";
		String SCALE = "scale";
	} 

	/**
	 * Hue, saturation and brightness use a 0..100 scale where 50 means unchanged.
	 */
	public interface Defaults {
		public static final int ALPHA = 255;
		public static final int BRIGHTNESS = 50;
		public static final boolean FLIPPED = false;
		public static final boolean GLOW = false;
		public static final boolean GRAYSCALE = false;
		public static final int HUE = 50;
		public static final int SATURATION = 50;
	}
	
	private static final String TAG = Asset.class.getName();
	private static final boolean DEBUG = false;
	
	// field members
	private Bitmap bitmap;
	/**
	 * Starts as the source bitmap itself, and is replaced by an edited copy in getCachedBitmap.
	 */
	private Bitmap cachedBitmap;
	private String path;

	// state members
	private boolean locked;
	private boolean manipulatable;

	// colour members
	private float hue;
	private float saturation;
	private float brightness;
	/**
	 * Opacity from 0 to 255. It is left out of hashCode and isVanilla, so changing it never
	 * rebuilds the cache; the drawing code applies it through a Paint.
	 */
	private int alpha;
	private boolean grayscale;

	// matrix for asset positioning
	private Matrix matrix;

	// orientation members
	private boolean flipped;

	// animation members
	private boolean glow;

	/**
	 * Where the bitmap's centre is placed. initPosition and setPosition both mark the asset as
	 * initialized.
	 */
	private Vector2D position = new Vector2D();
	private float scale = 1.0F;
	private float angle = 0.0F;
	private boolean initialized = false;

	/**
	 * The hashCode seen at the previous getCachedBitmap call; a different current value means the
	 * settings changed.
	 */
	private int oldHashCode;

	public Asset(Bitmap bitmap, String path, boolean manipulatable) {
		this.bitmap = bitmap;
		this.cachedBitmap = bitmap;
		this.path = path;
		this.manipulatable = manipulatable;
		// Taken before the defaults below are assigned, while the float fields are still 0.
		oldHashCode = hashCode();

		this.matrix = new Matrix();

		// set defaults
		hue = Defaults.HUE;
		saturation = Defaults.SATURATION;
		brightness = Defaults.BRIGHTNESS;
		alpha = Defaults.ALPHA;
		grayscale = Defaults.GRAYSCALE;
		flipped = Defaults.FLIPPED;
		glow = Defaults.GLOW;
	}

	/**
	 * Rebuilds an asset from toJSON output. A missing key raises JSONException, which is printed,
	 * and the method then returns null. Malformed position or matrix numbers throw
	 * NumberFormatException, which is not caught.
	 */
	public static Asset fromJSON(String data) {
		Asset a = null;
		try {
			JSONObject json = new JSONObject(data);

			String path = json.getString(JSONKeys.PATH);

			// decodeFile gives null when the file can't be read or decoded, and the asset is still
			// built.
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			boolean manipulatable = json.getBoolean(JSONKeys.MANIPULATABLE);
			boolean locked = json.getBoolean(JSONKeys.LOCKED);
			float scale = (float) json.getDouble(JSONKeys.SCALE);
			float angle = (float) json.getDouble(JSONKeys.ANGLE);
			boolean initialized = json.getBoolean(JSONKeys.INITIALIZED);

			double hue = json.getDouble(JSONKeys.HUE);
			double saturation = json.getDouble(JSONKeys.SATURATION);
			double brightness = json.getDouble(JSONKeys.BRIGHTNESS);

			int alpha = json.getInt(JSONKeys.ALPHA);
			boolean grayscale = json.getBoolean(JSONKeys.GRAYSCALE);
			boolean flipped = json.getBoolean(JSONKeys.FLIPPED);
			boolean glow = json.getBoolean(JSONKeys.GLOW);

			String positionString = json.getString(JSONKeys.POSITION);
			// Expects the "x, y" form that toJSON writes, such as "120.0, 80.0".
			String[] split = positionString.split(",");
			Vector2D position = new Vector2D(Float.parseFloat(split[0].trim()),
					Float.parseFloat(split[1].trim()));

			String matrixString = json.getString(JSONKeys.MATRIX);
			// strip out opening and closing brackets
			matrixString = matrixString.substring(1, matrixString.length() - 1);
			Matrix matrix = new Matrix();
			matrix.setValues(stringToFloatArray(matrixString));

			a = new Asset(bitmap, path, manipulatable);
			a.setLocked(locked);
			a.setPosition(position);
			a.setScale(scale);
			a.setAngle(angle);
			// This must follow setPosition, which forces initialized to true, so that the saved
			// flag wins.
			a.setInitialized(initialized);

			a.setHue((float) hue);
			a.setSaturation((float) saturation);
			a.setBrightness((float) brightness);

			a.setAlpha(alpha);
			a.setGrayscale(grayscale);

			a.setMatrix(matrix);

			a.setFlipped(flipped);
			a.setGlow(glow);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return a;
	}

	// Conversion routine
	private static float[] stringToFloatArray(String str) {
		// Each piece is trimmed; Float.valueOf throws NumberFormatException on a non-number,
		// including an empty piece.
		String[] split = str.split(",");

		float[] values = new float[split.length];

		for (int i = 0, nItems = split.length; i < nItems; i++) {
			String value = split[i].trim();
			values[i] = Float.valueOf(value);
		}

		return values;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public Bitmap getCachedBitmap() {
						
		// Unedited assets hand back the source bitmap itself, so no copy is made.
		boolean vanilla = this.isVanilla();
		
		if (vanilla) {
			cachedBitmap = bitmap;
		} else if (oldHashCode != hashCode()) {
			cachedBitmap = BitmapHelper.createCachedBitmap(this);
		}
		
		oldHashCode = hashCode();
		
		return cachedBitmap;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public boolean isManipulatable() {
		return manipulatable;
	}

	public void setManipulatable(boolean manipulatable) {
		this.manipulatable = manipulatable;
	}

	public float getHue() {
		return hue;
	}

	public void setHue(float hue) {
		this.hue = hue;
	}

	public float getSaturation() {
		return saturation;
	}

	public void setSaturation(float saturation) {
		this.saturation = saturation;
	}

	public float getBrightness() {
		return brightness;
	}

	public void setBrightness(float brightness) {
		this.brightness = brightness;
	}

	public int getAlpha() {	
		return alpha;
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	public boolean isGrayscale() {
		return grayscale;
	}

	public void setGrayscale(boolean grayscale) {
		this.grayscale = grayscale;
	}

	public Matrix getMatrix() {
		return matrix;
	}

	public void setMatrix(Matrix matrix) {
		this.matrix = matrix;
	}

	public boolean isFlipped() {
		return flipped;
	}

	public void setFlipped(boolean flipped) {
		this.flipped = flipped;
	}

	public boolean isGlow() {
		return glow;
	}

	public void setGlow(boolean glow) {
		this.glow = glow;
	}

	public Vector2D getPosition() {
		return position;
	}

	public void setPosition(Vector2D position) {
		this.position = position;
		// Setting a position counts as initialization, so the drawing code won't overwrite it with
		// initPosition.
		initialized = true;
	}

	public float getScale() {		
		return scale;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public float getAngle() {
		return angle;
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	public void initPosition() {
		
		// Uses integer halves of the source size: a 201x100 bitmap gives (100, 50). With the
		// centred transform in the drawing code, this puts the top-left at the origin.
		this.position.set( bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		
		this.initialized = true;
	}

	/**
	 * True only when hue, saturation and brightness are at 50 and grayscale, flip and glow are all
	 * off; alpha and placement are ignored.
	 */
	public boolean isVanilla() {
		
		boolean vanilla = false;
		
		if (
				hue == Defaults.HUE && saturation == Defaults.SATURATION && brightness == Defaults.BRIGHTNESS &&
				grayscale == false && flipped == false && glow == false
				) {
			vanilla = true;
		}
		return vanilla;
	}

	public boolean hasCollided(float x, float y) {
		
		// Reads only the translation and scale entries and tests the axis-aligned box they span,
		// counting its edges as hits. For example, translate (10, 20), scale 2 and a 50x40 bitmap
		// give x 10..110 and y 20..100.
		float[] values = new float[9];
		this.matrix.getValues(values); 
		
		float translateX = values[Matrix.MTRANS_X];
		float translateY = values[Matrix.MTRANS_Y];
		
		float scaleX = values[Matrix.MSCALE_X];
		float scaleY = values[Matrix.MSCALE_Y];
		
		float w = scaleX * this.bitmap.getWidth();
		float h = scaleY * this.bitmap.getHeight();
		
		return ((x >= translateX && x <= translateX + w) &&
				(y >= translateY && y <= translateY + h));
	}
	
	public String toJSON() {

		// A JSONException part way through is printed, and the keys already added are still
		// returned.
		JSONObject json = new JSONObject();

		try {
			
			float[] values = new float[9];
			this.matrix.getValues(values); 
			
			json.put(JSONKeys.PATH, this.path);
			
			json.put(JSONKeys.LOCKED, this.locked);
			json.put(JSONKeys.MANIPULATABLE, this.manipulatable);
			
			String position = this.position.getX() + ", " + this.position.getY();
			json.put(JSONKeys.POSITION, position);
			
			json.put(JSONKeys.SCALE, this.scale);
			json.put(JSONKeys.ANGLE, this.angle);
			
			json.put(JSONKeys.INITIALIZED, this.initialized);
			
			json.put(JSONKeys.HUE, this.hue);
			json.put(JSONKeys.SATURATION, this.saturation);
			json.put(JSONKeys.BRIGHTNESS, this.brightness);
			
			json.put(JSONKeys.ALPHA, this.alpha);
			json.put(JSONKeys.GRAYSCALE, this.grayscale);
			
			// Nine values in the "[a, b, ...]" form that fromJSON strips and splits.
			json.put(JSONKeys.MATRIX, Arrays.toString(values));			
			
			json.put(JSONKeys.FLIPPED, this.flipped);
			json.put(JSONKeys.GLOW, this.glow);			

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json.toString();
	}
	
	/**
	 * Combines only the settings BitmapHelper uses, with the usual multiplier of 31; booleans add
	 * 1231 or 1237, as Boolean.hashCode does. Bitmap, alpha and placement are excluded, so
	 * changing them does not mark the cache stale.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + Float.floatToIntBits(hue);
		result = prime * result + Float.floatToIntBits(saturation);
		result = prime * result + Float.floatToIntBits(brightness);
		result = prime * result + (flipped ? 1231 : 1237);
		result = prime * result + (glow ? 1231 : 1237);
		result = prime * result + (grayscale ? 1231 : 1237);
		return result;
	}
	
	@Override
	public String toString() {
		return "Asset [bitmap=" + bitmap + ", cachedBitmap=" + cachedBitmap + ", path=" + path + ", locked="
				+ locked + ", manipulatable=" + manipulatable + ", hue=" + hue + ", saturation=" + saturation
				+ ", brightness=" + brightness + ", alpha=" + alpha + ", grayscale=" + grayscale + ", matrix="
				+ matrix + ", flipped=" + flipped + ", glow=" + glow + ", position=" + position	+ ", oldHashCode="
				+ oldHashCode + "]";
	}
}
