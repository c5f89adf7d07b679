/*
 * Finds the YoubookView inside editorView, gives it the session and builds the toolbar controller
 * over the same view, activity and session.
 */
package com.elberel.youbook;

import android.app.Activity;
import android.view.View;

import com.elberel.youbook.model.Session;

public class YoubookController {

	private ToolbarController toolbarController;

	/**
	 * The Boolean is unboxed when passed to ToolbarController, so null throws
	 * NullPointerException.
	 */
	public YoubookController(View editorView, Activity editorActivity, Session session, Boolean showGrayscaleButton) {
		YoubookView youbookView = (YoubookView) editorView.findViewById(R.id.youbook_view);
		youbookView.setSession(session);

		toolbarController = new ToolbarController(editorView, editorActivity, session, showGrayscaleButton);
	}

	public ToolbarController getToolbarController()
	{
		return toolbarController;
	}
}
