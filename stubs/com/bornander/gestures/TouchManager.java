// Stand-in for the outside gesture helper (com.bornander.gestures): tracks the current and previous
// position of each pointer index from MotionEvents.
package com.bornander.gestures;

import android.view.MotionEvent;

import com.bornander.math.Vector2D;

public class TouchManager {
	private final int maxTouches;
	private final boolean[] down;
	private final float[] curX;
	private final float[] curY;
	private final float[] prevX;
	private final float[] prevY;

	public TouchManager(int maxTouches) {
		this.maxTouches = maxTouches;
		down = new boolean[maxTouches];
		curX = new float[maxTouches];
		curY = new float[maxTouches];
		prevX = new float[maxTouches];
		prevY = new float[maxTouches];
	}

	public void update(MotionEvent event) {
		int action = event.getActionMasked();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			for (int i = 0; i < maxTouches; i++) {
				down[i] = false;
			}
			press(event, 0, 0);
			break;
		case MotionEvent.ACTION_POINTER_DOWN: {
			int pressed = event.getActionIndex();
			if (pressed < maxTouches) {
				// Indices after the new pointer move up one, as MotionEvent's do.
				for (int i = maxTouches - 1; i > pressed; i--) {
					copy(i - 1, i);
				}
				press(event, pressed, pressed);
			}
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			int count = Math.min(event.getPointerCount(), maxTouches);
			for (int i = 0; i < count; i++) {
				if (down[i]) {
					prevX[i] = curX[i];
					prevY[i] = curY[i];
					curX[i] = event.getX(i);
					curY[i] = event.getY(i);
				} else {
					press(event, i, i);
				}
			}
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			for (int i = 0; i < maxTouches; i++) {
				down[i] = false;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP: {
			int released = event.getActionIndex();
			if (released < maxTouches) {
				// Indices after the released pointer move down one, as MotionEvent's do.
				for (int i = released; i < maxTouches - 1; i++) {
					copy(i + 1, i);
				}
				int last = maxTouches - 1;
				if (last + 1 < event.getPointerCount()) {
					// A pointer that was beyond the tracked range moves into it.
					press(event, last + 1, last);
				} else {
					down[last] = false;
				}
			}
			break;
		}
		default:
			break;
		}
	}

	/** Marks slot as down at the event's pointer index, with previous equal to current. */
	private void press(MotionEvent event, int pointerIndex, int slot) {
		curX[slot] = event.getX(pointerIndex);
		curY[slot] = event.getY(pointerIndex);
		prevX[slot] = curX[slot];
		prevY[slot] = curY[slot];
		down[slot] = true;
	}

	private void copy(int from, int to) {
		down[to] = down[from];
		curX[to] = curX[from];
		curY[to] = curY[from];
		prevX[to] = prevX[from];
		prevY[to] = prevY[from];
	}

	public int getPressCount() {
		int n = 0;
		for (int i = 0; i < maxTouches; i++) {
			if (down[i]) {
				n++;
			}
		}
		return n;
	}

	public Vector2D moveDelta(int index) {
		if (index < 0 || index >= maxTouches || !down[index]) {
			return new Vector2D();
		}
		return new Vector2D(curX[index] - prevX[index], curY[index] - prevY[index]);
	}

	public Vector2D getVector(int i, int j) {
		return new Vector2D(curX[j] - curX[i], curY[j] - curY[i]);
	}

	public Vector2D getPreviousVector(int i, int j) {
		return new Vector2D(prevX[j] - prevX[i], prevY[j] - prevY[i]);
	}
}
