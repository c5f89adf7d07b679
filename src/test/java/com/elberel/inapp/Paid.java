package com.elberel.inapp;

/**
 * Test code alone marks billing products paid in the billing stand-in.
 */
public class Paid {

	public static void mark(String productId) {
		BillingService.paidProducts.add(productId);
	}

	public static void clear() {
		BillingService.paidProducts.clear();
	}
}
