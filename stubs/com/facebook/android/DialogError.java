// Stand-in for the Facebook SDK's dialog error: a failure while showing the sign-in dialog.
package com.facebook.android;

public class DialogError extends Throwable {
	private static final long serialVersionUID = 1L;

	public DialogError(String message, int errorCode, String failingUrl) {
		super(message);
	}
}
