/*
 * Builds or restores a photo-editing Session, lets the user add goodies and a frame from pickers
 * whose items are unlocked by in-app purchase flags, and shares the composed image. onCreate
 * builds the session, controller, pickers and billing objects, and creates a broadcast receiver.
 * onStart registers that receiver and the purchase observer, and onStop unregisters both after
 * writing the session as JSON to external storage, which onCreate reads back when asked to resume.
 * A share broadcast renders the session to a display-sized bitmap and sends it to Facebook,
 * TwitPic, an email chooser or a PNG in the gallery, while any other received action starts a
 * billing request. Purchase callbacks store unlock flags in default SharedPreferences and rebuild
 * the matching picker.
 */
package com.elberel.mm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;

import com.bornander.math.Vector2D;
import com.elberel.common.AdUtils;
import com.elberel.inapp.BillingService;
import com.elberel.inapp.Consts;
import com.elberel.inapp.PurchaseObserver;
import com.elberel.inapp.ResponseHandler;
import com.elberel.youbook.AssetAdapter;
import com.elberel.youbook.YoubookController;
import com.elberel.youbook.helpers.Helper;
import com.elberel.youbook.model.Asset;
import com.elberel.youbook.model.MetaAsset;
import com.elberel.youbook.model.Session;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.BaseRequestListener;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.flurry.android.FlurryAgent;
import com.harrison.lee.twitpic4j.TwitPic;
import com.harrison.lee.twitpic4j.exception.TwitPicException;
import com.mobsandgeeks.utils.ApplicationUtils;
import com.mobsandgeeks.utils.BitmapUtils;
import com.mobsandgeeks.utils.FileUtils;
import com.mobsandgeeks.utils.UIUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EditorActivity extends Activity {
	/**
	 * Gates most debug logging; the logs at the goody matrix and the session save run regardless.
	 */
	private final static boolean DEBUG = true;
	private static final String TAG = "Editor";
	
	// Used to identify the purpose of the ActivityForResult
	private static final int ACTION_EMAIL_SHARE = 1;
	
	/**
	 * The one model that the pickers, the share actions and onStop all read or change; it is
	 * assigned only in onCreate.
	 */
	private Session session;
	private YoubookController youbookController;
	
	/* Facebook stuff */
	private Facebook facebook;
	/**
	 * Passed to every Facebook authorize call made by this activity.
	 */
	private static String[] FACEBOOK_PERMISSIONS = new String[] {"publish_stream", "photo_upload"};
	/**
	 * Set by emailPhoto to the MediaStore entry handed to the chooser, and deleted in
	 * onActivityResult.
	 */
	private Uri imageUri;
	
	/* InApp stuff */
	private BillingService billingService;
	/**
	 * Created in onCreate on the main thread and passed to the purchase observer's superclass.
	 */
	private Handler handler;
	private YoubookPurchaseObserver youbookPurchaseObserver;
	
	/**
	 * Created in onCreate, registered in onStart and unregistered in onStop, so share and buy
	 * broadcasts are handled only while the activity is started.
	 */
	private BroadcastReceiver inAppAndShareReceiver;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editor);

        // Configure ads
        AdUtils.handleAds(getWindow().getDecorView(), this);

        // Obtain intent
        Bundle extras = getIntent().getExtras();

        // Assumes the launching intent has extras; with none, getExtras returns null and this line
        // throws.
        boolean resumeSession = extras.getBoolean(getString(R.string.extra_resume_session));
        // Both paths are used only when a new session is started; a resumed session ignores them.
        String masterAssetPath = extras.getString(getString(R.string.extra_master_asset));
        String userPhotoPath = extras.getString(getString(R.string.extra_user_photo));

        // Resume Session or start a new one
        if (resumeSession) {
        	// Same path that onStop writes to, so resuming loads the session saved at the last
        	// stop.
        	String cachedSessionPath = Environment.getExternalStorageDirectory() + getString(R.string.cache_session_file);
            session = Session.fromJSON(FileUtils.read(cachedSessionPath));
            // A resumed session starts with the user photo as the active asset.
            session.setActiveAsset(session.getPhotoAsset());
        } else {
        	// Create first assets from paths
        	Bitmap masterAssetBitmap = BitmapFactory.decodeFile(masterAssetPath);
        	// The user photo goes through decodeLargeFile, while the master asset uses a plain
        	// decodeFile.
        	Bitmap photoBitmap = BitmapUtils.decodeLargeFile(userPhotoPath);
        	
        	// Create thumbnail
        	int width = Integer.parseInt(getString(R.string.last_photo_thumbnail_width));	
        	// The thumbnail width comes from a string resource parsed as an integer, so that
        	// resource must hold a plain number.
        	Bitmap thumbBitmap = BitmapUtils.resize(photoBitmap, width, true);
        	String thumbnailPath = Environment.getExternalStorageDirectory() + getString(R.string.cached_last_photo_thumbnail);
        	// The thumbnail is written to external storage on every new session, overwriting the
        	// previous one.
        	BitmapUtils.writeToFile(thumbBitmap, thumbnailPath);
        	
        	// The master asset is built with false and the user photo with true as the third Asset
        	// argument.
        	session = new Session(new Asset(masterAssetBitmap, masterAssetPath, false), new Asset(photoBitmap, userPhotoPath, true));
        }
        
        // Create controller
        youbookController = new YoubookController(getWindow().getDecorView(), this, session, false);
        
        // Let the Goodies Controller update the controller
        youbookController.getToolbarController().getMiniToolbarController().getGoodiesController().setYoubookController(youbookController);

        // Init goodies
        initGoodiesGrid();

        // Init frames
        initFramesGallery();
        
        // Init InApp
        handler = new Handler();
        // The observer is bound to the main-thread handler made just above.
        youbookPurchaseObserver = new YoubookPurchaseObserver(handler);
        billingService = new BillingService();
		// The context must be set before any billing call below.
		billingService.setContext(this);
		
		// Registered before the first billing request is sent; onStart registers it again and
		// onStop unregisters it.
		ResponseHandler.register(youbookPurchaseObserver);

		// A false return shows the cannot-connect dialog, but the editor stays usable.
		if (!billingService.checkBillingSupported()) {
			UIUtils.showInAppDialog(this, R.string.cannot_connect_title, R.string.cannot_connect_message);
		}

		// Create receiver
		inAppAndShareReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// isShareAction throws on a null action, and any non-share action is treated as a
				// purchase order.
				String action = intent.getAction();
				
				if(isShareAction(action)) {
					// Create bitmap
					Display display = getWindowManager().getDefaultDisplay();
					// The whole session is rendered at the current display width and height, and
					// that bitmap is used by every share target.
					Bitmap youbookBitmap = Helper.sessionToBitmap(session, display.getWidth(), display.getHeight());
					
					// Facebook share
					if (action.equals(getString(R.string.action_share_facebook))) {
						uploadBitmapToFacebook(youbookBitmap);
					} else if (action.equals(getString(R.string.action_share_twitter))) {
						uploadAndPostToTwitter(youbookBitmap);
					} else if (action.equals(getString(R.string.action_share_email))) {
						emailPhoto(youbookBitmap);
					} else if (action.equals(getString(R.string.action_save_photo))) {
						savePhoto(youbookBitmap);
					}
				} else {
					// Product purchase request
					String productId = intent.getExtras().getString(getString(R.string.extra_in_app_product_id));	

					if (DEBUG) Log.d(TAG, "Received purchase order for: " + productId);
					
					purchaseItem(productId);
				}
			}
		};
		
    }
	
	/**
	 * Matches the action against the four share action strings; the receiver treats a false result
	 * as a purchase request.
	 */
	private boolean isShareAction(String action) {
		if(action == null) throw new IllegalArgumentException("Action cannot be null");
		
		return action.equals(getString(R.string.action_share_facebook)) || action.equals(getString(R.string.action_share_twitter)) || action.equals(getString(R.string.action_share_email)) || action.equals(getString(R.string.action_save_photo));
	}
	
	@Override
	protected void onStart() {
		super.onStart();

        // Start Flurry
        FlurryAgent.onStartSession(this, getString(R.string.flurry_api_key));
		
        // Paired with the unregister in onStop, so the observer gets purchase callbacks only while
        // the activity is started.
        ResponseHandler.register(youbookPurchaseObserver);

        if (DEBUG) Log.d(TAG, "Registered Purchase Observer");
        
        String buyAction = getString(R.string.action_buy_in_app_product);
        
        String facebookShareAction = getString(R.string.action_share_facebook);
        String twitterShareAction = getString(R.string.action_share_twitter);
        String emailShareAction = getString(R.string.action_share_email);
        String saveAction = getString(R.string.action_save_photo);
        
		IntentFilter filter = new IntentFilter(buyAction);
		filter.addAction(buyAction);
		filter.addAction(facebookShareAction);
		filter.addAction(twitterShareAction);
		filter.addAction(emailShareAction);
		filter.addAction(saveAction);

		// Registration happens here rather than in onCreate, which only creates the receiver.
		registerReceiver(inAppAndShareReceiver, filter);
	
		if (DEBUG) Log.d(TAG, "Registered In App BR");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Releases the billing service binding made through setContext in onCreate.
		billingService.unbind();
	}

	private void purchaseItem(String itemId) {
		// A null developer payload is passed; a false return means the request could not be sent,
		// and an explanatory dialog is shown.
		if (!billingService.requestPurchase(itemId, null)) {
			UIUtils.showInAppDialog(this, R.string.billing_not_supported_title, R.string.billing_not_supported_message);
		}
	}


	/**
	 * All items are unlocked once their in-app product is bought, else the first free ones.
	 */
	private int getUnlockedN(int inAppId, int nId, int nUnlockedId) {
		// The unlock flag is the default-preferences boolean keyed by the product id string
		// itself, which is what onPurchaseStateChange writes. For example, with frames unpaid this
		// returns n_unlocked_frames, and once paid it returns n_frames, unlocking every item.
		boolean isPaid = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(inAppId), false);
		return Integer.parseInt(getString(isPaid ? nId : nUnlockedId));
	}

	/**
	 * Called from onCreate and again after a frames purchase, each time building a new adapter and
	 * click listener for the gallery.
	 */
	private void initFramesGallery()
	{
		// List of assets
		List<MetaAsset> frames = new ArrayList<MetaAsset>();

		// Read the total number of frames from the resources
		int nFrames = Integer.parseInt(getString(R.string.n_frames));
		int nUnlocked = getUnlockedN(R.string.in_apps_frames, R.string.n_frames, R.string.n_unlocked_frames);
		
		// Create assets and add them to the list
		for (int i=0; i<nFrames; i++) {
			// Index 0 is the remove-frame entry, so the unlocked count is shifted by one. With
			// nUnlocked = 3, i - 1 >= 3 gives locked from i = 4, leaving entry 0 and frames 1 to 3
			// open, which matches the click check on unlocked + 1.
			boolean locked = (i - 1) >= nUnlocked;
			// Thumbnail names use the zero-based index, so entry 0 has its own thumbnail.
			String drawableName = String.format(getString(R.string.res_frame_thumb), i);
			frames.add(new MetaAsset(ApplicationUtils.getDrawableIdForName(this, drawableName), locked));
		}
		
		// Grab view
		Gallery framesGallery = (Gallery)findViewById(R.id.frames_gallery);
		// The layout passed to the superclass is a stock list item, while frame thumbnails use
		// R.layout.frame.
		AssetAdapter framesAdapter = new AssetAdapter(this, android.R.layout.simple_list_item_1, frames, R.layout.frame);
		
		framesGallery.setAdapter(framesAdapter);
		framesGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Total and unlocked frames
				int unlocked = getUnlockedN(R.string.in_apps_frames, R.string.n_frames, R.string.n_unlocked_frames);
				
				// Remove frame
				if (position==0) {
					// Position 0 clears the frame instead of loading one.
					session.setFrameAsset(null);
					return;
				}
				
				// Unlocked frame
				if (position < unlocked + 1) { // Starts at 1 indexing, since position 0 is for empty action
					// Get the master asset height to scale frame
					int height = session.getMasterAsset().getBitmap().getHeight();
					
					// Frame information
					String frameName = String.format(getString(R.string.res_frame_asset), position);
					// The frame and its separate alpha image share the gallery position as their
					// index.
					String frameAlphaName = String.format(getString(R.string.res_frame_alpha), position);
					// The cache file name comes from the frame name alone, so one file serves each
					// frame position.
					String frameCachedPath = getAssetPath(frameName);
					
					Bitmap frameBitmap;
					
					// If frame has already been created and saved, reuse it
					if(FileUtils.exists(frameCachedPath)) {
						// A cached frame is reused as stored, at the height it was resized to when
						// first created.
						frameBitmap = BitmapFactory.decodeFile(frameCachedPath);
					} else {
						// Load frame and alpha channel from resources
						Bitmap asset = BitmapFactory.decodeResource(getResources(), ApplicationUtils.getDrawableIdForName(EditorActivity.this, frameName));
						Bitmap assetAlpha = BitmapFactory.decodeResource(getResources(), ApplicationUtils.getDrawableIdForName(EditorActivity.this, frameAlphaName));
						
						// Create new frame with alpha channel
						frameBitmap = BitmapUtils.combineAlphaChannel(asset, assetAlpha);
						
						// Resize the frame
						frameBitmap = BitmapUtils.resize(frameBitmap, height, false);
						
						// Try to store frame in storage
						BitmapUtils.writeToFile(frameBitmap, frameCachedPath);
						// Requests a collection after decoding two full-size resource bitmaps and
						// building a combined one.
						System.gc();
					}
					
					// The frame asset keeps the cached path, whether or not the write above
					// succeeded.
					Asset frameAsset = new Asset(frameBitmap, frameCachedPath, false);
					// Setting the frame replaces any previous one; a session holds a single frame
					// asset.
					session.setFrameAsset(frameAsset);
				} else { // Prompt buying frames
					
					// The Buy button starts a purchase of the frames product; the cancel button
					// has no listener and just closes the dialog.
					DialogInterface.OnClickListener buyFramesListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							purchaseItem(getString(R.string.in_apps_frames));
						}
					};
					
					// Shown for any position at or beyond unlocked + 1.
					UIUtils.showAlertDialog(EditorActivity.this, getString(R.string.title_buy_frames), getString(R.string.message_buy_frames), getString(R.string.buy), buyFramesListener, getString(R.string.cancel), null);
				}
			}
		});
	}

	/**
	 * Called from onCreate and again after a goodies purchase, each time building a new adapter
	 * and click listener.
	 */
	private void initGoodiesGrid()
	{
		// List of assets
		List<MetaAsset> goodies = new ArrayList<MetaAsset>();
		
		// Read the total number of goodies from the resources
		int nAssets = Integer.parseInt(getString(R.string.n_goodies));
		// Unlike frames, there is no empty first cell, so the unlocked count applies to indices
		// directly.
		int nUnlocked = getUnlockedN(R.string.in_apps_goodies, R.string.n_goodies, R.string.n_unlocked_goodies);
		
		// Create assets and add them to the list
		for (int i=0; i<nAssets; i++) {
			// With nUnlocked = 5, indices 0 to 4 are unlocked and named with numbers 1 to 5, since
			// names are one-based.
			boolean locked = i >= nUnlocked;
			String drawableName = String.format(getString(R.string.res_goody_thumb), i+1);
			goodies.add(new MetaAsset(ApplicationUtils.getDrawableIdForName(this, drawableName), locked));
		}
		
		GridView goodiesGridView = (GridView)findViewById(R.id.goodies_grid);
		
		// Goody cells use R.layout.goody, while the stock list item is passed to the superclass.
		AssetAdapter goodiesAdapter = new AssetAdapter(this, android.R.layout.simple_list_item_1, goodies, R.layout.goody);
		
		goodiesGridView.setAdapter(goodiesAdapter);
		
		goodiesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Total and unlocked goodies
				int unlocked = getUnlockedN(R.string.in_apps_goodies, R.string.n_goodies, R.string.n_unlocked_goodies);
				
				// Unlocked goody
				if (position < unlocked) {
					// The position + 1 offset matches the one-based thumbnail names built in the
					// grid setup.
					String goodyName = String.format(getString(R.string.res_goody_asset), position+1);
					String goodyAlphaName = String.format(getString(R.string.res_goody_alpha), position+1);
					// A goody is cached as a combined bitmap under a name-based path, so later
					// taps skip the resource decode and alpha merge.
					String goodyCachedPath = getAssetPath(goodyName);
					
					Bitmap goodyBitmap;
					
					// Goody not found on cache
					if(!FileUtils.exists(goodyCachedPath)) {
						// Obtain goody asset and alpha channel resource identifier
						int goodyId = ApplicationUtils.getDrawableIdForName(EditorActivity.this, goodyName);
						// Each goody needs a matching alpha drawable with the formatted alpha
						// name.
						int goodyAlphaId = ApplicationUtils.getDrawableIdForName(EditorActivity.this, goodyAlphaName);
						
						// Convert to bitmaps
						Bitmap goody = BitmapFactory.decodeResource(getResources(), goodyId);
						Bitmap goodyAlphaChannel = BitmapFactory.decodeResource(getResources(), goodyAlphaId);
						
						// Combine bitmaps creating a new bitmap with alpha channel
						goodyBitmap = BitmapUtils.combineAlphaChannel(goody, goodyAlphaChannel);
						
						// Save to cache
						BitmapUtils.writeToFile(goodyBitmap, goodyCachedPath);
					// Goody found on cache
					} else {
						// Create bitmap from file
						goodyBitmap = BitmapFactory.decodeFile(goodyCachedPath);
					}
					
					// Create goody asset
					Asset asset = new Asset(goodyBitmap, goodyCachedPath, true);
					
					// Init goody position
					asset.initPosition();
					
					Display display = getWindowManager().getDefaultDisplay();
					// The translation comes from the display size and the goody bitmap, so the
					// bitmap is placed around the screen centre rather than at the origin.
					Point adjustedCenter = BitmapUtils.getAdjustedCoordinatesForCenter(display.getWidth(), display.getHeight(), goodyBitmap);

					// Shift goody to the center
					float[] matrixValues = new float[9];
					// Only MTRANS_X and MTRANS_Y are overwritten; scale, skew and perspective
					// values from initPosition stay as they are.
					Matrix goodyMatrix = asset.getMatrix();
					goodyMatrix.getValues(matrixValues);
					matrixValues[Matrix.MTRANS_X] = adjustedCenter.x;
					matrixValues[Matrix.MTRANS_Y] = adjustedCenter.y;
					goodyMatrix.setValues(matrixValues);
					asset.setMatrix(goodyMatrix);
					// The stored position is the display centre itself, for example 240, 400 on a
					// 480 by 800 display.
					asset.setPosition(new Vector2D(display.getWidth()/2, display.getHeight()/2));
					Log.d(TAG, String.format("Matrix: %s", Arrays.toString(matrixValues)));
					
					// The new goody is appended to the session and made active, so later toolbar
					// actions apply to it.
					session.getGoodies().add(asset);
					session.setActiveAsset(asset);
					
					// Update views
					youbookController.getToolbarController().getMiniToolbarController().getGoodiesController().hide();
					youbookController.getToolbarController().getMiniToolbarController().update();
					
				// Goody is locked
				} else {
					
					// The Buy button starts a purchase of the goodies product; cancel only closes
					// the dialog.
					DialogInterface.OnClickListener buyGoodiesListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							purchaseItem(getString(R.string.in_apps_goodies));
						}
					};
					
					UIUtils.showAlertDialog(EditorActivity.this, getString(R.string.title_buy_goodies), getString(R.string.message_buy_goodies), getString(R.string.buy), buyGoodiesListener, getString(R.string.cancel), null);
				}
			}
		});
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		
    	// Stop flurry
    	FlurryAgent.onEndSession(this);
    	
		// Save session to file
    	String sessionCachePath = Environment.getExternalStorageDirectory() + getString(R.string.cache_session_file);
    	// Saves to the path onCreate reads on resume; a failed write is only logged.
    	boolean success = FileUtils.writeToFile(session.toJSON(), sessionCachePath);
    	Log.d(TAG, String.format("Cached session to %s : %s", sessionCachePath, String.valueOf(success)));
    	
		// Unregister purchase observer
		ResponseHandler.unregister(youbookPurchaseObserver);
        
        // Unregister InApp broadcast receiver
        unregisterReceiver(inAppAndShareReceiver);
	}

	private String getCacheDirectory() {
		// Plain concatenation, so the resource string supplies the leading separator.
		return Environment.getExternalStorageDirectory() + getString(R.string.cache_directory);
	}

	private String getAssetPath(String assetName) {
		// Used as the cache key for frames and goodies; the same asset name gives the same file.
		return getCacheDirectory() + String.format(getString(R.string.file_name_with_extension), assetName);
	}

	private void uploadBitmapToFacebook(Bitmap bitmap) {
		// The Facebook object is created on the first share and reused afterwards.
		if (facebook == null) {
			facebook = new Facebook(getString(R.string.facebook_app_id));
		}
		
		authorizeAndUploadToFacebook(bitmap);
	}
	
	private void authorizeAndUploadToFacebook(final Bitmap bitmap) {
		// Each share asks for authorization again; the upload runs only from onComplete, and error
		// and cancel cases show a toast.
		facebook.authorize(this, FACEBOOK_PERMISSIONS, -1, new Facebook.DialogListener() {
             @Override
             public void onComplete(Bundle values) {
            	 uploadPhoto(bitmap);
             }

             @Override
             public void onFacebookError(FacebookError error) {
            	 UIUtils.showLongToast(EditorActivity.this, R.string.message_photo_error);
             }
             
             @Override
             public void onError(DialogError e) {
            	 UIUtils.showLongToast(EditorActivity.this, R.string.message_photo_error);
             }

             @Override
             public void onCancel() {
            	 UIUtils.showLongToast(EditorActivity.this, R.string.message_cancelled);
             }
		});
	}
	
	private void uploadPhoto(Bitmap bitmap){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// JPEG at quality 100, so the uploaded bytes are a fresh compression of the rendered
		// bitmap.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] data = baos.toByteArray();

		Bundle params = new Bundle();
		params.putString("method", "photos.upload");
		params.putByteArray("picture", data);
		
		AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(facebook);
		// A null graph path with a method parameter makes this a REST-style call; the runner does
		// the request off the UI thread and reports to the listener.
		mAsyncRunner.request(null, params, "POST", new SampleUploadListener(), null);
	}

	/**
	 * Only onComplete is overridden; other request callbacks come from BaseRequestListener.
	 */
	public class SampleUploadListener extends BaseRequestListener {
		public void onComplete(final String response, final Object state) {
			// The request callback arrives off the UI thread, so the toast is posted to the UI
			// thread.
			EditorActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					UIUtils.showShortToast(EditorActivity.this, R.string.message_photo_uploaded);
				}
			});
		}
	}

	private void emailPhoto(Bitmap bitmap) {
		// Stays null if insertImage throws or returns null, and both cases end in the error toast
		// below.
		String path=null;

		try
		{
		   // The bitmap is stored as a MediaStore image titled with the app name, giving the
		   // chooser a content URI to attach.
		   path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, getString(R.string.app_name), null);
		}
		catch(Exception e)
		{
		    if(DEBUG) Log.v(TAG, e.getMessage());
		}

		if (path == null) {
			UIUtils.showShortToast(this, R.string.message_photo_error);
			return;
		}
		// Kept in the field so onActivityResult can delete the temporary MediaStore entry.
		imageUri = Uri.parse(path);
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_title));
		emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_message));
		emailIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
		emailIntent.setType("image/jpg");
		// The request code lets onActivityResult recognise the return from this chooser.
		startActivityForResult(Intent.createChooser(emailIntent,getString(R.string.share)), ACTION_EMAIL_SHARE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The entry is deleted whatever the result code, once the chooser returns.
		if(requestCode == ACTION_EMAIL_SHARE && imageUri != null) {
			getContentResolver().delete(imageUri, null, null);
		}
	}

	private void savePhoto(Bitmap bitmap) {
		// Application folder path
        File appFolder = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_folder));
        
        // If the folder already exists this stays true; otherwise it is the result of mkdirs, and
        // a false result ends the method with no message.
        boolean folderExists = true;
        
        if(!appFolder.exists()) {
        	folderExists = appFolder.mkdirs();
        }

        if(folderExists) {
        	try {
        		// Picture file path
        		File fileOutput = new File(appFolder.getAbsolutePath() + "/" + System.currentTimeMillis() + ".png");
        		
        		// File stream
        		FileOutputStream fos = new FileOutputStream(fileOutput);
        		bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        		// Closed only when compress and the write succeed; an IOException goes straight to
        		// the error toast.
        		fos.close();
        		
				// Insert it into Gallery
				ContentValues values = new ContentValues();
				// The bucket id is the folder path's hashCode, grouping these files under the app
				// name in the gallery.
				values.put(MediaStore.Images.ImageColumns.BUCKET_ID, appFolder.getAbsolutePath().hashCode());
				values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, getString(R.string.app_name));
				// A second clock read, so the title can differ slightly from the file name.
				values.put(MediaStore.Images.ImageColumns.TITLE, Long.toString(System.currentTimeMillis()));
				values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
				values.put(MediaStore.Images.ImageColumns.DATA, fileOutput.getAbsolutePath());
				// Registers the already written file with MediaStore so gallery apps list it.
				getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				
				UIUtils.showShortToast(this, R.string.message_image_saved);
			} catch (IOException e) {
				UIUtils.showShortToast(this, R.string.message_save_image_error);
			}
        }
	}
	
	private void uploadAndPostToTwitter(Bitmap bitmap) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Credentials saved by an earlier successful post; if either is missing, the login dialog
		// is shown.
		String username = sharedPreferences.getString(getString(R.string.pref_twitter_username), null);
		String password = sharedPreferences.getString(getString(R.string.pref_twitter_password), null);
		
		// No credentials saved, show login dialog
		if(username == null || password == null) { 
			showTwitterPostDialog(bitmap);
		} else { // Credentials saved, proceed to upload and post
			// The argument order of bitmap, username and password must match the casts in
			// doInBackground.
			new TwitterUploader().execute(bitmap, username, password);
		}
	}

	private void showTwitterPostDialog(final Bitmap bitmap) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		// Inflate twitter login layout
		View dialogContentView = getLayoutInflater().inflate(R.layout.twitter_login, null);
		
		// Obtain credentials inputs
		final EditText usernameEditText = (EditText) dialogContentView.findViewById(R.id.username);
		// Both fields are read when Login is pressed, so empty input is passed through as empty
		// strings.
		final EditText passwordEditText = (EditText) dialogContentView.findViewById(R.id.password);
		
		// Set layout
		builder.setView(dialogContentView);
		
		// Set title
		builder.setTitle(R.string.twitter);
		
		// Positive button
		builder.setPositiveButton(getString(R.string.login), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String username = usernameEditText.getText().toString();
				String password = passwordEditText.getText().toString();
				
				// Credentials from the dialog are stored only if this upload succeeds.
				new TwitterUploader().execute(bitmap, username, password);
			}
		});
		
		// Negative button
		builder.setNegativeButton(getString(R.string.cancel), null);
		
		// Show dialog
		builder.create().show();
	}
	
	/**
	 * Runs the TwitPic upload off the UI thread and reports the result with a toast.
	 */
	private class TwitterUploader extends AsyncTask<Object, Integer, Boolean>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			
			// Runs on the UI thread before doInBackground, giving immediate feedback.
			UIUtils.showShortToast(EditorActivity.this, R.string.message_twitter_uploading_photo);
		}

		@Override
		protected Boolean doInBackground(Object ... params)
		{
			Bitmap bitmap = (Bitmap) params[0];
			String username = (String) params[1];
			String password = (String) params[2];
			
			// Network work happens here, on the background thread.
			return uploadAndPostToTwitpic(bitmap, username, password);
		}
		
		@Override
		protected void onPostExecute(Boolean success)
		{
			super.onPostExecute(success);
			
			// The result is unboxed here; doInBackground returns a non-null Boolean.
			if(success) {
				UIUtils.showShortToast(EditorActivity.this, R.string.message_twitter_photo_posted);
			} else {
				UIUtils.showShortToast(EditorActivity.this, R.string.message_photo_error);
			}
		}
	}
	
	/**
	 * Returns false when the upload throws IOException or TwitPicException; otherwise it saves the
	 * credentials and returns true.
	 */
	private boolean uploadAndPostToTwitpic(Bitmap bitmap, String username, String password) {
		// Twitpic successfully uploaded
		boolean uploaded = true;
		
		try {
			// Get a TwitPic object with your account info.
            TwitPic twitpic = new TwitPic(username, password);
			// Get the image data as a byte array
            byte[] imageData = BitmapUtils.bitmapToBytes(bitmap);
            // Upload image to TwitPic
			twitpic.uploadAndPost(imageData, getString(R.string.share_message));
		} catch (IOException e) {
			uploaded = false;
			Log.e(TAG, e.getMessage());
		} catch (TwitPicException e) {
			uploaded = false;
			Log.e(TAG, e.getMessage());
		}
		
		// Save credentials if posted to twitter
		if (uploaded) {
			// Saving only after success means a failed login does not replace the stored
			// credentials.
			saveTwitterCredentials(username, password);
		}
		
		// Return end status of operation
		return uploaded;
	}
	
	private void saveTwitterCredentials(String username, String password) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(getString(R.string.pref_twitter_username), username);
		editor.putString(getString(R.string.pref_twitter_password), password);
		// commit writes synchronously, and this runs on the AsyncTask's background thread.
		editor.commit();
	}
	
	/**
	 * Receives billing callbacks through ResponseHandler while registered, and turns purchases
	 * into stored unlock flags.
	 */
	private class YoubookPurchaseObserver extends PurchaseObserver {
		
		public YoubookPurchaseObserver(Handler handler) {
			super(EditorActivity.this, handler);
		}

		@Override
		public void onBillingSupported(boolean supported) {
			if (supported) {
				// Restoring transactions replays earlier purchases through onPurchaseStateChange,
				// so unlock flags are set again on a new install.
				billingService.restoreTransactions();
			} else {
				UIUtils.showInAppDialog(EditorActivity.this, R.string.cannot_connect_title, R.string.cannot_connect_message);
			}
		}

		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload) {
			// Only the PURCHASED state changes anything; other states are ignored.
			if (purchaseState == Consts.PurchaseState.PURCHASED) {
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(EditorActivity.this);
				SharedPreferences.Editor editor = preferences.edit();
				
				if(itemId.equals(getString(R.string.in_apps_master_assets))) {// Item purchased is the collection of master photos
					// The master assets flag is only stored here, committed below; no picker on
					// this screen reads it.
					editor.putBoolean(getString(R.string.in_apps_master_assets), true);
				} else if(itemId.equals(getString(R.string.in_apps_goodies))) {
					// Committed at once because initGoodiesGrid reads the flag through
					// getUnlockedN and must see the new value.
					editor.putBoolean(getString(R.string.in_apps_goodies), true).commit();
					initGoodiesGrid();
				} else if(itemId.equals(getString(R.string.in_apps_frames))) {
					// Same order as goodies: commit first, then rebuild the gallery so every frame
					// shows as unlocked.
					editor.putBoolean(getString(R.string.in_apps_frames), true).commit();
					initFramesGallery();
				}
				
				// Commits the master assets flag; for the other two products it writes again what
				// was already committed.
				editor.commit();
				
				if (DEBUG) Log.d(TAG, "Sending intent to update UI");
			}
		}

		/**
		 * Purchase responses need no handling here; unlocking waits for the state change callback.
		 */
		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
			
		}

		@Override
		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
				// getPreferences uses a preferences file private to this activity, separate from
				// the default preferences that hold the unlock flags.
				SharedPreferences prefs = getPreferences(MODE_PRIVATE);
				SharedPreferences.Editor edit = prefs.edit();
				edit.putBoolean(getString(R.string.pref_in_app_initialized), true);
				edit.commit();
			}
		}
	}
	
}
