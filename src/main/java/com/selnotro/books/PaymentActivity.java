/*
 * Runs one billing purchase for a book subscription and then records it. onCreate reads the book,
 * product, amount and subscription values from the intent and sets up BillingHelper, whose setup
 * callback launches the purchase flow. The billing result comes back through onActivityResult to
 * the helper and then to purchaseFinishListener, which checks the result, the signature and the
 * SKU. An accepted purchase is saved as pending JSON, added to the local purchased list and
 * confirmed on the server on a worker thread. Whether that call succeeds or fails, the activity
 * then opens ViewBookDetails for selectedBook and finishes.
 */
package com.selnotro.books;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selnotro.books.billing.BillingHelper;
import com.selnotro.books.billing.BillingPurchase;
import com.selnotro.books.billing.BillingResult;
import com.selnotro.books.common.CommonUtils;
import com.selnotro.books.common.SoapCalls;
import com.selnotro.books.model.Book;
import com.selnotro.books.model.PurchaseRequest;

import java.util.Arrays;
import java.util.LinkedList;

/**
 * Buys one book subscription through billing and confirms it on the book service.
 */
public class PaymentActivity extends Activity implements View.OnClickListener {

	/** The book being bought, set by the caller before this activity starts. */
	public static Book selectedBook;
	private TextView headerText;
	private Button backButton;
	Handler handler = new Handler();
	private ProgressDialog progressDialog;
	BillingHelper billingHelper;
	/**
	 * Copied from the intent extras in onCreate and read later by the purchase callback; a null
	 * productId fails the SKU check there, so the purchase is treated as an error.
	 */
	private String bookId, productId, amount, purcheshType, subscriptionSubType;
	/**
	 * Passed to launchPurchaseFlow; onActivityResult offers every result to billingHelper before
	 * the default handling.
	 */
	private int requestCode = 1;

	// Callback for when a purchase is finished
	BillingHelper.PurchaseFinishedListener purchaseFinishListener = new BillingHelper.PurchaseFinishedListener() {
		@Override
		public void onPurchaseFinished(BillingResult result, BillingPurchase purchase) {
			Log.d("inappbilling", "Purchase finished: " + result + ", purchase: " + purchase);

			// The checks short-circuit in order, so a missing helper or a failed result is caught
			// before the purchase is verified or its SKU compared; a SKU other than the one this
			// screen asked for is rejected like a failed payment.
			if (billingHelper == null || result.isFailure() || !verifyPurchase(purchase)
					|| !purchase.getSku().equals(productId)) {
				Log.d("inappbilling", "Error purchasing: " + result);
				String msg = getResources().getString(R.string.msg_purchase_book_error_on_payment);
				CommonUtils.showAlert(PaymentActivity.this, msg, "", true);
			} else {
				// The purchase is kept until the server confirms it; ViewHomePage retries it on
				// resume when the confirmation below fails.
				PurchaseRequest request = new PurchaseRequest();
				request.UserName = CommonUtils.getPreference(PaymentActivity.this, "USERNAME");
				request.BookId = bookId;
				request.ProductId = productId;
				request.Amount = amount;
				request.purcheshType = purcheshType;
				request.subscriptionSubType = subscriptionSubType;
				// Saved before the server call, so the purchase is still recorded if the
				// confirmation throws; only a completed confirmPurchaseBook call clears this
				// entry.
				CommonUtils.savePreference(PaymentActivity.this, "PREF_PURCHASED_BOOK_BUT_NOT_CONFIRMED_ON_SERVER",
						new Gson().toJson(request));
				// The book is unlocked locally at once, whatever the server confirmation later
				// does.
				addPurchasedBook(bookId);
				confirmPurchaseOnServer(request);
			}
		}
	};

