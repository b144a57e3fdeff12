// Stand-in for the in-app billing helper's inventory (Play billing is not reachable here; see
// BillingHelper).
package com.selnotro.books.billing;

/**
 * The purchases the user owns. Here the user owns nothing.
 */
public class BillingInventory {

	BillingInventory() {
	}

	/**
	 * @return the owned purchase of the sku, or null; always null, as nothing is owned.
	 */
	public BillingPurchase getPurchase(String sku) {
		return null;
	}
}
