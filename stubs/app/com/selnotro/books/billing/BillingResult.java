// Stand-in for the in-app billing helper's result (Play billing is not reachable here; see
// BillingHelper).
package com.selnotro.books.billing;

/**
 * The outcome of a billing operation: a response code (0 is success) and a message.
 */
public class BillingResult {

	static final int RESPONSE_OK = 0;
	static final int RESPONSE_ERROR = 6;
	static final int RESPONSE_ITEM_NOT_OWNED = 8;

	private final int response;
	private final String message;

	BillingResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return response == RESPONSE_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "BillingResult: " + message + " (response " + response + ")";
	}
}
