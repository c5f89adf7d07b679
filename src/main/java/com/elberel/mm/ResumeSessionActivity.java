/*
 * Shows two image buttons and routes the user on one tap. The resume button opens the editor with
 * the resume-session extra set to true, and any other click opens the costume screen. In both
 * cases the activity finishes, so Back does not return to this choice.
 */
package com.elberel.mm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

/**
 * Offers to resume the saved session in the editor or to start over with a new costume.
 */
public class ResumeSessionActivity extends Activity implements View.OnClickListener
{
	private ImageButton resumeSessionButton;
	private ImageButton startOverButton;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resume_session);

		resumeSessionButton = (ImageButton) findViewById(R.id.resume_session);
		startOverButton = (ImageButton) findViewById(R.id.start_over);
		resumeSessionButton.setOnClickListener(this);
		startOverButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		Intent intent;
		// Compares view identity. Only the two buttons get this listener, so the else branch means
		// start over.
		if (v == resumeSessionButton)
		{
			intent = new Intent(this, EditorActivity.class);
			// The key comes from a string resource rather than a literal, and the value is always
			// true when the extra is present.
			intent.putExtra(getString(R.string.extra_resume_session), true);
		}
		else
		{
			intent = new Intent(this, MasterAssetsActivity.class);
		}
		startActivity(intent);
		finish();
	}
}
