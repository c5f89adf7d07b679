/*
 * Checks both choices on the resume screen. The first test adds a goody in a real editor and stops
 * it, then expects the editor opened from the resume button to restore that session. The second
 * checks that starting over opens the costume screen and closes the resume screen.
 */
package com.elberel.mm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AdapterView;

import com.elberel.youbook.YoubookView;
import com.elberel.youbook.model.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ResumeTest {

	@Test
	public void stoppedEditorIsResumedFromItsSavedSession() throws Exception {
		ActivityController<EditorActivity> controller = Robolectric.buildActivity(EditorActivity.class, EditorTest.editorIntent()).setup();
		EditorActivity editor = controller.get();
		((AdapterView<?>) editor.findViewById(R.id.goodies_grid)).performItemClick(null, 3, 3);
		// The editor is only paused and stopped, not destroyed, before the resume screen starts.
		controller.pause().stop();

		ResumeSessionActivity resume = Screens.start(ResumeSessionActivity.class, new Intent());
		resume.findViewById(R.id.resume_session).performClick();
		assertTrue(resume.isFinishing());
		// The resumed editor is built from the intent the resume screen started, which carries the
		// resume extra.
		EditorActivity resumed = Screens.start(EditorActivity.class, shadowOf(resume).getNextStartedActivity());
		Session session = ((YoubookView) resumed.findViewById(R.id.youbook_view)).getSession();
		assertEquals(1, session.getGoodies().size());
		// The restored goody keeps its position at half the display width. The photo, not the
		// goody, is active after restoring, even though picking the goody made it active.
		assertEquals(editor.getWindowManager().getDefaultDisplay().getWidth() / 2, session.getGoodies().get(0).getPosition().getX(), 0);
		assertSame(session.getPhotoAsset(), session.getActiveAsset());
	}

	@Test
	public void startOverOpensCostumes() {
		ResumeSessionActivity resume = Screens.start(ResumeSessionActivity.class, new Intent());
		// Start over must open the costume screen and finish this one.
		resume.findViewById(R.id.start_over).performClick();
		assertEquals(MasterAssetsActivity.class.getName(), shadowOf(resume).getNextStartedActivity().getComponent().getClassName());
		assertTrue(resume.isFinishing());
	}
}
