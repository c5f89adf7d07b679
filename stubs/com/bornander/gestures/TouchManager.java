// Stand-in for the outside gesture helper (com.bornander.gestures): keeps the current and previous
// position of each pressed pointer, in the order of the MotionEvent's pointer indices.
package com.bornander.gestures;

import android.view.MotionEvent;

import com.bornander.math.Vector2D;

public class TouchManager {
	private final int maxTouches;
	private int count;
	private int[] ids;
	private Vector2D[] current;
	private Vector2D[] previous;

	public TouchManager(int maxTouches) {
		this.maxTouches = maxTouches;
		ids = new int[maxTouches];
		current = new Vector2D[maxTouches];
		previous = new Vector2D[maxTouches];
	}

	/**
	 * Each pointer still down keeps its last position as the previous one; a newly pressed pointer
	 * starts with both at its position, so it does not jump.
	 */
	public void update(MotionEvent event) {
		int action = event.getActionMasked();
		int lifted = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
		boolean ended = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
		int[] newIds = new int[maxTouches];
		Vector2D[] newCurrent = new Vector2D[maxTouches];
		Vector2D[] newPrevious = new Vector2D[maxTouches];
		int n = 0;
		for (int i = 0; !ended && i < event.getPointerCount() && n < maxTouches; i++) {
			if (i == lifted) {
				continue;
			}
			int old = slotOf(event.getPointerId(i));
			newIds[n] = event.getPointerId(i);
			newCurrent[n] = new Vector2D(event.getX(i), event.getY(i));
			newPrevious[n] = old < 0 ? newCurrent[n] : current[old];
			n++;
		}
		ids = newIds;
		current = newCurrent;
		previous = newPrevious;
		count = n;
	}

	private int slotOf(int id) {
		for (int i = 0; i < count; i++) {
			if (ids[i] == id) {
				return i;
			}
		}
		return -1;
	}

	public int getPressCount() {
		return count;
	}

	public Vector2D moveDelta(int index) {
		return index < count ? difference(previous[index], current[index]) : new Vector2D();
	}

	public Vector2D getVector(int i, int j) {
		return difference(current[i], current[j]);
	}

	public Vector2D getPreviousVector(int i, int j) {
		return difference(previous[i], previous[j]);
	}

	private static Vector2D difference(Vector2D from, Vector2D to) {
		return new Vector2D(to.getX() - from.getX(), to.getY() - from.getY());
	}
}
