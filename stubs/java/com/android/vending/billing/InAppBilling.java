package com.android.vending.billing;

import android.app.Activity;

/**
 * Stand-in for the store's in-app billing service, which is not rebuilt here. It takes the one
 * call the app makes and answers "not purchased" to every purchase, unless a test's own call to
 * setPaid has said otherwise.
 */
public class InAppBilling {

	private static boolean paid = false;

	/** For tests only: what the store answers to the purchases that follow. */
	public static void setPaid(boolean storeConfirmsPurchases) {
		paid = storeConfirmsPurchases;
	}

	/** Asks the store to buy productId; true when the store confirms the purchase. */
	public static boolean purchase(Activity activity, String productId) {
		return paid;
	}
}