	/**
	 * Adds the id to the comma-separated PREF_PURCHASED_BOOK list that CommonUtils reads.
	 */
	private void addPurchasedBook(String id) {
		// Example: a stored "3,5" splits to [3, 5], adding "7" gives "[3, 5, 7]", and the replaces
		// save "3,5,7"; an id already in the list is not added twice.
		String ids = (String) CommonUtils.getPreference(this, "PREF_PURCHASED_BOOK", "");
		LinkedList<String> purchasedIds = new LinkedList<String>(Arrays.asList(ids.split("\\s*,\\s*")));
		if (!purchasedIds.contains(id)) {
			purchasedIds.add(id);
		}
		// List.toString gives "[, 7]" for ["", "7"], which becomes ",7".
		CommonUtils.savePreference(this, "PREF_PURCHASED_BOOK",
				purchasedIds.toString().replace("[", "").replace("]", "").replace(", ", ","));
	}

	/**
	 * The SOAP call runs off the main thread, and the handler brings control back to it to close
	 * the dialog and open the book.
	 */
	private void confirmPurchaseOnServer(final PurchaseRequest request) {
		showProgress();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					SoapCalls.confirmPurchaseBook(PaymentActivity.this, request.UserName, request.BookId, request.ProductId,
							request.Amount, request.purcheshType, request.subscriptionSubType);
					// Reached only when confirmPurchaseBook returns without throwing, so an empty
					// pending entry means the server has the purchase.
					CommonUtils.savePreference(PaymentActivity.this, "PREF_PURCHASED_BOOK_BUT_NOT_CONFIRMED_ON_SERVER", "");
				} catch (Exception e) {
					// The purchase stays pending for ViewHomePage to confirm.
					e.printStackTrace();
				} finally {
					// Posting from the finally block opens the book after both success and
					// failure, on the main thread where views may be touched.
					handler.post(new Runnable() {
						@Override
						public void run() {
							hideProgress();
							openBook();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Hands the static selectedBook on to ViewBookDetails, then finishes so that Back does not
	 * return to this payment screen.
	 */
	private void openBook() {
		ViewBookDetails.selectedBook = selectedBook;
		startActivity(new Intent(this, ViewBookDetails.class));
		overridePendingTransition(0, 0);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtils.applyLocale(this);
		setContentView(R.layout.payment);
		bookId = getIntent().getStringExtra("BookId");
		productId = getIntent().getStringExtra("ProductId");
		amount = getIntent().getStringExtra("Amount");
		purcheshType = getIntent().getStringExtra("purcheshType");
		subscriptionSubType = getIntent().getStringExtra("subscriptionSubType");

		headerText = (TextView) findViewById(R.id.common_headertxtHeader);
		// selectedBook is read here, so the caller must set it before starting this activity.
		headerText.setText(selectedBook.BookName);
		((TextView) findViewById(R.id.payment_txtAmount)).setText("PKR " + amount);
		backButton = (Button) findViewById(R.id.common_headerimgBack);
		backButton.setOnClickListener(this);

		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
		billingHelper = new BillingHelper(this, base64EncodedPublicKey);
		// Setup reports back asynchronously, and the purchase flow is launched only from this
		// callback, so it never starts before billing is ready.
		billingHelper.startSetup(result -> {
			if (result.isSuccess()) {
				launchPurchase();
			} else {
				String msg = getResources().getString(R.string.msg_purchase_book_error_on_payment);
				CommonUtils.showAlert(PaymentActivity.this, msg, "", true);
			}
		});
	}

	private void launchPurchase() {
		try {
			// The last argument is the current time in milliseconds as a string; an
			// IllegalStateException from the helper closes the screen with a retry toast.
			billingHelper.launchPurchaseFlow(this, productId, requestCode, purchaseFinishListener,
					"" + System.currentTimeMillis());
		} catch (IllegalStateException e) {
			Toast.makeText(PaymentActivity.this, "Please retry in a few seconds.", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	boolean verifyPurchase(BillingPurchase purchase) {
		// A purchase is accepted only when its signature verifies.
		return purchase.verify();
	}

	public void showProgress() {
		// Skipped once the activity is finishing; hideProgress then dismisses whichever dialog was
		// created last, if any.
		if (!isFinishing()) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Loading...");
			progressDialog.show();
		}
	}

	public void hideProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			onBackPressed();
		}
	}

	public void showCommonMenu(View v) {
		CommonUtils.showCommonMenu(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
			// Reached only when billingHelper reports that the result was not its own.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
