/*
 * Shows a grid of guy thumbnails in which the first few can be used and the rest stay locked until
 * an in-app purchase is recorded. initGuysGrid builds one MetaAsset per guy from the n_guys count
 * and marks index i locked when i is at or past the count from getUnlockedN. Tapping an unlocked
 * cell starts ChoosePhotoActivity with the cell position as the guy index. Tapping a locked cell
 * opens a dialog whose buy button broadcasts a purchase request. An UpdateUIReceiver is registered
 * only between onResume and onPause, and updateUI rebuilds the grid so the lock states follow the
 * stored purchase flag.
 */
package com.elberel.mm;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.elberel.youbook.AssetAdapter;
import com.elberel.youbook.model.MetaAsset;
import com.mobsandgeeks.utils.ApplicationUtils;
import com.mobsandgeeks.utils.UIUtils;
import com.mobsandgeeks.utils.UpdateUIListener;
import com.mobsandgeeks.utils.UpdateUIReceiver;

import java.util.ArrayList;
import java.util.List;

public class GuysActivity extends Activity implements UpdateUIListener {

	// Debugging
	private static final String TAG = "GuysActivity";
	/**
	 * Controls whether the buy handler logs that the purchase request was sent.
	 */
	private static final boolean DEBUG = true;


	// BroadcastReceiver for receiving UI update messages
	private UpdateUIReceiver uiBroadcastReceiver;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set view
		setContentView(R.layout.master_assets_grid);

		// Initialize grid with Master Assets
		initGuysGrid();

		// Create uiBroadcastReceiver
		uiBroadcastReceiver = new UpdateUIReceiver(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Register UI receiver to receive UI update intents
		IntentFilter intentFilter = new IntentFilter(getString(R.string.action_update_ui));
		// This call is paired with the unregisterReceiver call in onPause, so update broadcasts
		// arrive only while the activity is in the foreground. The receiver is created in
		// onCreate, so it exists before the first onResume.
		registerReceiver(uiBroadcastReceiver, intentFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Unregister UI receiver
		unregisterReceiver(uiBroadcastReceiver);
	}

	/**
	 * Set up listener for grid.
	 */
	private void initGuysGrid() {

		// Create MetaAsssets
		List<MetaAsset> guyMasterAssets = new ArrayList<MetaAsset>();
		// Both counts are string resources parsed as integers, so each must hold a numeric value.
		int nAssets = Integer.parseInt(getString(R.string.n_guys));
		final int nUnlocked = getUnlockedN();
		for (int i = 0; i < nAssets; ++i) {
			// For example, if three guys are unlocked, indices 0 to 2 are open and every later
			// index is locked.
			boolean locked = i >= nUnlocked;
			// Drawable names use a one-based number, so index 0 maps to the first guy thumbnail.
			// ChoosePhotoActivity adds one to the index it receives in the same way.
			String drawableName = String.format(getString(R.string.res_guy_thumb), (i + 1));
			guyMasterAssets.add(new MetaAsset(
					ApplicationUtils.getDrawableIdForName(this, drawableName), locked));
		}

		// Populate grid using custom adapter
		GridView masterAssetsGridView = (GridView) findViewById(R.id.master_assets_grid);
		AssetAdapter masterAssetsAdapter = new AssetAdapter(this, android.R.layout.simple_list_item_1,
				guyMasterAssets, R.layout.asset);
		masterAssetsGridView.setAdapter(masterAssetsAdapter);

		// Set click listener
		masterAssetsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The grid position equals the list index and is checked against the nUnlocked
				// value captured when the grid was built. A new purchase only changes this check
				// after the grid is rebuilt.
				if (position < nUnlocked) {

					// Start ChoosePhotoActivity
					Intent choosePhotoIntent = new Intent(GuysActivity.this,
							ChoosePhotoActivity.class);
					// Only the guy index extra is set. ChoosePhotoActivity reads this one because
					// the gal index is absent and defaults to -1.
					choosePhotoIntent.putExtra(
							getString(R.string.extra_guy_master_asset_index),
							position);
					startActivity(choosePhotoIntent);

				} else {

					// Show upgrade dialog
					DialogInterface.OnClickListener buyArtsListener = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							// Broadcast buy intent
							Intent buyIntent = new Intent(
									getString(R.string.action_buy_in_app_product));
							buyIntent.putExtra(getString(R.string.extra_in_app_product_id),
									getString(R.string.in_apps_master_assets));
							// The purchase request is broadcast, and this handler does not change
							// the grid itself.
							sendBroadcast(buyIntent);
							if (DEBUG) {
								Log.d(TAG, "Purchase request for MA sent");
							}
						}
					};

					UIUtils.showAlertDialog(
							GuysActivity.this,
							getString(R.string.title_buy_master_assets),
							getString(R.string.message_buy_master_assets),
							getString(R.string.buy),
							buyArtsListener,
							getString(R.string.cancel),
							null);
				}
			}
		});
	}

	/**
	 * Get N unlocked asset.
	 *
	 * @return number of unlocked assets
	 */
	private int getUnlockedN() {
		boolean isPaid;
		// The default shared preferences, where MasterAssetsActivity records the purchase.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		isPaid = prefs.getBoolean(getString(R.string.in_apps_master_assets), false);
		// When the purchase flag is set, every guy is unlocked; otherwise only n_unlocked_guys
		// are. A missing flag reads as false.
		return isPaid ? Integer.parseInt(getString(R.string.n_guys)) :
				Integer.parseInt(getString(R.string.n_unlocked_guys));
	}

	/**
	 * UpdateUIListener interface method.
	 */
	@Override
	public void updateUI() {
		// Rebuilding creates a new adapter and click listener and reads nUnlocked from preferences
		// again.
		initGuysGrid();
	}

}
