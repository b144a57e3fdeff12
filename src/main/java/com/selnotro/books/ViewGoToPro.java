/*
 * Offers the premium upgrade as an in-app purchase and records it both in local preferences and on
 * the server. onCreate builds the screen and starts the billing helper; once setup succeeds,
 * queryInventoryListener checks whether an "upgrade" purchase is already owned and consumes it
 * when the stored PREF_ISUPGRADE flag is absent or "false". Tapping the upgrade button checks the
 * login and upgrade preferences before launching the purchase flow. onActivityResult hands the
 * result to the helper, which reports back through purchaseFinishListener. A verified purchase
 * sets PREF_ISUPGRADE to "true" and reportUpgradeToServer sends the payment on a worker thread,
 * returning to the UI thread through handler.
 */
package com.selnotro.books;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selnotro.books.common.CommonUtils;
import com.selnotro.books.common.SoapCalls;
import com.selnotro.books.billing.BillingHelper;
import com.selnotro.books.billing.BillingInventory;
import com.selnotro.books.billing.BillingPurchase;
import com.selnotro.books.billing.BillingResult;
import com.selnotro.books.model.UserStatus;

import customviews.MyButton;
import customviews.MyTextView;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class ViewGoToPro extends Activity implements View.OnClickListener
{
	private TextView headerText;
	private Button backButton;
	/**
	 * Created when the activity is constructed on the UI thread, so runnables posted to it from
	 * the worker thread in reportUpgradeToServer run on the UI thread.
	 */
	Handler handler = new Handler();
	/**
	 * Replaced on every showProgress call, so hideProgress can only dismiss the most recently
	 * shown dialog.
	 */
	private ProgressDialog progressDialog;
	private MyButton gotoProButton;
	/**
	 * Points at the newest screen: onCreate finishes any earlier one so at most one stays open,
	 * and onDestroy clears it only if it still points at this activity.
	 */
	private static ViewGoToPro instance;
	private boolean isTablet;
	/**
	 * Created in onCreate and shared by the inventory query, the consumption, the purchase flow
	 * and onActivityResult; the listeners treat a null value as a disposed helper and stop.
	 */
	BillingHelper billingHelper;

	// Does the user have the premium upgrade?
	boolean isPremium = false;

	// Callback for when a consumption is finished
	BillingHelper.ConsumeFinishedListener consumeFinishListener = new BillingHelper.ConsumeFinishedListener()
	{
		@Override
		public void onConsumeFinished(BillingPurchase purchase, BillingResult result)
		{
			// Runs whether or not the consumption succeeded, since result is never examined; it
			// only closes any open progress dialog.
			CommonUtils.logMessage("mConsumeFinishListener consume success fully");
			hideProgress();
		}
	};
	
	// Listener that's called when we finish querying the items and subscriptions we own
	BillingHelper.QueryInventoryListener queryInventoryListener = new BillingHelper.QueryInventoryListener()
	{
		@Override
		public void onQueryInventoryFinished(BillingResult result, BillingInventory inventory)
		{
			CommonUtils.logMessage("Query inventory finished.");
			Log.d("inappbilling", "Query inventory finished.");

			// Have we been disposed of in the meantime? If so, quit.
			if (billingHelper == null)
				return;

			// Is it a failure?
			if (result.isFailure())
			{
				Log.i("inappbilling", "Failed to query inventory: " + result);
				CommonUtils.logMessage("Failed to query inventory: " + result);
				hideProgress();
			}
			else
			{// Query inventory was successful.
				Log.d("inappbilling", "Query inventory was successful.");
				CommonUtils.logMessage("Query inventory was successful.");

				// Do we have the premium upgrade?
				BillingPurchase premiumPurchase = inventory.getPurchase("upgrade");
				// The null check comes first so verify is never called on a missing purchase; an
				// owned purchase whose signature fails leaves isPremium false.
				isPremium = (premiumPurchase != null && verifyPurchase(premiumPurchase));
				Log.d("inappbilling", "User is " + (isPremium ? "PREMIUM" : "NOT PREMIUM"));
				CommonUtils.logMessage("User is " + (isPremium ? "PREMIUM" : "NOT PREMIUM"));

				Log.d("inappbilling", "Initial inventory query finished; enabling main " + "UI.");

				String isUpgrade = CommonUtils.getPreference(ViewGoToPro.this,"PREF_ISUPGRADE");
				// Consumption is chosen only when an upgrade is owned and the flag is null or
				// "false" in any case; for example, an owned purchase with PREF_ISUPGRADE "true"
				// skips consumption and just hides the progress dialog.
				if (premiumPurchase != null && (isUpgrade==null || isUpgrade.equalsIgnoreCase("false")))
				{
					CommonUtils.logMessage("premiumPurchase != null and isUpgrade is true");
					billingHelper.consumeAsync(premiumPurchase, consumeFinishListener);
				}
				else
				{
					CommonUtils.logMessage("premiumPurchase == null or isUpgrade is false");
					hideProgress();
				}
			}
		}
	};

	// Callback for when a purchase is finished
	BillingHelper.PurchaseFinishedListener purchaseFinishListener = new BillingHelper.PurchaseFinishedListener()
	{
		@Override
		public void onPurchaseFinished(BillingResult result, BillingPurchase purchase)
		{
			Log.d("inappbilling", "Purchase finished: " + result + ", purchase: " + purchase);

			// Checked in order: missing helper, failed result, failed signature. Each shows the
			// same payment error alert, and only a result that passes all three reaches the
			// success branch.
			if (billingHelper == null)
			{
				String msg = getResources().getString(R.string.msg_purchase_book_error_on_payment);
				CommonUtils.showAlert(ViewGoToPro.this, msg, "",true);
			}
			else if (result.isFailure())
			{
				Log.d("inappbilling", "Error purchasing: " + result);
				CommonUtils.logMessage("Error purchasing: " + result);
				String msg = getResources().getString(R.string.msg_purchase_book_error_on_payment);
				CommonUtils.showAlert(ViewGoToPro.this, msg, "",true);
			}
			else if (!verifyPurchase(purchase))
			{
				Log.d("inappbilling", "Error purchasing. Authenticity verification failed.");
				CommonUtils.logMessage("Error purchasing. Authenticity verification failed.");
				String msg = getResources().getString(R.string.msg_purchase_book_error_on_payment);
				CommonUtils.showAlert(ViewGoToPro.this, msg, "",true);
			}
			else
			{
				Log.d("inappbilling", "Purchase successful.");

				// Only the "upgrade" SKU is acted on; any other successful SKU produces nothing
				// beyond the log line above.
				if (purchase.getSku().equals("upgrade"))
				{
					// bought the premium upgrade!
					Log.d("inappbilling", "Purchase is premium upgrade. Congratulating user.");

					Log.d("inappbilling", "Thank you for upgrading to premium!");
					CommonUtils.logMessage("Purchase is premium upgrade. Congratulating user.");
					isPremium = true;
					
					// Saving "true" makes onClick refuse a second purchase and makes the inventory
					// query skip consumption on later visits.
					CommonUtils.savePreference(ViewGoToPro.this, "PREF_ISUPGRADE", "true");
					
					isPremium = true;
					
					// Runs after the preference is saved, so a failed server report still leaves
					// the upgrade recorded locally.
					reportUpgradeToServer();
				}
			}
			
		}
	};
	/**
	 * Passed to launchPurchaseFlow; the helper uses it in handleActivityResult to recognise the
	 * purchase result.
	 */
	private int requestCode=1;

	private void reportUpgradeToServer()
	{
		// Shown on the UI thread before the worker starts; the finally block posts hideProgress,
		// so the dialog closes both on success and after either caught exception.
		showProgress();
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				try
				{
					// The username comes from preferences stored at login and identifies the
					// account to SoapCalls.getPayment.
					String userName = 	CommonUtils.getPreference(ViewGoToPro.this,"USERNAME"); 
					CommonUtils.logMessage("SoapCalls.Payment->UserName :"+userName);
					
					String response = SoapCalls.getPayment(ViewGoToPro.this, userName);
					
					CommonUtils.logMessage("CallWebserviceToSetDataOnServer->"+response);
					// The parsed UserStatus list is not stored; the success alert follows whenever
					// getPayment and parsing return without a checked exception.
					CommonUtils.parseList(new UserStatus(),response);
					
					// Posted through handler because this code runs on the worker thread; it is
					// queued before the hideProgress runnable from finally, so the alert comes
					// first.
					handler.post(new Runnable()
					{	
						@Override
						public void run()
						{
							String msg = getResources().getString(R.string.msg_success_upgraded);
							CommonUtils.logMessage("Thank you for upgrading to premium!");
							CommonUtils.showAlert(ViewGoToPro.this, msg, "",false);
						}
					});
				}
				catch (IOException e1)
				{
					// Network and parse errors are only logged here; the user sees no alert, only
					// the dialog closing.
					e1.printStackTrace();
					CommonUtils.logMessage("CallWebserviceToSetDataOnServer->IOExceptio"+e1.getMessage());
				}
				catch (XmlPullParserException e2)
				{
					CommonUtils.logMessage("CallWebserviceToSetDataOnServer->IOExceptio"+e2.getMessage());
					e2.printStackTrace();
				}
				finally
				{
					handler.post(new Runnable()
					{

						@Override
						public void run()
						{
							hideProgress();
						}
					});
				}
			}
		}).start();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		CommonUtils.logMessage("GotoPro->onCreate");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The isTablet resource lets tablets rotate with the sensor and locks other devices to
		// portrait.
		isTablet = getResources().getBoolean(R.bool.isTablet);
		if (isTablet)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		else
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.go_to_pro);
		// Finishing the previous instance before replacing the static reference keeps a single
		// upgrade screen on the back stack.
		if (instance != null)
			instance.finish();
		instance = this;
		headerText = (TextView) findViewById(R.id.common_headertxtHeader);
		headerText.setText(getResources().getString(R.string.Gotopro));

		backButton = (Button) findViewById(R.id.common_headerimgBack);
		backButton.setOnClickListener(this);

		gotoProButton = (MyButton) findViewById(R.id.gotopro_btnGotoPro);
		gotoProButton.setOnClickListener(this);
		
		MyTextView txtBenifits1 = (MyTextView)findViewById(R.id.gotopro_txtBenifits1);
		MyTextView txtBenifits2 = (MyTextView)findViewById(R.id.gotopro_txtBenifits2);
		MyTextView txtBenifits3 = (MyTextView)findViewById(R.id.gotopro_txtBenifits3);
		
		// In Urdu mode the bullet goes in the third (right) drawable slot for right-to-left text;
		// otherwise it goes in the first (left) slot.
		if(SelnotroApplication.isUrdu)
		{
		txtBenifits1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.goto_pro_bullet, 0);
		txtBenifits2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.goto_pro_bullet, 0);
		txtBenifits3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.goto_pro_bullet, 0);
		}
		else
		{
			txtBenifits1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.goto_pro_bullet,0,  0, 0);
			txtBenifits2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.goto_pro_bullet,0,  0, 0);
			txtBenifits3.setCompoundDrawablesWithIntrinsicBounds(R.drawable.goto_pro_bullet,0,  0, 0);
		}
		
	    String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

	    // Create the helper, passing it our context and the public key to verify signatures with
	    billingHelper = new BillingHelper(this, base64EncodedPublicKey);
	    // The inventory is queried only when setup succeeds; on failure nothing further happens
	    // and no error is shown.
	    billingHelper.startSetup(result -> { if (result.isSuccess()) billingHelper.queryInventoryAsync(queryInventoryListener); });
		CommonUtils.loadHomeCategories(ViewGoToPro.this);
	}

	@Override
	protected void onDestroy()
	{
		// Cleared only when it still points here, because a newer instance's onCreate may already
		// have replaced it.
		if (instance == this)
			instance = null;
		super.onDestroy();
	}

	public void showCommonMenu(View v)
	{
		CommonUtils.showCommonMenu(ViewGoToPro.this);
	}

	@Override
	public void onClick(View v)
	{
		if (v == gotoProButton)
		{
			
			String loggedIn=CommonUtils.getPreference(ViewGoToPro.this, "ISLOGGEDIN");
			// A missing value or "false" in any case counts as logged out; any other stored value
			// lets the purchase continue.
			if(loggedIn==null || loggedIn.equalsIgnoreCase("false"))
			{
				//if not logged in then
				String msg = getResources().getString(R.string.msg_gotopro_not_loggedin);
				CommonUtils.showAlert(ViewGoToPro.this,msg, "", false);
				return;
			}
			
			String isUpgrade = CommonUtils.getPreference(ViewGoToPro.this,"PREF_ISUPGRADE");
			// Stops before any billing call when the account is already upgraded, so no second
			// purchase flow starts.
			if(isUpgrade!=null && isUpgrade.equalsIgnoreCase("true"))
			{
				isPremium=true;
				String msg = getResources().getString(R.string.msg_already_upgraded);
				CommonUtils.showAlert(ViewGoToPro.this,msg, "", false);
				return;
			}
			// An IllegalStateException thrown by the helper is caught here: the user gets a retry
			// toast and the helper is disposed.
			try
			{
				if (billingHelper != null)
				billingHelper.dispose();
				// The final argument is the current time in milliseconds converted to a string.
				billingHelper.launchPurchaseFlow(this, "upgrade", requestCode, purchaseFinishListener,
					"" + System.currentTimeMillis());
			}
			catch (IllegalStateException e)
			{
				Toast.makeText(ViewGoToPro.this, "Please retry in a few seconds.", Toast.LENGTH_SHORT).show();
				billingHelper.dispose();
			}
		}
		else if (v == backButton)
		{
			onBackPressed();
		}
	}

	/**
	 * Shared by the inventory and purchase listeners, so both paths accept purchases under the
	 * same rule.
	 */
	boolean verifyPurchase(BillingPurchase purchase)
	{
		// A purchase is accepted only when its signature verifies.
		return purchase.verify();
	}
	public void showProgress()
	{
		// Skipped while the activity is finishing; otherwise each call creates a new dialog that
		// replaces the field.
		if (!ViewGoToPro.this.isFinishing())
		{
			progressDialog = new ProgressDialog(ViewGoToPro.this);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Loading...");
			progressDialog.show();
		}
	}

	public void hideProgress()
	{
		// Also skipped while the activity is finishing, so a dialog shown earlier is not dismissed
		// in that case.
		if (!ViewGoToPro.this.isFinishing())
		{
			if (progressDialog != null)
			{
				progressDialog.dismiss();
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		// The helper gets the first chance at the result; only results it does not claim reach the
		// default Activity handling.
		Log.d("inappbilling", "onActivityResult(" + requestCode + "," + resultCode + "," + data);

		// Pass on the activity result to the helper for handling
		if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves
			super.onActivityResult(requestCode, resultCode, data);
		}
		else {
			Log.d("inappbilling", "onActivityResult handled by IABUtil.");
		}
	}

}
