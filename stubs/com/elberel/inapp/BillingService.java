// Stand-in for the Android Market in-app billing service: no Market connection. Billing is always
// supported, but the stand-in always answers unpaid (a purchase request is answered
// RESULT_USER_CANCELED); only tests (in package com.elberel.inapp) may mark a product paid by
// adding it to paidProducts.
package com.elberel.inapp;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingService {
	public static class RequestPurchase {
		public final String mProductId;
		public final String mDeveloperPayload;

		public RequestPurchase(String productId, String developerPayload) {
			mProductId = productId;
			mDeveloperPayload = developerPayload;
		}
	}

	public static class RestoreTransactions {
		public RestoreTransactions() {
		}
	}

	/** Products marked paid; empty by default, changed only by tests in this package. */
	static final Set<String> paidProducts = Collections.synchronizedSet(new HashSet<String>());

	public BillingService() {
	}

	/** No Market to bind, so the context goes unused. */
	public void setContext(Context context) {
	}

	public boolean checkBillingSupported() {
		ResponseHandler.checkBillingSupportedResponse(true);
		return true;
	}

	public boolean requestPurchase(String productId, String developerPayload) {
		RequestPurchase request = new RequestPurchase(productId, developerPayload);
		if (paidProducts.contains(productId)) {
			ResponseHandler.responseCodeReceived(request, Consts.ResponseCode.RESULT_OK);
			ResponseHandler.purchaseResponse(Consts.PurchaseState.PURCHASED, productId, 1,
					System.currentTimeMillis(), developerPayload);
		} else {
			ResponseHandler.responseCodeReceived(request, Consts.ResponseCode.RESULT_USER_CANCELED);
		}
		return true;
	}

	public boolean restoreTransactions() {
		ResponseHandler.responseCodeReceived(new RestoreTransactions(), Consts.ResponseCode.RESULT_OK);
		List<String> paid;
		synchronized (paidProducts) {
			paid = new ArrayList<String>(paidProducts);
		}
		for (String productId : paid) {
			ResponseHandler.purchaseResponse(Consts.PurchaseState.PURCHASED, productId, 1,
					System.currentTimeMillis(), null);
		}
		return true;
	}

	public void unbind() {
	}
}
