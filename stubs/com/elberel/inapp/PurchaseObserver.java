// Stand-in for the Android Market in-app billing observer: receives the billing answers and runs
// each callback on the thread of the given Handler.
package com.elberel.inapp;

import android.app.Activity;
import android.os.Handler;

public abstract class PurchaseObserver {
	private final Handler handler;

	/**
	 * The activity argument is ignored here, whereas the Market billing sample's observer keeps it
	 * to start the buy page; this stub never opens one.
	 */
	public PurchaseObserver(Activity activity, Handler handler) {
		this.handler = handler;
	}

	public abstract void onBillingSupported(boolean supported);

	public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity,
			long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request,
			Consts.ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
			Consts.ResponseCode responseCode);

	void postBillingSupported(final boolean supported) {
		handler.post(new Runnable() {
			public void run() {
				onBillingSupported(supported);
			}
		});
	}

	void postPurchaseStateChange(final Consts.PurchaseState purchaseState, final String itemId, final int quantity,
			final long purchaseTime, final String developerPayload) {
		handler.post(new Runnable() {
			public void run() {
				onPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime, developerPayload);
			}
		});
	}

	void postRequestPurchaseResponse(final BillingService.RequestPurchase request,
			final Consts.ResponseCode responseCode) {
		handler.post(new Runnable() {
			public void run() {
				onRequestPurchaseResponse(request, responseCode);
			}
		});
	}

	void postRestoreTransactionsResponse(final BillingService.RestoreTransactions request,
			final Consts.ResponseCode responseCode) {
		handler.post(new Runnable() {
			public void run() {
				onRestoreTransactionsResponse(request, responseCode);
			}
		});
	}
}
