/*
 * Signs users in against the server and resets local data for the new account. onCreate wires the
 * login, sign-up, skip and forgot-password texts to onClick. Login validates the fields, then a
 * worker thread calls SoapCalls.logIn and parses a UserStatus list. On success it posts a runnable
 * through handler that stores the account preferences, clears the book, detail and article tables,
 * applies the liked and unliked books, and opens the home page. The forgot-password dialog uses
 * the same worker-thread pattern with a JSON reply, and both flows share the single progressDialog
 * field.
 */
package com.selnotro.books;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selnotro.books.common.CommonUtils;
import com.selnotro.books.common.SoapCalls;
import com.selnotro.books.database.ArticleTable;
import com.selnotro.books.database.BookDetailsTable;
import com.selnotro.books.database.BookTable;
import com.selnotro.books.model.UserStatus;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class ViewLoginScreen extends Activity implements View.OnClickListener
{
	EditText usernameEdit;
	EditText passwordEdit;

	private TextView signUpText;
	TextView loginText,skipText,ForgotPasswordText;

	private boolean isTablet;
	private ProgressDialog progressDialog;
	/**
	 * Created on the UI thread, so runnables posted to it from the worker threads run on the UI
	 * thread.
	 */
	Handler handler = new Handler();

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Reapplies the app's locale after a configuration change, since the activity is not
		// recreated for changes it handles itself.
		CommonUtils.applyLocale(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		CommonUtils.initTracking(this);
		isTablet = getResources().getBoolean(R.bool.isTablet);
		if (isTablet)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		else
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.login_screen);
		
		skipText = (TextView) findViewById(R.id.LoginScrn_txtSkip);
		
		loginText = (TextView) findViewById(R.id.LoginScrn_txtLogin);
		signUpText = (TextView) findViewById(R.id.LoginScrn_txtSignUp);
		ForgotPasswordText = (TextView) findViewById(R.id.LoginScrn_txtForgotPwd);
		
		loginText.setOnClickListener(this);
		signUpText.setOnClickListener(this);
		skipText.setOnClickListener(this);
		ForgotPasswordText.setOnClickListener(this);

		usernameEdit = (EditText) findViewById(R.id.LoginScrn_edtUsername);
		passwordEdit = (EditText) findViewById(R.id.LoginScrn_edtPassword);
		
		// Any value in the "FromHome" extra hides the skip option; INVISIBLE keeps its space in
		// the layout.
		String fromHome =getIntent().getStringExtra("FromHome");
		if(fromHome!=null)
		{
			skipText.setVisibility(View.INVISIBLE);
		}
	}
	
	public void showProgress()
	{
		
			progressDialog = new ProgressDialog(ViewLoginScreen.this);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Loading...");
			progressDialog.show();
		
	}

	public void hideProgress()
	{
		
			if (progressDialog != null)
			{
				progressDialog.dismiss();
			}
		
	}

	@Override
	public void onClick(View v)
	{
		if (v == skipText)
		{
			// Skipping stores "false", which the upgrade screen treats as logged out.
			CommonUtils.savePreference(ViewLoginScreen.this, "ISLOGGEDIN", "false");
			startActivity(new Intent(ViewLoginScreen.this,ViewHomePage.class));
			finish();
		}
		else if(v==signUpText)
		{
			startActivity(new Intent(ViewLoginScreen.this,ViewSignUp.class));
		}
		else if(v==ForgotPasswordText)
		{
			showForgotPasswordDialog();
		}
		else if(v==loginText)
		{
			CommonUtils.hideKeyboard(ViewLoginScreen.this);
			final String username = usernameEdit.getText().toString();
			final String password = passwordEdit.getText().toString();
			
			// Only an empty string can fail here; the checks run in order, so an empty username is
			// reported before the password or email format.
			if(username==null || username.length()==0)
			{
				CommonUtils.showAlert(ViewLoginScreen.this, "Please Insert Username.", "",false);
				return;
			}
			if(password==null || password.length()==0)
			{
				CommonUtils.showAlert(ViewLoginScreen.this, "Please Insert Password.", "",false);
				return;
			}
			if(!ViewSignUp.isValidEmail(username))
			{
				CommonUtils.showAlert(ViewLoginScreen.this, "Enter valid Email address.", "",false);
				return;
			}
			
			showProgress();
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
			        {
						String response = SoapCalls.logIn(ViewLoginScreen.this, username, password);
					    
						final ArrayList<UserStatus> list=CommonUtils.parseList(new UserStatus(), response);
						
						// Only the first UserStatus entry is read: an Islogin of "0" is a failed
						// login, and any other value is treated as success.
						if(list.get(0).Islogin.equals("0"))
						{
							handler.post(new Runnable()
							{
								@Override
								public void run()
								{
									hideProgress();
								}
							});
								
							CommonUtils.showAlert(ViewLoginScreen.this, "Please enter valid username and password.", "",false);
						}
						else
						{
							handler.post(new Runnable()
							{
								@Override
								public void run()
								{
									// IsPro is stored lowercased as PREF_ISUPGRADE, the flag the
									// upgrade screen reads to refuse a second purchase.
									CommonUtils.savePreference(ViewLoginScreen.this, "PREF_ISUPGRADE",list.get(0).IsPro.toLowerCase());
									
									CommonUtils.savePreference(ViewLoginScreen.this, "ISLOGGEDIN",  "true");
									CommonUtils.savePreference(ViewLoginScreen.this, "USERNAME", username);
									CommonUtils.savePreference(ViewLoginScreen.this, "ROLE",list.get(0).Role);
									// Resets LASTUPDATEDATE to a fixed value and empties
									// HOMEPAGERESPONSE, so content cached for a previous account
									// is not reused.
									CommonUtils.savePreference(ViewLoginScreen.this, "LASTUPDATEDATE","2001/12/12 12:12:12");
									CommonUtils.savePreference(ViewLoginScreen.this, "HOMEPAGERESPONSE","");
									
									// Book, detail and article rows from any previous session are
									// deleted first; the like flags from the reply are applied
									// after that.
									BookTable.deleteAllBooks();
									
									BookDetailsTable.deleteAllBookDetails();
									
									ArticleTable.deleteAllArticles();
									
									// The reply's Likebook and UnLikebook values are stored as
									// "true" and "false" like flags.
									BookTable.setIsLiked(list.get(0).Likebook,"true");
									BookTable.setIsLiked(list.get(0).UnLikebook,"false");
									
									// finish follows the start so that Back from the home page
									// does not return to the login screen.
									startActivity(new Intent(ViewLoginScreen.this,ViewHomePage.class));
									finish();
								}
							});
						}
			        }
					catch (IOException e1)
			        {
			            e1.printStackTrace();
			            CommonUtils.showAlert(ViewLoginScreen.this, "Network error occured.\nPlease try again later.", "",false);
			        }
					catch (XmlPullParserException e2)
			        {
			            e2.printStackTrace();
			            CommonUtils.showAlert(ViewLoginScreen.this, "Network error occured.\nPlease try again later.", "",false);
			        }
					finally
					{
						// Posted after the success runnable, so preferences are saved and the home
						// page is started before the dialog is dismissed.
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
	}
	
	/**
	 * The entered address is read only when Send is pressed; Cancel just closes the dialog.
	 */
	public void showForgotPasswordDialog()
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(ViewLoginScreen.this);

		alert.setTitle("Forgot Password");
		alert.setMessage("Enter email address to get password.");

		// Set an EditText view to get user input 
		
		final EditText input = new EditText(ViewLoginScreen.this);
		alert.setView(input);

		alert.setPositiveButton("Send", new DialogInterface.OnClickListener()
		{
		@Override
		public void onClick(DialogInterface dialog, int whichButton)
		{
			dialog.dismiss();
			final String email=input.getText().toString();
			// An empty address shows an alert and sends no request; the dialog is already
			// dismissed at this point.
			if(email==null || email.length()==0)
			{
				CommonUtils.showAlert(ViewLoginScreen.this, "Please Insert Email.", "",false);
				return;
			}
			
			showProgress();
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						String response=SoapCalls.forgotPassword(ViewLoginScreen.this, email);
						
						// The reply is a JSON object whose "DocumentElement" string holds another
						// object with a "Table" array; a "Responce" value of "1" in its first row
						// means the mail was sent, and any other value shows nothing.
						JSONObject jsonResp = new JSONObject(response);
						String data = jsonResp.getString("DocumentElement");
						
						JSONObject documentElement = new JSONObject(data);
						JSONArray table=documentElement.getJSONArray("Table");
						JSONObject obj = (JSONObject) table.get(0);
						String responseValue = obj.getString("Responce");
						if(responseValue.equalsIgnoreCase("1"))
						{
							String msg = getResources().getString(R.string.msg_forgot_email_sent);
							CommonUtils.showAlert(ViewLoginScreen.this, msg, "",false);
						}
					}
					catch (IOException e1)
					{
						e1.printStackTrace();
						CommonUtils.showAlert(ViewLoginScreen.this, "Network error occured.\nPlease try again later.", "",false);
					}
					catch (XmlPullParserException e2)
					{
						e2.printStackTrace();
						CommonUtils.showAlert(ViewLoginScreen.this, "Network error occured.\nPlease try again later.", "",false);
					}
					catch (JSONException e3)
					{
						// A malformed JSON reply gets the same network error alert as a transport
						// failure.
						e3.printStackTrace();
						CommonUtils.showAlert(ViewLoginScreen.this, "Network error occured.\nPlease try again later.", "",false);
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
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				// Canceled.
				dialog.dismiss();
			}
		});
			alert.show();
		}
}
