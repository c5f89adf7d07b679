// Stand-in for the Facebook SDK's sign-in: no network, authorize always succeeds at once.
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;

public class Facebook {
	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	private final String appId;
	private volatile boolean sessionValid;

	public Facebook(String appId) {
		this.appId = appId;
	}

	/**
	 * Calls onComplete at once with a made-up token, ignoring activity, permissions and code; the
	 * SDK shows a sign-in dialog first.
	 */
	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		String token = appId + "|" + System.currentTimeMillis();
		sessionValid = true;
		Bundle values = new Bundle();
		values.putString("access_token", token);
		listener.onComplete(values);
	}

	public boolean isSessionValid() {
		return sessionValid;
	}
}
