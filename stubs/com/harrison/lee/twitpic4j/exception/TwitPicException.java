// Stand-in for the twitpic4j library's exception: an error reported by the TwitPic service.
package com.harrison.lee.twitpic4j.exception;

public class TwitPicException extends Exception {
	private static final long serialVersionUID = 1L;

	public TwitPicException(String message) {
		super(message);
	}
}
