// Stand-in for the in-app billing helper that drives Play billing. No store is reachable here, so
// it answers as for a user who pays nothing: setup succeeds, the inventory is empty and every
// purchase fails. Only a test can make a purchase succeed, with setTestPurchase. Listeners are
// answered at once, from inside the call.
package com.selnotro.books.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BillingHelper {

	public interface SetupFinishedListener {
		void onSetupFinished(BillingResult result);
	}

	public interface QueryInventoryListener {
		void onQueryInventoryFinished(BillingResult result, BillingInventory inventory);
	}

	public interface PurchaseFinishedListener {
		void onPurchaseFinished(BillingResult result, BillingPurchase purchase);
	}

	public interface ConsumeFinishedListener {
		void onConsumeFinished(BillingPurchase purchase, BillingResult result);
	}

	private static final String TAG = "BillingHelper";

	private static BillingPurchase testPurchase;

	/**
	 * For tests only: the next launchPurchaseFlow answers success with this purchase when it asks
	 * for the purchase's sku (and failure otherwise); either way the purchase is used up.
	 */
	public static void setTestPurchase(BillingPurchase purchase) {
		testPurchase = purchase;
	}

	/** For tests only: drops a purchase set with setTestPurchase and not yet used. */
	public static void clearTestPurchase() {
		testPurchase = null;
	}

	public BillingHelper(Context context, String base64PublicKey) {
	}

	public void startSetup(SetupFinishedListener listener) {
		if (listener != null) {
			listener.onSetupFinished(new BillingResult(BillingResult.RESPONSE_OK, "Setup successful."));
		}
	}

	public void queryInventoryAsync(QueryInventoryListener listener) {
		if (listener != null) {
			listener.onQueryInventoryFinished(new BillingResult(BillingResult.RESPONSE_OK, "Inventory refresh successful."),
					new BillingInventory());
		}
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseFinishedListener listener,
			String extraData) {
		BillingPurchase purchase = testPurchase;
		testPurchase = null;
		BillingResult result;
		if (purchase != null && sku != null && sku.equals(purchase.getSku())) {
			purchase.signatureValid = true;
			result = new BillingResult(BillingResult.RESPONSE_OK, "Success");
		} else {
			purchase = null;
			result = new BillingResult(BillingResult.RESPONSE_ERROR, "Billing is not available; " + sku + " not bought.");
		}
		Log.d(TAG, "purchase of " + sku + ": " + result);
		if (listener != null) {
			listener.onPurchaseFinished(result, purchase);
		}
	}

	/**
	 * @return false: purchases are answered in launchPurchaseFlow, so no activity result belongs
	 *         to billing.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void consumeAsync(BillingPurchase purchase, ConsumeFinishedListener listener) {
		BillingResult result;
		if (purchase != null && purchase.verify()) {
			result = new BillingResult(BillingResult.RESPONSE_OK, "Successful consume of sku " + purchase.getSku());
		} else {
			result = new BillingResult(BillingResult.RESPONSE_ITEM_NOT_OWNED, "Item not owned.");
		}
		if (listener != null) {
			listener.onConsumeFinished(purchase, result);
		}
	}

	/**
	 * Nothing is held, so nothing is released; the helper stays usable (ViewGoToPro disposes of it
	 * right before launching a purchase).
	 */
	public void dispose() {
	}
}
