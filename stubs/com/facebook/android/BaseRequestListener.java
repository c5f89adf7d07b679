// Stand-in for the Facebook SDK sample's base request listener: errors are only logged.
package com.facebook.android;

import android.util.Log;

public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {
	public void onFacebookError(FacebookError e, Object state) {
		Log.e("Facebook", e.getMessage(), e);
	}
}
