// Stand-in for the twitpic4j library (the TwitPic service no longer exists): no network, an upload
// is checked and kept in lastImage / lastMessage.
package com.harrison.lee.twitpic4j;

import com.harrison.lee.twitpic4j.exception.TwitPicException;

import java.io.IOException;

public class TwitPic {
	/** The image of the last upload, for a run or test to read back. */
	public static volatile byte[] lastImage;
	/** The message of the last upload, for a run or test to read back. */
	public static volatile String lastMessage;

	private final String username;
	private final String password;

	public TwitPic(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public void uploadAndPost(byte[] image, String message) throws IOException, TwitPicException {
		if (isBlank(username) || isBlank(password)) {
			throw new TwitPicException("username and password are required");
		}
		if (image == null || image.length == 0) {
			throw new IOException("no image to upload");
		}
		lastImage = image;
		lastMessage = message;
	}

	private static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}
}
