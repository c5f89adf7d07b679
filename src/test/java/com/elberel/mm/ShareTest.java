/*
 * Drives the editor's share toolbar through each of its buttons and checks what leaves the app:
 * image bytes and messages recorded in static fields of AsyncFacebookRunner and TwitPic, intents
 * the shadow activity records, files and rows MediaProvider keeps, stored preferences, and toasts.
 * Setup clears those static recordings and opens the toolbar before every test, so a value left by
 * an earlier test cannot satisfy a later check. Each press runs the main looper's pending tasks,
 * and uploads done off the main thread are awaited with Screens.waitFor, which polls a condition.
 */
package com.elberel.mm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.elberel.youbook.YoubookView;
import com.facebook.android.AsyncFacebookRunner;
import com.harrison.lee.twitpic4j.TwitPic;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/**
	 * Editor opened fresh for each test by EditorTest.startEditor, with the share toolbar already
	 * showing once setup ends.
	 */
	private EditorActivity editor;

	@Before
	public void openShareToolbar() throws Exception {
		// Clear the recorded upload payloads and the full-gallery switch, so the null and non-null
		// checks below see only this test's work.
		AsyncFacebookRunner.lastPicture = null;
		TwitPic.lastImage = null;
		MediaProvider.full = false;
		editor = EditorTest.startEditor();
		// Pressing share must show the toolbar, and every test starts from that state.
		editor.findViewById(R.id.share).performClick();
		assertEquals(View.VISIBLE, editor.findViewById(R.id.share_toolbar).getVisibility());
	}

	/**
	 * Clicks a view in the editor, then runs the main looper's pending tasks so handlers posted by
	 * the click have run before the caller asserts.
	 */
	private void press(int id) {
		editor.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * True when the latest toast's text equals the given string resource; only the most recent
	 * toast is read, so an earlier one is not seen.
	 */
	private boolean toasted(int message) {
		return editor.getString(message).equals(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void facebookSignsInAndUploadsTheComposedJpeg() throws Exception {
		press(R.id.facebook);
		// The upload finishes off the main thread; waitFor polls up to 600 times with 50 ms
		// sleeps, about 30 seconds, running the looper between polls.
		Screens.waitFor(() -> AsyncFacebookRunner.lastPicture != null && toasted(R.string.message_photo_uploaded));
		Bitmap uploaded = BitmapFactory.decodeByteArray(AsyncFacebookRunner.lastPicture, 0, AsyncFacebookRunner.lastPicture.length);
		// The uploaded bytes are decoded, and the picture must be exactly as wide as the display.
		assertEquals(editor.getWindowManager().getDefaultDisplay().getWidth(), uploaded.getWidth());
		assertTrue(toasted(R.string.message_photo_uploaded));
	}

	/**
	 * Presses the twitter button, fills the login dialog it shows with the given credentials and
	 * confirms it.
	 */
	private void logInToTwitter(String username, String password) {
		press(R.id.twitter);
		AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.username)).setText(username);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void twitterLogsInPostsAndKeepsCredentials() throws Exception {
		logInToTwitter("costumes", "secret");
		Screens.waitFor(() -> toasted(R.string.message_twitter_photo_posted));
		assertEquals(editor.getString(R.string.share_message), TwitPic.lastMessage);
		assertNotNull(BitmapFactory.decodeByteArray(TwitPic.lastImage, 0, TwitPic.lastImage.length));
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(editor);
		// A successful post stores the username under pref_twitter_username.
		assertEquals("costumes", prefs.getString("pref_twitter_username", null));

		// Second round: with credentials stored, pressing twitter again must post without any
		// dialog, which the reset lets the final null check prove.
		ShadowDialog.reset();
		TwitPic.lastImage = null;
		press(R.id.twitter);
		Screens.waitFor(() -> TwitPic.lastImage != null);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void twitterWithEmptyCredentialsFailsAndSavesNothing() throws Exception {
		// Empty username and password must give the error toast, send no image and store no
		// username.
		logInToTwitter("", "");
		Screens.waitFor(() -> toasted(R.string.message_photo_error));
		assertTrue(toasted(R.string.message_photo_error));
		assertNull(TwitPic.lastImage);
		assertNull(PreferenceManager.getDefaultSharedPreferences(editor).getString("pref_twitter_username", null));
	}

	@Test
	public void emailSendsTheImageAndDeletesItAfterwards() {
		// Registers MediaProvider under the media authority so the editor's inserts reach it; its
		// files map ties each returned Uri to a file path.
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		MediaProvider.files.clear();
		press(R.id.mail);
		// The editor starts a chooser for a result, and the real send intent is wrapped inside it
		// as EXTRA_INTENT.
		Intent chooser = shadowOf(editor).getNextStartedActivityForResult().intent;
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The send intent must not carry FLAG_ACTIVITY_NEW_TASK.
		assertEquals(0, send.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertNotNull(BitmapFactory.decodeFile(MediaProvider.files.get(image)));

		// Delivering RESULT_OK for the chooser must remove the image's entry from the provider.
		shadowOf(editor).receiveResult(chooser, Activity.RESULT_OK, null);
		assertFalse(MediaProvider.files.containsKey(image));
	}

	@Test
	public void emailWithFullGalleryToastsErrorAndSendsNothing() {
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		// With the provider acting full the image cannot be stored, so an error toast shows and no
		// chooser is started.
		MediaProvider.full = true;
		press(R.id.mail);
		assertTrue(toasted(R.string.message_photo_error));
		assertNull(shadowOf(editor).getNextStartedActivityForResult());
	}

	@Test
	public void saveWritesPngIntoAppFolderAndGallery() {
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		// The saved image must appear both as the only file in CostumePhoto on external storage
		// and as a provider row whose _data column holds that file's absolute path.
		MediaProvider.inserted.clear();
		press(R.id.save);
		File[] saved = new File(Environment.getExternalStorageDirectory(), "CostumePhoto").listFiles();
		assertEquals(1, saved.length);
		assertNotNull(BitmapFactory.decodeFile(saved[0].getPath()));
		assertEquals(saved[0].getAbsolutePath(), MediaProvider.inserted.get(0).getAsString("_data"));
		assertTrue(toasted(R.string.message_image_saved));
	}

	@Test
	public void moreAppsOpensMarketOrElseTheWeb() {
		// With nothing resolving the play URL, the button falls back to opening the web URL.
		press(R.id.browse_more_apps);
		assertEquals(editor.getString(R.string.url_web_more_apps), shadowOf(editor.getApplication()).getNextStartedActivity().getDataString());

		// Registering a resolver for an ACTION_VIEW intent on the play URL makes the market path
		// available, so the second press opens that URL instead.
		ResolveInfo market = new ResolveInfo();
		market.activityInfo = new ActivityInfo();
		market.activityInfo.packageName = "market";
		market.activityInfo.name = "Market";
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(editor.getString(R.string.url_play_more_apps)));
		shadowOf(editor.getPackageManager()).addResolveInfoForIntent(view, market);
		press(R.id.browse_more_apps);
		assertEquals(editor.getString(R.string.url_play_more_apps), shadowOf(editor.getApplication()).getNextStartedActivity().getDataString());
	}

	@Test
	public void startOverReturnsToCostumesAndBackHidesToolbar() {
		// While the share toolbar shows, the session cannot be manipulated; back hides the toolbar
		// and gives manipulation back.
		assertFalse(((YoubookView) editor.findViewById(R.id.youbook_view)).getSession().isManipulatable());
		editor.findViewById(R.id.share_toolbar).findViewById(R.id.back).performClick();
		assertEquals(View.GONE, editor.findViewById(R.id.share_toolbar).getVisibility());
		assertTrue(((YoubookView) editor.findViewById(R.id.youbook_view)).getSession().isManipulatable());

		// Start over must open MasterAssetsActivity with CLEAR_TOP set and finish the editor.
		press(R.id.start_over);
		Intent next = shadowOf(editor).getNextStartedActivity();
		assertEquals(MasterAssetsActivity.class.getName(), next.getComponent().getClassName());
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(editor.isFinishing());
	}
}
