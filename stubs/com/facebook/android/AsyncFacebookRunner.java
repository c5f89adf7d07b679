// Stand-in for the Facebook SDK's background request runner: no network, a photo upload is kept
// in lastPicture and answered with a made-up id.
package com.facebook.android;

import android.os.Bundle;

import java.util.concurrent.atomic.AtomicInteger;

public class AsyncFacebookRunner {
	public interface RequestListener {
		void onComplete(String response, Object state);

		void onFacebookError(FacebookError e, Object state);
	}

	/** The picture of the last upload, for a run or test to read back. */
	public static volatile byte[] lastPicture;

	private static final AtomicInteger uploads = new AtomicInteger();

	private final Facebook fb;

	public AsyncFacebookRunner(Facebook fb) {
		this.fb = fb;
	}

	public void request(final String graphPath, final Bundle parameters, final String httpMethod,
			final RequestListener listener, final Object state) {
		new Thread(new Runnable() {
			public void run() {
				if (fb == null || !fb.isSessionValid()) {
					listener.onFacebookError(new FacebookError("not signed in"), state);
					return;
				}
				lastPicture = parameters == null ? null : parameters.getByteArray("picture");
				int id = uploads.incrementAndGet();
				listener.onComplete("{\"id\":\"" + id + "\"}", state);
			}
		}, "AsyncFacebookRunner").start();
	}
}
