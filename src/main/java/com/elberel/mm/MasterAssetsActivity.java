/*
 * Hosts two tabs, each running its own activity, and drives in-app billing for them. onCreate
 * builds the tabs, creates the BillingService and purchase observer, and checks whether billing is
 * supported. onStart and onStop pair three things: the analytics session, the observer
 * registration, and a receiver that turns buy-request broadcasts into purchase requests. Purchase
 * results arrive in the inner observer, which records bought items as boolean flags in the default
 * SharedPreferences and then broadcasts a UI-update action. onDestroy unbinds the billing service,
 * so billing calls belong between onCreate and onDestroy.
 */
package com.elberel.mm;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.elberel.common.AdUtils;
import com.elberel.inapp.BillingService;
import com.elberel.inapp.Consts;
import com.elberel.inapp.PurchaseObserver;
import com.elberel.inapp.ResponseHandler;
import com.flurry.android.FlurryAgent;
import com.mobsandgeeks.utils.UIUtils;

public class MasterAssetsActivity extends TabActivity
{
	private static final String TAG = "Master Assets";

	/**
	 * Created on the UI thread in onCreate and handed to the purchase observer's constructor.
	 */
	private Handler handler;
	private YoubookPurchaseObserver youbookPurchaseObserver;
	private BillingService billingService;
	private TabHost tabHost;
	/**
	 * Built once in onCreate but registered only between onStart and onStop, so buy requests are
	 * handled only while the activity is started.
	 */
	private BroadcastReceiver inAppBroadcastReceiver;
	private static final boolean DEBUG = true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.master_assets);
		AdUtils.handleAds(this.getWindow().getDecorView(), this);

		tabHost = getTabHost();
		// Each tab's content is an Intent, so the tab runs GalsActivity or GuysActivity as a child
		// activity; the tag strings identify the tabs within the TabHost.
		TabHost.TabSpec gals = tabHost.newTabSpec("gals")
						.setIndicator(createTab(getString(R.string.gals)))
						.setContent(new Intent(this, GalsActivity.class));
		TabHost.TabSpec guys = tabHost.newTabSpec("guys")
						.setIndicator(createTab(getString(R.string.guys)))
						.setContent(new Intent(this, GuysActivity.class));

		tabHost.addTab(gals);
		tabHost.addTab(guys);

		// Setup in app purchase billing
		handler = new Handler();
		youbookPurchaseObserver = new YoubookPurchaseObserver(handler);
		billingService = new BillingService();
		billingService.setContext(this);
		ResponseHandler.register(youbookPurchaseObserver);
		// When this returns false, the same cannot-connect dialog that onBillingSupported(false)
		// uses is shown right away.
		boolean billingSupported = billingService.checkBillingSupported();
		if (!billingSupported)
		{
			UIUtils.showInAppDialog(this, R.string.cannot_connect_title,
							R.string.cannot_connect_message);
		}
		// Expects the broadcast to carry the product id under the extra_in_app_product_id key, and
		// forwards it to purchaseItem.
		inAppBroadcastReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				Bundle extras = intent.getExtras();
				String skuProductId = extras.getString(getString(R.string.extra_in_app_product_id));
				Log.d(TAG, "Received purchase order for: " + skuProductId);
				purchaseItem(skuProductId);
			}
		};
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		FlurryAgent.onStartSession(this, getString(R.string.flurry_api_key));
		// Paired with the unregister in onStop, so this observer is registered only while the
		// activity is started.
		ResponseHandler.register(youbookPurchaseObserver);
		Log.d(TAG, "Registered Purchase Observer");

		String buyInAppAction = getString(R.string.action_buy_in_app_product);
		IntentFilter intentFilter = new IntentFilter(buyInAppAction);
		registerReceiver(inAppBroadcastReceiver, intentFilter);
		Log.d(TAG, "Registered In App BR");
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
		ResponseHandler.unregister(youbookPurchaseObserver);
		unregisterReceiver(inAppBroadcastReceiver);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Releases the billing service set up in onCreate; the observer and receiver were already
		// unregistered in onStop.
		billingService.unbind();
	}

	/**
	 * Creates the actual tab view
	 */
	private View createTab(String title)
	{
		LayoutInflater inflater = getLayoutInflater();
		View tabView = inflater.inflate(R.layout.master_asset_tab, null);
		TextView tabTitle = (TextView) tabView.findViewById(R.id.title);
		tabTitle.setText(title);
		return tabView;
	}

	/**
	 * Requests the purchase of this in-app item
	 */
	private void purchaseItem(String skuProductId)
	{
		// The developer payload is passed as null. A false result shows the billing-not-supported
		// dialog, and nothing else is done here.
		boolean succeeded = billingService.requestPurchase(skuProductId, null);
		if (!succeeded)
		{
			UIUtils.showInAppDialog(this, R.string.billing_not_supported_title,
							R.string.billing_not_supported_message);
		}
	}

	private class YoubookPurchaseObserver extends PurchaseObserver
	{
		public YoubookPurchaseObserver(Handler handler)
		{
			super(MasterAssetsActivity.this, handler);
		}

		/**
		 * Reached after the billing check: supported leads to restoreTransactions, and unsupported
		 * leads to the same cannot-connect dialog that onCreate shows.
		 */
		@Override
		public void onBillingSupported(boolean supported)
		{
			if (supported)
			{
				billingService.restoreTransactions();
			}
			else
			{
				UIUtils.showInAppDialog(MasterAssetsActivity.this,
								R.string.cannot_connect_title, R.string.cannot_connect_message);
			}
		}

		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity,
						long purchaseTime, String developerPayload)
		{
			// Only PURCHASED changes anything; other states are ignored. The product id string
			// doubles as the preference key, so a purchased id equal to the in_apps_frames value
			// sets the flag stored under that same string to true. An id matching none of the
			// three leaves the prefs unchanged, but the commit and the UI-update broadcast still
			// run.
			if (purchaseState == Consts.PurchaseState.PURCHASED)
			{
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MasterAssetsActivity.this);
				SharedPreferences.Editor editor = prefs.edit();

				/*
				 * When the user purchases anything we read the skuProductId
				 * and update the corresponding SharedPreferences. These values
				 * will be used when we open the in-app store in order to
				 * enable/disable purchase buttons and enable locked asset
				 */
				if (itemId.equals(getString(R.string.in_apps_master_assets)))
				{
					editor.putBoolean(getString(R.string.in_apps_master_assets), true);
				}
				else if (itemId.equals(getString(R.string.in_apps_goodies)))
				{
					editor.putBoolean(getString(R.string.in_apps_goodies), true);
				}
				else if (itemId.equals(getString(R.string.in_apps_frames)))
				{
					editor.putBoolean(getString(R.string.in_apps_frames), true);
				}
				editor.commit();

				/*
				 * Send a broadcast to the tab activities to update
				 */
				Intent updateUiIntent = new Intent(getString(R.string.action_update_ui));
				// Sent after the commit, so any receiver that reads these preferences sees the new
				// values.
				sendBroadcast(updateUiIntent);
				Log.d(TAG, "Sending intent to update UI");
			}
		}

		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
						Consts.ResponseCode responseCode)
		{
			if (responseCode == Consts.ResponseCode.RESULT_OK)
			{
			}
			else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED)
			{
			}
			else
			{
			}
		}

		@Override
		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
						Consts.ResponseCode responseCode)
		{
			if (responseCode == Consts.ResponseCode.RESULT_OK)
			{
				// getPreferences gives this activity's own private preference file, not the
				// default one that holds the purchase flags, so pref_in_app_initialized has to be
				// read from that file. Only a RESULT_OK restore sets it.
				SharedPreferences prefs = getPreferences(MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean(getString(R.string.pref_in_app_initialized), true);
				editor.commit();
			}
		}
	}

}
