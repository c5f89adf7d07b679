// Stand-in for the Android Market in-app billing response handler: hands each billing answer to
// the one registered PurchaseObserver (the last registered), or drops it if none is registered.
package com.elberel.inapp;

public class ResponseHandler {
	private static PurchaseObserver observer;

	public static synchronized void register(PurchaseObserver purchaseObserver) {
		observer = purchaseObserver;
	}

	public static synchronized void unregister(PurchaseObserver purchaseObserver) {
		if (observer == purchaseObserver) {
			observer = null;
		}
	}

	private static synchronized PurchaseObserver current() {
		return observer;
	}

	static void checkBillingSupportedResponse(boolean supported) {
		PurchaseObserver o = current();
		if (o != null) {
			o.postBillingSupported(supported);
		}
	}

	static void responseCodeReceived(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
		PurchaseObserver o = current();
		if (o != null) {
			o.postRequestPurchaseResponse(request, responseCode);
		}
	}

	static void responseCodeReceived(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
		PurchaseObserver o = current();
		if (o != null) {
			o.postRestoreTransactionsResponse(request, responseCode);
		}
	}

	/**
	 * Only posts to the observer; the sample's handler also records each purchase in its database
	 * before notifying, and this stub stores nothing.
	 */
	static void purchaseResponse(Consts.PurchaseState purchaseState, String productId, int quantity,
			long purchaseTime, String developerPayload) {
		PurchaseObserver o = current();
		if (o != null) {
			o.postPurchaseStateChange(purchaseState, productId, quantity, purchaseTime, developerPayload);
		}
	}
}
