package com.elberel.mm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.elberel.common.AdUtils;
import com.flurry.android.FlurryAgent;
import com.mobsandgeeks.utils.ApplicationUtils;
import com.mobsandgeeks.utils.BitmapUtils;
import com.mobsandgeeks.utils.ContentProviderUtils;
import com.mobsandgeeks.utils.DeviceUtils;
import com.mobsandgeeks.utils.FileUtils;

/**
 * Shows the chosen master asset fitted to the screen and offers three ways to get a user photo:
 * camera, gallery or the last cached photo. The asset is picked by the gal or guy index extra of
 * the starting intent.
 */
public class ChoosePhotoActivity extends Activity implements View.OnClickListener {

    // Debugging
    private static final String TAG = ChoosePhotoActivity.class.getName();

    // Intents
    private static final int PICK_PHOTO = 1;

    // Views
    private ImageView masterAssetPreview;
    private ImageButton takePhotoButton;
    private ImageButton choosePhotoButton;
    private ImageButton useLastPhotoButton;
    private ImageView thumbnailImageView;
    private ImageButton goBackButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.choose_photo);

        // Handle ads
        AdUtils.handleAds(getWindow().getDecorView(), this);

        // Find views
        masterAssetPreview = (ImageView) findViewById(R.id.master_asset_preview);
        takePhotoButton = (ImageButton) findViewById(R.id.take_a_photo);
        choosePhotoButton = (ImageButton) findViewById(R.id.choose_a_photo);
        useLastPhotoButton = (ImageButton) findViewById(R.id.use_last_photo);
        thumbnailImageView = (ImageView) findViewById(R.id.thumbnail);
        goBackButton = (ImageButton) findViewById(R.id.go_back);

        // Set preview image
        Display display = getWindowManager().getDefaultDisplay();
        // The preview is built at full screen size on first use and read back from the cache after
        // that.
        masterAssetPreview.setImageBitmap(getMasterAsset(display.getWidth(),
                display.getHeight()));

        // Set listeners
        takePhotoButton.setOnClickListener(this);
        choosePhotoButton.setOnClickListener(this);
        useLastPhotoButton.setOnClickListener(this);
        goBackButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Hide take_a_photo_button if there's no camera
        if (!DeviceUtils.hasCamera(this)) {
            takePhotoButton.setVisibility(View.INVISIBLE);
        }

        // Hide use_last_photo button if there's no photo
        String userPhotoPath = Environment.getExternalStorageDirectory() +
                getString(R.string.cached_user_photo_path);
        // Checked on every resume, not once in onCreate, because a cached photo can appear while
        // another screen is in front. Visibility is set both ways so the button comes back.
        if (!FileUtils.exists(userPhotoPath)) {
            useLastPhotoButton.setVisibility(View.INVISIBLE);
        } else {
            useLastPhotoButton.setVisibility(View.VISIBLE);
        }

        // Show last photo thumb nail
        String thumbNailPathName = Environment.getExternalStorageDirectory() +
                getString(R.string.cached_last_photo_thumbnail);
        // When no thumbnail file exists, the view keeps whatever image it already had.
        if (FileUtils.exists(thumbNailPathName)) {
            thumbnailImageView.setImageBitmap(BitmapFactory.decodeFile(thumbNailPathName));
        }
    }


    /**
     * Click callback for the views.
     *
     * @param view the clicked view
     */
    @Override
    public void onClick(View view) {

        // Launch preview
        if (view == takePhotoButton) {
            // The camera preview is started by its action. The cached photo extra here is the
            // path relative to external storage, while the reuse and gallery paths pass absolute
            // paths.
            Intent take = new Intent(getString(R.string.action_camera_preview));
            take.putExtra(getString(R.string.extra_master_asset), getMasterAssetPath());
            take.putExtra(getString(R.string.extra_cached_user_photo_path),
                    getString(R.string.cached_user_photo_path));
            take.putExtra(getString(R.string.extra_flurry_api_key),
                    getString(R.string.flurry_api_key));
            startActivity(take);
        }

        // Pick from gallery
        else if (view == choosePhotoButton) {
            Intent pick = new Intent(Intent.ACTION_PICK);
            pick.setType("image/*");
            startActivityForResult(pick, PICK_PHOTO);
        }

        // Reuse last photo
        else if (view == useLastPhotoButton) {
            String userPhotoPathName = Environment.getExternalStorageDirectory() +
                    getString(R.string.cached_user_photo_path);
            Intent reuse = new Intent(this, EditorActivity.class);
            reuse.putExtra(getString(R.string.extra_master_asset), getMasterAssetPath());
            reuse.putExtra(getString(R.string.extra_user_photo), userPhotoPathName);
            startActivity(reuse);
        }

        // Go back to previous page
        else if (view == goBackButton) {
            finish();
        }
    }

    /**
     * Intent call back for data obtained from PICK_PHOTO.
     *
     * @param requestCode
     * @param resultCode
     * @param intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Other request codes and cancelled picks only reach the log below.
        if (requestCode == PICK_PHOTO && resultCode == Activity.RESULT_OK) {
            Uri selectedImage = intent.getData();
            String absolutePhotoPath = ContentProviderUtils.absolutePathForImageUri(this,
                    selectedImage);
            // A null path means the picked URI could not be mapped to a file. Nothing is saved or
            // started then.
            if (absolutePhotoPath != null) {
                Display display = getWindowManager().getDefaultDisplay();

                // Resize and crop image
                Bitmap userPhotoBitmap = BitmapUtils.decodeLargeFile(absolutePhotoPath);
                // Scaled to twice the screen in each dimension. For example, a 480x800 display
                // gives a 960x1600 bitmap.
                userPhotoBitmap = BitmapUtils.resizeAndCropBitmap(userPhotoBitmap,
                        display.getWidth() * 2, display.getHeight() * 2);

                // Save resized and cropped image
                String resizedPhotoPath = Environment.getExternalStorageDirectory() +
                        getString(R.string.cached_user_photo_path);
                // Overwrites the same file that the use-last-photo button reads.
                BitmapUtils.writeToFile(userPhotoBitmap, resizedPhotoPath);

                // Start editor activity
                Intent editor = new Intent(this, EditorActivity.class);
                editor.putExtra(getString(R.string.extra_master_asset), getMasterAssetPath());
                editor.putExtra(getString(R.string.extra_user_photo), resizedPhotoPath);
                startActivity(editor);
            }
        }
        Log.d(TAG, "" + requestCode + " " + resultCode);
    }

    /**
     * Get absolute cache directory.
     *
     * @return absolute cache directory path
     */
    private String getCacheDirectory() {
        return Environment.getExternalStorageDirectory() + getString(R.string.cache_directory);
    }

    /**
     * Get absolute cached master asset path.
     *
     * @return absolute cached master asset path
     */
    private String getMasterAssetPath() {
        // The file name comes from the asset name, so each asset gets its own cache file.
        return getCacheDirectory() + String.format(getString(R.string.file_name_with_extension),
                getAssetName());
    }

    /**
     * Get asset name.
     *
     * @return the gal asset name, or the guy asset name if no gal index was given
     */
    private String getAssetName() {
        // Figure out name of master asset
        Bundle extras = getIntent().getExtras();
        // The gal index wins when both are present, and -1 marks an absent extra. The intent must
        // carry extras. If neither index is present, idx stays -1 and the formatted number is 0.
        int idx = extras.getInt(getString(R.string.extra_gal_master_asset_index), -1);
        String assetName;
        if (idx == -1) {
            idx = extras.getInt(getString(R.string.extra_guy_master_asset_index), -1);
            // Indices are 0-based grid positions while resource names are 1-based: position 0
            // gives number 1.
            assetName = String.format(getString(R.string.res_guy_asset), idx + 1);
        } else {
            assetName = String.format(getString(R.string.res_gal_asset), idx + 1);
        }
        return assetName;
    }

    /**
     * Create master asset based on screen resolution.
     *
     * @param width
     * @param height
     * @return the cached or newly created master asset
     */
    private Bitmap getMasterAsset(int width, int height) {
        // Both source bitmaps are decoded even when the cached file is used.
        String assetName = getAssetName();
        String assetAlphaName = getAssetAlphaName();
        Bitmap assetBitmap = BitmapFactory.decodeResource(getResources(),
                ApplicationUtils.getDrawableIdForName(this, assetName));
        Bitmap assetOverlayBitmap = BitmapFactory.decodeResource(getResources(),
                ApplicationUtils.getDrawableIdForName(this, assetAlphaName));

        // Locate cache
        String cacheDir = getCacheDirectory();
        String masterAssetFileName = getMasterAssetPath();

        Bitmap masterAsset = null;
        // Retrieve master asset from cache
        if (FileUtils.exists(masterAssetFileName)) {
            if (BuildConfig.DEBUG) {
                Log.d(TAG, "Reading from " + masterAssetFileName);
            }
            masterAsset = BitmapFactory.decodeFile(masterAssetFileName);
        }

        // Create master asset and add it to the cache
        else {
            // Add alpha channel
            masterAsset = BitmapUtils.combineAlphaChannel(assetBitmap, assetOverlayBitmap);

            // Resize and crop bitmap to fit screen
            masterAsset = BitmapUtils.resizeAndCropBitmap(masterAsset, width, height);

            // Save master asset to cache
            FileUtils.createDirsIfNotExists(cacheDir);
            BitmapUtils.writeToFile(masterAsset, masterAssetFileName);
        }
        return masterAsset;
    }

    /**
     * Get asset alpha name.
     *
     * @return the gal alpha name, or the guy alpha name if no gal index was given
     */
    private String getAssetAlphaName() {
        String assetAlphaName = null;
        Bundle extras = getIntent().getExtras();

        // Must follow the same selection rule as getAssetName, so the alpha image matches the
        // asset.
        int idx = extras.getInt(getString(R.string.extra_gal_master_asset_index), -1);
        if (idx == -1) {
            idx = extras.getInt(getString(R.string.extra_guy_master_asset_index), -1);
            assetAlphaName = String.format(getString(R.string.res_guy_alpha), idx + 1);
        } else {
            assetAlphaName = String.format(getString(R.string.res_gal_alpha), idx + 1);
        }

        return assetAlphaName;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onEndSession in onStop so each visible period is one Flurry session.
        FlurryAgent.onStartSession(this, getString(R.string.flurry_api_key));
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

}
