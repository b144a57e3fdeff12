// Stand-in for the in-app billing helper's purchase (Play billing is not reachable here; see
// BillingHelper).
package com.selnotro.books.billing;

/**
 * A purchase of one sku. Its signature verifies only when BillingHelper delivered it from a test's
 * BillingHelper.setTestPurchase; a purchase made any other way never verifies.
 */
public class BillingPurchase {

	private final String sku;

	/** Set by BillingHelper alone, when it delivers the test purchase. */
	boolean signatureValid;

	public BillingPurchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}

	/**
	 * @return whether the purchase's signature is valid.
	 */
	public boolean verify() {
		return signatureValid;
	}

	@Override
	public String toString() {
		return "BillingPurchase(" + sku + ")";
	}
}
