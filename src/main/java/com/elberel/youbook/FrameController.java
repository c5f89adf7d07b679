/*
 * Switches the session into or out of frame mode and shows or hides the frames toolbar to match;
 * show first requests a garbage collection.
 */
package com.elberel.youbook;

import android.view.View;

import com.elberel.youbook.model.Session;

public class FrameController {
	private View framesToolbar;

	private Session session;

	public FrameController(View editor, Session session) {
		this.session = session;
		framesToolbar = editor.findViewById(R.id.frames_toolbar);
	}

	public void show() {
		System.gc();
		session.setFrameMode(true);
		framesToolbar.setVisibility(View.VISIBLE);
	}

	public void hide() {
		session.setFrameMode(false);
		framesToolbar.setVisibility(View.GONE);
	}

	public Session getSession() {
		return session;
	}

	/**
	 * Replaces the session used by later show and hide calls.
	 */
	public void setSession(Session session) {
		this.session = session;
	}
}
