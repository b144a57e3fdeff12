/*
 * Collects registration details and checks them in order on the main thread, then sends them to
 * the SOAP registerUser call on a worker thread. Submission stops with an alert at the first empty
 * field, a failed email pattern check or a password mismatch, and most of these checks also move
 * focus to the field at fault. The reply is parsed on the main thread as JSON whose
 * DocumentElement string holds a Status value, and that value picks the alert shown. The progress
 * dialog appears before the worker starts and is dismissed on the main thread after any outcome.
 */
package com.selnotro.books;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selnotro.books.common.CommonUtils;
import com.selnotro.books.common.CountryList;
import com.selnotro.books.common.SoapCalls;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class ViewSignUp extends Activity implements View.OnClickListener{
	/**
	 * Form fields bound in onCreate; countryEdit is filled only from the country picker.
	 */
	EditText nameEdit,emailEdit,passwordEdit,confirmPasswordEdit,contactEdit,countryEdit,stateEdit,cityEdit,cityEditAlt,commentEdit;
	TextView submitText;
	private ProgressDialog progressDialog;
	private boolean isTablet;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Calls CommonUtils.applyLocale again after each configuration change delivered to this
		// activity.
		CommonUtils.applyLocale(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isTablet = getResources().getBoolean(R.bool.isTablet);
		if(isTablet)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}else
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.act_sign_up);
		
		nameEdit = (EditText) findViewById(R.id.signup_edtName);
		emailEdit = (EditText) findViewById(R.id.signup_edtEmail);
		passwordEdit = (EditText) findViewById(R.id.signup_edtPassword);
		confirmPasswordEdit = (EditText) findViewById(R.id.signup_edtConfirmPwd);
		contactEdit = (EditText) findViewById(R.id.signup_edtContactNo);
		countryEdit = (EditText) findViewById(R.id.signup_edtSelectCountry);
		// A null key listener blocks typing, so the country can only come from the picker that
		// opens on click.
		countryEdit.setKeyListener(null);
		stateEdit = (EditText) findViewById(R.id.signup_edtState);
		cityEdit = (EditText) findViewById(R.id.signup_edtCity);
		cityEditAlt = (EditText) findViewById(R.id.signup_edtCity);
		commentEdit = (EditText) findViewById(R.id.signup_edtCommment);
		submitText = (TextView) findViewById(R.id.Signup_txtSubmit);
		submitText.setOnClickListener(this);
		
		countryEdit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v==countryEdit)
		{
			 // Splits the comma list, trimming spaces around each comma, and sorts it
			 // alphabetically in place, so "Peru , Chad" becomes Chad, Peru.
			 List<String> countryList = Arrays.asList(CountryList.countryNames.split("\\s*,\\s*"));
			 Collections.sort(countryList);
			 final String[] countries = countryList.toArray(new String[countryList.size()]);
			 
			 
		     AlertDialog.Builder builder = new AlertDialog.Builder(this);
		     builder.setTitle("Select Country")
					.setItems(countries, new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int which) {
		                 // which indexes the same sorted array that was shown, so the chosen name
		                 // is the one stored.
		                 countryEdit.setText(countries[which]);
		               }
		     		});
		     builder.show();
		}else if(v==submitText)
		{
			// Every empty field gets the same mandatory-field message; the checks run top to
			// bottom and stop at the first failure.
			String stringError = getResources().getString(R.string.msg_signup_mendatory_filed);
			if(("" + nameEdit.getText().toString()).length()==0)
			{
				CommonUtils.showAlert(this, stringError, "", false);
				nameEdit.requestFocus();
			}else if(("" + emailEdit.getText().toString()).length()==0)
			{
				CommonUtils.showAlert(this, stringError, "", false);
				emailEdit.requestFocus();
			}else if(("" + passwordEdit.getText().toString().trim()).length()==0)
			{
				CommonUtils.showAlert(this, stringError, "", false);
				passwordEdit.requestFocus();
			}else if(("" + confirmPasswordEdit.getText().toString()).length()==0)
			{
				CommonUtils.showAlert(this, stringError, "", false);
				confirmPasswordEdit.requestFocus();
			}else if(("" + contactEdit.getText().toString()).length()==0)
			{
				CommonUtils.showAlert(this, stringError, "", false);
				contactEdit.requestFocus();
			}else if(("" + countryEdit.getText().toString()).length()==0)
			{
				CommonUtils.showAlert(this, stringError, "", false);
				countryEdit.requestFocus();
			}else if(("" + stateEdit.getText().toString()).length()==0)
			{
				CommonUtils.showAlert(this, stringError, "", false);
				stateEdit.requestFocus();
			}else if(("" + cityEdit.getText().toString()).length()==0)
			{
				CommonUtils.showAlert(this, stringError, "", false);
				cityEdit.requestFocus();
			}else if(("" + cityEditAlt.getText().toString()).length()==0)
			{
				CommonUtils.showAlert(this, stringError, "", false);
				cityEditAlt.requestFocus();
			}else if(("" + commentEdit.getText().toString()).length()==0)
			{
				CommonUtils.showAlert(this, stringError, "", false);
				commentEdit.requestFocus();
			}else if(!isValidEmail(emailEdit.getText()))
			{
				CommonUtils.showAlert(this,"Enter valid Email address.", "", false);
			}else if(!passwordEdit.getText().toString().equals(confirmPasswordEdit.getText().toString()))
			{
				CommonUtils.showAlert(this, "Password does not match.", "", false);
				passwordEdit.requestFocus();
				confirmPasswordEdit.setText("");
				passwordEdit.setText("");
			}
			else
			{
				showProgress();
				new Thread( new Runnable() {
					
					@Override
					public void run() {
						try {
							
							// Fields are read on the worker thread; all but the last two are
							// trimmed before sending.
							final String response = SoapCalls.registerUser(ViewSignUp.this,
									nameEdit.getText().toString().trim(),
									emailEdit.getText().toString().trim(),
									passwordEdit.getText().toString().trim(),
									contactEdit.getText().toString().trim(),
									countryEdit.getText().toString().trim(),
									stateEdit.getText().toString().trim(),
									cityEdit.getText().toString().trim(),
									cityEditAlt.getText().toString(),
									commentEdit.getText().toString());
							// The reply shows alerts, so it is handled on the main thread.
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									try {
										JSONObject resultObj = new JSONObject(response);
										String documentElement = resultObj.getString("DocumentElement");
										JSONObject resultData = new JSONObject(documentElement);
										String result = resultData.getString("Status");
										// Status "0" means the email is taken, a negative number
										// means failure, and any other number means success; only
										// success passes true as showAlert's last argument.
										if(result.equals("0"))
										{
											CommonUtils.showAlert(ViewSignUp.this, "Email Id already registered.", "", false);
											
										}else 
										{
											if(Integer.parseInt(result)<0)
											{
												CommonUtils.showAlert(ViewSignUp.this, "Registration failed.\nPlease try again later.", "", false);
											}else
											{
												CommonUtils.showAlert(ViewSignUp.this, "Congratulations!\n You registered successfully.", "", true);
											}
										}
									} catch (JSONException e) {
										// A malformed reply shows the JSON parser's own message.
										CommonUtils.showAlert(ViewSignUp.this, e.getMessage(), "", false);
										e.printStackTrace();
									} 
								}
							});
							
						} catch (IOException e) {
							// I/O and XML failures both get the same network-error alert.
							CommonUtils.showAlert(ViewSignUp.this, "Network error occured.\nPlease try again later.", "", true);
							e.printStackTrace();
						} catch (XmlPullParserException e) {
							CommonUtils.showAlert(ViewSignUp.this, "Network error occured.\nPlease try again later.", "", true);
							e.printStackTrace();
						}finally
						{
							// Runs on success and after each caught failure alike.
							hideProgress();
						}
					}
				}).start();
			}
		}
	}
	
	public void showProgress()
	{
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("Please wait...");
		progressDialog.show();
	}
	/**
	 * Posts the dismissal to the main thread, so worker threads may call it; a null dialog is
	 * skipped.
	 */
	public void hideProgress()
	{
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(progressDialog!= null)
				{
					progressDialog.dismiss();
				}
				
			}
		});
		
	}
	public final static boolean isValidEmail(CharSequence target) {
	    if (target == null) 
	        return false;
	    return Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

}
