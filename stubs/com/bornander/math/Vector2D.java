// Stand-in for the small outside 2D vector library (com.bornander.math): plain float vector maths.
package com.bornander.math;

public class Vector2D {
	private float x;
	private float y;

	public Vector2D() {
		this(0f, 0f);
	}

	public Vector2D(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void set(float x, float y) {
		this.x = x;
		this.y = y;
	}

	/** Adds other into this vector and returns this. */
	public Vector2D add(Vector2D other) {
		x += other.x;
		y += other.y;
		return this;
	}

	public float getLength() {
		return (float) Math.sqrt(x * x + y * y);
	}

	/** Signed angle in radians that turns a onto b, normalised into (-PI, PI]. */
	public static float getSignedAngleBetween(Vector2D a, Vector2D b) {
		double angle = Math.atan2(b.y, b.x) - Math.atan2(a.y, a.x);
		while (angle <= -Math.PI) {
			angle += 2 * Math.PI;
		}
		while (angle > Math.PI) {
			angle -= 2 * Math.PI;
		}
		return (float) angle;
	}

	@Override
	public String toString() {
		return "Vector2D(" + x + ", " + y + ")";
	}
}
