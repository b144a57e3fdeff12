/*
 * Static helpers shared by the app's activities: locale switching, Gson parsing of wrapped JSON
 * responses, alerts and progress dialogs, the overflow menu, book price labels with buy or open
 * dialogs, typed SharedPreferences access and a few SQLite schema checks. Much of the state lives
 * outside this class. SharedPreferences keys such as CURRENTLANGUAGE, ISLOGGEDIN and
 * PREF_PURCHASED_BOOK are read and written here. These methods also set static fields on
 * SelnotroApplication, ViewHomePage, ViewCategoryWithLanguage, ViewBookDetails and PaymentActivity
 * just before starting the next activity. initDatabase must run before tableExists or addColumn,
 * since both use SelnotroApplication.database. The menu's language and logout actions save
 * preferences and then call restartApp, so the next applyLocale call picks up the saved value.
 */
package com.selnotro.books.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.selnotro.books.PaymentActivity;
import com.selnotro.books.SelnotroApplication;
import com.selnotro.books.R;
import com.selnotro.books.ViewBookDetails;
import com.selnotro.books.ViewCategoryWithLanguage;
import com.selnotro.books.ViewDownloadedBooks;
import com.selnotro.books.ViewGoToPro;
import com.selnotro.books.ViewHomePage;
import com.selnotro.books.ViewLoginScreen;
import com.selnotro.books.ViewMoreApps;
import com.selnotro.books.ViewMyBooks;
import com.selnotro.books.ViewSearchBook;
import com.selnotro.books.ViewSystemExit;

import com.selnotro.books.database.ArticleTable;
import com.selnotro.books.database.BookDetailsTable;
import com.selnotro.books.database.BookTable;
import com.selnotro.books.database.DatabaseHelper;
import com.selnotro.books.model.Book;
import com.selnotro.books.model.SubCategory;

import customviews.MyButton;
import customviews.MyTextView;

import io.fabric.sdk.android.Fabric;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class CommonUtils {

	/**
	 * This method checks the saved language and changes the locale to it.
	 */
	public static void applyLocale(Activity activity) {
		// A missing CURRENTLANGUAGE falls through to the ar_UR locale. Only the text "English"
		// (any case) selects English; any other saved value, such as the non-English label the
		// menu writes, also maps to ar_UR. The isUrdu flag set here is what loadHomeCategories
		// reads to choose category names.
		String lang = CommonUtils.getPreference(activity, "CURRENTLANGUAGE");
		if (lang == null) {
			lang = "ar_UR";
			SelnotroApplication.isUrdu = true;
		} else if (lang.equalsIgnoreCase("English")) {
			lang = "en";
			SelnotroApplication.isUrdu = false;
		} else {
			lang = "ar_UR";
			SelnotroApplication.isUrdu = true;
		}
		// A Configuration built from scratch carries only the locale, and updating the base
		// context's resources makes later string lookups in this activity use it.
		// Locale.setDefault also changes formatting for the whole process.
		Locale locale = new Locale(lang);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		activity.getBaseContext().getResources().updateConfiguration(config, activity.getBaseContext().getResources().getDisplayMetrics());
	}

	/**
	 * This method is used to parse the string into list.
	 * 
	 * @param object -
	 *            object will decide the type of the items
	 * @param jsonString
	 *            - Response string
	 * @return list of object.
	 * @throws UnsupportedEncodingException
	 */

	@SuppressWarnings("unchecked")
	public static <T> ArrayList<T> parseList(T object, String jsonString) throws IOException {
		// object only supplies its runtime class to Gson, so it must be a non-null instance; its
		// field values are ignored.
		ByteArrayInputStream stream = new ByteArrayInputStream(jsonString.getBytes());
		ArrayList<T> itemList = new ArrayList<T>();
		com.google.gson.stream.JsonReader reader = new com.google.gson.stream.JsonReader(new InputStreamReader(stream, "UTF-8"));

		com.google.gson.Gson parser = new com.google.gson.Gson();
		// Step into the nested wrapper objects before the item array
		reader.beginObject();
		// Key names are never checked. For {"DocumentElement":{"Book":[{...},{...}]}} the reader
		// enters the outer object, skips "DocumentElement", enters the inner object, skips "Book",
		// then reads the array and returns a list of two.
		reader.nextName();
		reader.beginObject();
		reader.nextName();

		reader.beginArray();

		while (reader.hasNext()) {
			// Each array element is bound to object.getClass(); an empty array yields an empty
			// list.
			itemList.add((T) parser.fromJson(reader, object.getClass()));
		}

		// Only the array is closed; the enclosing braces are never consumed and the reader is not
		// reused.
		reader.endArray();
		return itemList;

	}

	/**
	 * This method is used to parse the string into an object.
	 * 
	 * @param object -
	 *            object will decide the type of the result
	 * @param jsonString
	 *            - Response string
	 * @return parsed object.
	 * @throws UnsupportedEncodingException
	 */

	@SuppressWarnings("unchecked")
	public static <T> T parseObject(T object, String jsonString) throws IOException {
		// Uses the same two-level descent as parseList, but the value after the second key must be
		// a single JSON object rather than an array. For example, {"a":{"b":{...}}} returns one
		// instance of object's class.
		ByteArrayInputStream stream = new ByteArrayInputStream(jsonString.getBytes());
		com.google.gson.stream.JsonReader reader = new com.google.gson.stream.JsonReader(new InputStreamReader(stream, "UTF-8"));
		com.google.gson.Gson parser = new com.google.gson.Gson();

		// Step into the nested wrapper objects before the item
		reader.beginObject();
		reader.nextName();
		reader.beginObject();
		reader.nextName();

		return (T) parser.fromJson(reader, object.getClass());
	}

	/**
	 * This method is used to determine the network.
	 * 
	 * @param context
	 * @return true means network is there,false mean no network available.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// isConnectedOrConnecting counts a network that is still connecting as available; a null
		// active network means offline.
		return networkInfo != null && networkInfo.isConnectedOrConnecting();
	}

	/**
	 * Created when CommonUtils is first initialized, so it is bound to that thread's looper.
	 * showAlert posts through it so that callers on worker threads, such as the change-password
	 * thread, can still build dialogs, provided the class was first loaded on the main thread.
	 */
	private static Handler uiHandler = new Handler();

	/**
	 * This method show alert dialog and force the user to surely click next
	 * 
	 * @param activity
	 *            Activity on which the message is shown.
	 * @param message
	 *            Message you need to be displayed
	 * @param title
	 *            title of alert dialog
	 * @param finishOnDismiss
	 *            If it is true, the activity is finished when the alert is
	 *            closed.
	 */
	public static void showAlert(final Activity activity, final String message, final String title, final boolean finishOnDismiss) {
		// An alert for an activity that is already finishing is dropped rather than queued.
		if (!activity.isFinishing()) {
			uiHandler.post(new Runnable() {

				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle(title);
					builder.setMessage(message);
					builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (finishOnDismiss) {
								activity.finish();
							}
						}
					});
					AlertDialog dialog = builder.create();
					// Outside touches cannot close the dialog, but the back key still can. The
					// dismiss listener below finishes the activity in that case too, so
					// finishOnDismiss applies however the dialog closes.
					dialog.setCanceledOnTouchOutside(false);
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							if (finishOnDismiss) {
								activity.finish();
							}

						}
					});
					dialog.show();
				}
			});
		}
	}

	/**
	 * <p>
	 * Check if external storage is in read or write mode.
	 * 
	 * @return True if external storage is in read or write mode, false
	 *         otherwise.
	 */
	public static boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Builds the overflow menu as a dialog pinned to the top right. Each row either starts an
	 * activity, opens the book-type chooser with a mode string, or changes login or language
	 * state. The current layout must contain R.id.common_headerbtnCommonMenu, because its position
	 * is read below.
	 */
	public static void showCommonMenu(final Activity activity) {

		final Dialog dialogCommonMenu = new Dialog(activity, R.style.myBackgroundStyle);

		dialogCommonMenu.setContentView(R.layout.common_menu);
		dialogCommonMenu.show();
		dialogCommonMenu.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

		View header = activity.findViewById(R.id.common_headerbtnCommonMenu);
		WindowManager.LayoutParams layoutParams = dialogCommonMenu.getWindow().getAttributes();

		// The window is positioned after show(). A header ending at 120 px puts the menu's top
		// edge 120 px down, right-aligned by the gravity.
		layoutParams.y = header.getBottom();
		layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
		dialogCommonMenu.getWindow().setAttributes(layoutParams);

		RelativeLayout lnrHome = (RelativeLayout) dialogCommonMenu.findViewById(R.id.xml_commonMenu_rltvHome);
		RelativeLayout lnrCategory = (RelativeLayout) dialogCommonMenu.findViewById(R.id.xml_commonMenu_rltvCategory);
		RelativeLayout lnrMyBooks = (RelativeLayout) dialogCommonMenu.findViewById(R.id.xml_commonMenu_rltvMyBooks);
		RelativeLayout lnrLoginOut = (RelativeLayout) dialogCommonMenu.findViewById(R.id.xml_commonMenu_rltvLoginOut);
		RelativeLayout lnrChangeLanguage = (RelativeLayout) dialogCommonMenu.findViewById(R.id.xml_commonMenu_rltvChangeLanguage);
		RelativeLayout lnrMyDownload = (RelativeLayout) dialogCommonMenu.findViewById(R.id.xml_commonMenu_rltvMyDownload);

		RelativeLayout lnrChangPwd = (RelativeLayout) dialogCommonMenu.findViewById(R.id.xml_commonMenu_rltvChangePwd);

		RelativeLayout lnrMoreApps = (RelativeLayout) dialogCommonMenu.findViewById(R.id.xml_commonMenu_rltvMoreApps);
		RelativeLayout lnrFeedback = (RelativeLayout) dialogCommonMenu.findViewById(R.id.xml_commonMenu_rltvFeedback);
		RelativeLayout lnrSearchBook = (RelativeLayout) dialogCommonMenu.findViewById(R.id.xml_commonMenu_rltvSearchBook);
		RelativeLayout lnrGotoPro = (RelativeLayout) dialogCommonMenu.findViewById(R.id.xml_commonMenu_rltvGotoPro);

		lnrHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Home and Category need the network. When offline they stop with an alert that
				// leaves the activity open; the other rows work offline.
				if (!isNetworkAvailable(activity)) {
					showAlert(activity, "\u0641\u06cc \u0627\u0644\u062d\u0627\u0644 \u0627\u0646\u0679\u0631\u0646\u06cc\u0679 \u0631\u0627\u0628\u0637\u06c1 \u0645\u06cc\u06ba \u0645\u0634\u06a9\u0644 \u067e\u06cc\u0634 \u0622 \u0631\u06c1\u06cc \u06c1\u06d2", "", false);
					return;
				}
				// Highlight the selected menu entry.
				v.setBackgroundResource(R.drawable.index_background);

				dialogCommonMenu.dismiss();
				Intent intent = new Intent(activity, ViewHomePage.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				activity.startActivity(intent);
				activity.overridePendingTransition(0, 0);
			}
		});

		lnrCategory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isNetworkAvailable(activity)) {
					showAlert(activity, "\u0641\u06cc \u0627\u0644\u062d\u0627\u0644 \u0627\u0646\u0679\u0631\u0646\u06cc\u0679 \u0631\u0627\u0628\u0637\u06c1 \u0645\u06cc\u06ba \u0645\u0634\u06a9\u0644 \u067e\u06cc\u0634 \u0622 \u0631\u06c1\u06cc \u06c1\u06d2", "", false);
					return;
				}
				// Highlight the selected menu entry.
				v.setBackgroundResource(R.drawable.index_background);
				dialogCommonMenu.dismiss();
				// Category ID is set as first ID
				ViewCategoryWithLanguage.categoryId = Integer.parseInt(ViewHomePage.allCategories.get(0).CatId);
				Intent intent = new Intent(activity, ViewCategoryWithLanguage.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				activity.startActivity(intent);
				activity.overridePendingTransition(0, 0);

			}
		});

		// Download, My Books and Search all go through showBookTypeDialog, whose mode string must
		// match one of the values it tests.
		lnrMyDownload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Highlight the selected menu entry.
				v.setBackgroundResource(R.drawable.index_background);
				dialogCommonMenu.dismiss();
				showBookTypeDialog(activity, "Download");
			}
		});

		lnrMyBooks.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Highlight the selected menu entry.
				v.setBackgroundResource(R.drawable.index_background);
				dialogCommonMenu.dismiss();
				// My Books opens only when ISLOGGEDIN holds "true". Otherwise the menu still
				// closes and a login-required alert is shown.
				String loggedIn = CommonUtils.getPreference(activity, "ISLOGGEDIN");
				if (loggedIn != null && loggedIn.equalsIgnoreCase("true")) {
					showBookTypeDialog(activity, "Mybooks");
				} else {
					String message = activity.getResources().getString(R.string.msg_mendatory_login);
					CommonUtils.showAlert(activity, message, "", false);
				}
			}
		});

		// The row shows the language to switch to. In the English state it shows the non-English
		// label; in any other state, including unset, it shows "English".
		String language = getPreference(activity, "CURRENTLANGUAGE");
		if (language == null) {
			language = "اردو";
		}
		final TextView txtChangeLanguage = (TextView) lnrChangeLanguage.findViewById(R.id.CommonMenu_txtChangeLanguage);
		if (language.equalsIgnoreCase("English")) {
			txtChangeLanguage.setText("اردو");
		} else {
			txtChangeLanguage.setText("English");
		}
		lnrChangeLanguage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saving the displayed label makes it the new CURRENTLANGUAGE, which applyLocale
				// maps back: "English" gives en and anything else gives ar_UR. restartApp then
				// relaunches the task so the change is applied.
				savePreference(activity, "CURRENTLANGUAGE", txtChangeLanguage.getText().toString());
				restartApp(activity);
			}
		});

		TextView txtLoginOut = (TextView) lnrLoginOut.findViewById(R.id.CommonMenu_txtLoginOut);
		String loggedInValue = getPreference(activity, "ISLOGGEDIN");

		// Enable disable change password.

		if (loggedInValue != null && loggedInValue.equalsIgnoreCase("true")) {
			txtLoginOut.setText(activity.getString(R.string.Logout));
			lnrChangPwd.setVisibility(View.VISIBLE);
		} else {
			txtLoginOut.setText(activity.getString(R.string.Login));
			lnrChangPwd.setVisibility(View.GONE);
		}

		lnrLoginOut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				String loggedIn = CommonUtils.getPreference(activity, "ISLOGGEDIN");
				if (loggedIn != null && loggedIn.equalsIgnoreCase("true")) {
					// Logout resets the login preferences and wipes the locally stored books, book
					// details and articles. It also clears the cached home-page response and the
					// upgrade flag before restarting, so the next session starts without them.
					CommonUtils.savePreference(activity, "ISLOGGEDIN", "false");
					CommonUtils.savePreference(activity, "USERNAME", "");

					// Delete all the logged in user details
					BookTable.deleteAllBooks();
					BookDetailsTable.deleteAllBookDetails();
					ArticleTable.deleteAllArticles();
					dialogCommonMenu.dismiss();
					savePreference(activity, "HOMEPAGERESPONSE", "");
					savePreference(activity, "PREF_ISUPGRADE", "false");
					restartApp(activity);
				} else {
					// Highlight the selected menu entry.
					view.setBackgroundResource(R.drawable.index_background);

					dialogCommonMenu.dismiss();
					Intent intent = new Intent(activity, ViewLoginScreen.class);
					// The FromHome extra is passed to ViewLoginScreen. REORDER_TO_FRONT brings an
					// existing instance forward instead of stacking a new one.
					intent.putExtra("FromHome", "FromHome");
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

					activity.startActivity(intent);
					activity.overridePendingTransition(0, 0);
				}
			}
		});

		lnrChangPwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				showChangePasswordDialog(activity);

			}
		});

		lnrMoreApps.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Highlight the selected menu entry.
				v.setBackgroundResource(R.drawable.index_background);
				dialogCommonMenu.dismiss();
				Intent intent = new Intent(activity, ViewMoreApps.class);
				activity.startActivity(intent);
				activity.overridePendingTransition(0, 0);
			}
		});

		lnrFeedback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_SENDTO with a mailto URI targets email apps, with the subject prefilled.
				// This row leaves the menu open.
				Intent intent = new Intent(Intent.ACTION_SENDTO);
				intent.setData(Uri.parse("mailto:" + "feedback@bookshelf.example"));
				intent.putExtra(Intent.EXTRA_SUBJECT, "Bookshelf Feedback");
				activity.startActivity(intent);
			}
		});

		lnrSearchBook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Highlight the selected menu entry.
				v.setBackgroundResource(R.drawable.index_background);
				dialogCommonMenu.dismiss();
				showBookTypeDialog(activity, "SearchBooks");

			}
		});

		lnrGotoPro.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Highlight the selected menu entry.
				v.setBackgroundResource(R.drawable.index_background);
				dialogCommonMenu.dismiss();
				Intent intent = new Intent(activity, ViewGoToPro.class);
				activity.startActivity(intent);
				activity.overridePendingTransition(0, 0);
			}

		});

	}

	/**
	 * Finishes the current activity and starts ViewSystemExit with CLEAR_TASK and NEW_TASK. This
	 * removes every activity in the task, so none keeps the old language or login state.
	 */
	private static void restartApp(final Activity activity) {

		activity.finish();
		Intent i = new Intent(activity, ViewSystemExit.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(i);
		activity.overridePendingTransition(0, 0);
	}

	/**
	 * Validates the three fields on the UI thread, then sends the change on a worker thread while
	 * the progress dialog covers the call.
	 */
	public static void showChangePasswordDialog(final Activity activity) {

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View changePasswordPage = inflater.inflate(R.layout.change_pwd, null);

		builder.setTitle("Change Password");

		builder.setView(changePasswordPage);

		final EditText changepwd_edtCurrentPwd = (EditText) changePasswordPage.findViewById(R.id.changepwd_edtCurrentPwd);

		final EditText changepwd_edtNewPwd = (EditText) changePasswordPage.findViewById(R.id.changepwd_edtNewPwd);

		final EditText changepwd_edtConfirmPwd = (EditText) changePasswordPage.findViewById(R.id.changepwd_edtConfirmPwd);

		builder.setPositiveButton("Send", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				final String currentPwd = changepwd_edtCurrentPwd.getText().toString();
				final String newPwd = changepwd_edtNewPwd.getText().toString();
				String confirmPwd = changepwd_edtConfirmPwd.getText().toString();

				// The checks run in order: empty current password, empty new password, then a
				// mismatch. The first failing check shows its alert and no request is sent. The
				// button still closes this dialog, so the user must reopen it to retry.
				if (currentPwd == null || currentPwd.length() == 0) {
					CommonUtils.showAlert(activity, "Please insert current password.", "", false);
				} else if (newPwd == null || newPwd.length() == 0) {
					CommonUtils.showAlert(activity, "Please insert new password.", "", false);
				} else if (!newPwd.equals(confirmPwd)) {
					CommonUtils.showAlert(activity, "Password does not match.", "", false);
				} else {
					// The progress dialog is shown before the thread starts and dismissed in the
					// finally block through runOnUiThread, so every outcome, including parse
					// errors, clears it.
					CommonUtils.showProgressDialog(activity);
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								// USERNAME is the stored user name; logout resets it to an empty
								// string.
								String userName = CommonUtils.getPreference(activity, "USERNAME");
								String response = SoapCalls.changePassword(activity, userName, currentPwd, newPwd);

								JSONObject jsonResponse = new JSONObject(response);
								// DocumentElement is read as a string and reparsed, which works
								// whether the value is a nested object or a string holding JSON.
								// The status comes from the first Login entry's Responce field.
								// For example, {"DocumentElement":{"Login":[{"Responce":"1"}]}} is
								// a success; any other value is a failure.
								JSONObject docElement = new JSONObject(jsonResponse.getString("DocumentElement"));
								JSONObject jsonObject = (JSONObject) docElement.getJSONArray("Login").get(0);
								String status = jsonObject.getString("Responce");
								if (status.equalsIgnoreCase("1")) {
									String message = activity.getResources().getString(R.string.msg_password_change_succefully);
									// showAlert posts through uiHandler, so it can be called from
									// this worker thread.
									showAlert(activity, message, "", false);
								} else {
									String message = activity.getResources().getString(R.string.msg_password_Not_change_succefully);
									showAlert(activity, message, "", false);
								}
							} catch (IOException e) {
								e.printStackTrace();
								showAlert(activity, e.getMessage(), "", false);
							} catch (XmlPullParserException e) {
								e.printStackTrace();
								showAlert(activity, "Network error occured.\nPlease try again later.", "", false);
							} catch (JSONException e) {
								e.printStackTrace();
								showAlert(activity, "Network error occured.\nPlease try again later.", "", false);
							} finally {
								activity.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										CommonUtils.dismissProgressDialog();
									}
								});

							}
						}
					}).start();
					// The worker keeps running after the dialog closes; its result reaches the
					// user only through showAlert.
					dialog.dismiss();
				}
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.show();
	}

	/**
	 * Holds only the most recent progress dialog. A second showProgressDialog before dismissal
	 * overwrites the reference. dismissProgressDialog does not clear the field, so a later call
	 * acts on the same dialog again.
	 */
	static ProgressDialog progressDialog;

	/**
	 * Show progress dialog. Parent will be the input activity.
	 */
	public static void showProgressDialog(Activity activity) {
		progressDialog = new ProgressDialog(activity);
		// Not cancelable, so only dismissProgressDialog closes it.
		progressDialog.setCancelable(false);
		progressDialog.setMessage("Please wait...");
		progressDialog.show();
	}

	/**
	 * Dismiss the progress dialog.
	 */
	public static void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	public static void savePreference(Context context, String key, String value) {
		// All preferences live in one private file named after the package. commit writes
		// synchronously, so the value is stored before this method returns.
		SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		pref.edit().putString(key, value).commit();
	}

	public static String getPreference(Context context, String key) {
		SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		// null marks a missing key; callers compare against null before using values such as
		// ISLOGGEDIN and CURRENTLANGUAGE.
		return pref.getString(key, null);
	}

	/**
	 * This method is used set the category.
	 * 
	 * @param activity
	 */
	public static void loadHomeCategories(final Activity activity) {

		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ArrayList<SubCategory> categoryList = ViewHomePage.allCategories;
		LinearLayout linear_categories = (LinearLayout) activity.findViewById(R.id.homepage_linear_categories);
		// The container is cleared first so repeated calls do not duplicate categories; a null
		// list leaves it empty.
		linear_categories.removeAllViews();
		if (categoryList != null) {
			for (SubCategory category : categoryList) {

				View categoryView = inflater.inflate(R.layout.textview_category_name, null);
				MyTextView textViewCategoryname_txtName = (MyTextView) categoryView.findViewById(R.id.textViewCategoryname_txtName);

				// isUrdu, set by applyLocale, picks the Urdu or the English category name.
				if (SelnotroApplication.isUrdu) {
					textViewCategoryname_txtName.setText(category.UrduCategoryName);
				} else {
					textViewCategoryname_txtName.setText(category.CategoryName);
				}
				textViewCategoryname_txtName.setTextColor(Color.WHITE);
				// The numeric CatId becomes the view id, so the click handler recovers the
				// category from view.getId(). A non-numeric CatId throws NumberFormatException
				// here.
				textViewCategoryname_txtName.setId(Integer.parseInt(category.CatId));
				textViewCategoryname_txtName.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// The id is handed over through a static field rather than an intent
						// extra.
						ViewCategoryWithLanguage.categoryId = view.getId();
						activity.startActivity(new Intent(activity, ViewCategoryWithLanguage.class));
						activity.overridePendingTransition(0, 0);
					}
				});
				linear_categories.addView(categoryView);

			}

		}
	}

	/**
	 * @param activity
	 * @param view
	 * @param size
	 */
	public static void setColumnWidth(Activity activity, View view, int size) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		Point screenSize = new Point();
		display.getSize(screenSize);
		// Integer division splits the screen width into size equal columns. On a 1080 px display
		// with size 3, each view gets 360 px before the margins are subtracted. A size of 0 throws
		// ArithmeticException.
		int width = screenSize.x;
		GridLayout.LayoutParams params = new GridLayout.LayoutParams();
		params.width = width / size - params.rightMargin - params.leftMargin;
		view.setLayoutParams(params);
	}

	public static boolean tableExists(String tableName) {
		boolean isExist = false;
		// sqlite_master lists the schema's tables, indexes and views, so any row whose tbl_name
		// matches means the table exists. SelnotroApplication.database must already be open.
		Cursor cursor = SelnotroApplication.database.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[] { tableName });
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				isExist = true;
				cursor.close();
			} else {
				cursor.close();
			}
		}
		return isExist;
	}

	public static boolean columnExists(SQLiteDatabase db, String tableName, String columnName) {
		boolean isExists = false;
		try {
			// LIMIT 0 returns no rows but still carries the column names, so getColumnIndex finds
			// the column without reading data; -1 means absent. Any exception, such as a missing
			// table, leaves the result false.
			String query = "SELECT * FROM " + tableName + " LIMIT 0";
			Cursor c = db.rawQuery(query, null);
			int columnIndex = c.getColumnIndex(columnName);
			c.close();
			if (columnIndex != -1) {
				// column exists in table.
				isExists = true;
			}
		} catch (Exception ex) {

		}
		return isExists;
	}

	public static void addColumn(String tableName, String newColumnName, String defaultValue) {
		// Table, column and default are inserted into the statement as-is, so a text default must
		// carry its own SQL quotes, for example "'0'". The column is always VARCHAR. SQLite
		// rejects adding a column that already exists, which columnExists can check first.
		SelnotroApplication.database.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + newColumnName + " VARCHAR DEFAULT " + defaultValue + "");
	}

	public static Typeface getTypeface(Context context) {
		// Ignores context and returns the application-wide typeface field.
		return SelnotroApplication.appTypeface;
	}

	/**
	 * This method show book types,ex:Book,Article.This method is used by method
	 * Search Book,Download,My Books.Here parameter type decide from which
	 * activity called and according to that redirect to another activity.
	 * 
	 * @param activity
	 *            calling activity
	 * @param type
	 *            String by which action taken
	 * 
	 */
	public static void showBookTypeDialog(final Activity activity, final String type) {
		String Books = activity.getResources().getString(R.string.Books);
		String Articles = activity.getResources().getString(R.string.Articles);
		// Items are listed as Books then Articles, so which 0 sends type "B" and which 1 sends "A"
		// to the chosen activity. type picks the activity case-insensitively; an unknown type just
		// closes the chooser.
		final CharSequence bookTypes[] = new CharSequence[] { Books, Articles };

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getResources().getString(R.string.msg_Select_type));
		builder.setItems(bookTypes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (type.equalsIgnoreCase("Download")) {
					Intent intent = new Intent(activity, ViewDownloadedBooks.class);
					if (which == 0) {
						intent.putExtra("type", "B");
					} else {
						intent.putExtra("type", "A");
					}
					activity.startActivity(intent);
					activity.overridePendingTransition(0, 0);
				} else if (type.equalsIgnoreCase("Mybooks")) {
					Intent intent = new Intent(activity, ViewMyBooks.class);
					if (which == 0) {
						intent.putExtra("type", "B");
					} else {
						intent.putExtra("type", "A");
					}
					activity.startActivity(intent);
					activity.overridePendingTransition(0, 0);
				} else if (type.equalsIgnoreCase("SearchBooks")) {
					Intent intent = new Intent(activity, ViewSearchBook.class);
					if (which == 0) {
						intent.putExtra("type", "B");
					} else {
						intent.putExtra("type", "A");
					}
					activity.startActivity(intent);
					activity.overridePendingTransition(0, 0);
				}

			}

		});
		builder.show();
	}

	public static void showFontDialog(final Activity activity, final TextView... views) {

		final CharSequence fontTypes[] = new CharSequence[] { "Mehr Nastaliq", "Noto Nastaliq" };

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getResources().getString(R.string.msg_Select_type));
		builder.setItems(fontTypes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				// Each choice maps to an asset named after it, for example "Noto Nastaliq" loads
				// fonts/Noto Nastaliq.ttf. The choice is saved as PREF_fonts and applied to every
				// given view.
				Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/" + fontTypes[which] + ".ttf");
				if (typeface != null) {
					CommonUtils.savePreference(activity, "PREF_fonts", fontTypes[which].toString());
					for (TextView view : views) {
						view.setTypeface(typeface);
					}
				}
			}
		});
		builder.show();
	}

	public static void initDatabase(Activity activity) {
		// Replaces any previous helper, and createDatabase runs before openDatabase. An
		// IOException is only printed, leaving SelnotroApplication.database without a newly opened
		// handle.
		SelnotroApplication.databaseHelper = new DatabaseHelper(activity);
		try {
			SelnotroApplication.databaseHelper.createDatabase();
			SelnotroApplication.database = SelnotroApplication.databaseHelper.openDatabase();
			Log.i("sqldb", "sqldb" + SelnotroApplication.database.isOpen());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void setPriceText(Activity activity, MyTextView txtPrice, Book book) {
		txtPrice.setVisibility(View.VISIBLE);
		// PurchaseType "0" shows the free label, while "1" and "2" both show the amount, for
		// example " PKR 250 ". Any other code leaves the view's existing text. The purchase check
		// below may then override the label with Open.
		if (book.PurchaseType.equalsIgnoreCase("0")) {
			txtPrice.setText(activity.getResources().getString(R.string.Free));
		} else if (book.PurchaseType.equalsIgnoreCase("1")) {
			txtPrice.setText(" PKR " + book.Amount + " ");
		} else if (book.PurchaseType.equalsIgnoreCase("2")) {
			txtPrice.setText(" PKR " + book.Amount + " ");
		}
		String PURCHASED_BOOK_STRING = (String) getPreference(activity, "PREF_PURCHASED_BOOK", "");
		// PREF_PURCHASED_BOOK is a comma-separated list of ids. Splitting on commas with
		// surrounding spaces turns "12, 15 ,20" into [12, 15, 20]. The empty default splits to one
		// empty string, which matches no non-empty BookID.
		LinkedList<String> PURCHASED_BOOK_LIST = new LinkedList<String>(Arrays.asList(PURCHASED_BOOK_STRING.split("\\s*,\\s*")));

		// Either the server's ispurchased flag or the locally stored id list counts as owned.
		if (book.ispurchased.equalsIgnoreCase("True") || PURCHASED_BOOK_LIST.contains(book.BookID)) {
			txtPrice.setText(activity.getResources().getString(R.string.Open));
		}
	}

	public static void handleBookClick(Activity activity, final Book book) {

		// Free books and owned books, by server flag or by stored id list, go to
		// showOpenBookDialog. Otherwise a pay dialog lists one button per subscription option.
		if (book.PurchaseType.equalsIgnoreCase("0") || book.ispurchased.equalsIgnoreCase("True")) {
			showOpenBookDialog(activity, book);
		} else {
			String PURCHASED_BOOK_STRING = (String) getPreference(activity, "PREF_PURCHASED_BOOK", "");
			LinkedList<String> PURCHASED_BOOK_LIST = new LinkedList<String>(Arrays.asList(PURCHASED_BOOK_STRING.split("\\s*,\\s*")));

			if (PURCHASED_BOOK_LIST.contains(book.BookID)) {
				showOpenBookDialog(activity, book);
			} else {
				// Else show the pay dialog.
				if (!activity.isFinishing()) {
					// Built through runOnUiThread, so this method may be called from any thread.
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							final Dialog dialog = new Dialog(activity);
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
							dialog.getWindow().setGravity(Gravity.CENTER);
							dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
							dialog.setCancelable(true);
							dialog.setContentView(R.layout.dialog_book_info);
							dialog.setCanceledOnTouchOutside(true);

							ImageView imgBook = (ImageView) dialog.findViewById(R.id.dialog_bookinfo_imgBook);
							TextView txtAuthor = (TextView) dialog.findViewById(R.id.dialog_bookinfo_txtauthorname);
							TextView txtBookName = (TextView) dialog.findViewById(R.id.dialog_bookinfo_txtBookName);
							TextView txtsortDescription = (TextView) dialog.findViewById(R.id.dialog_bookinfo_txtsortDescription);
							LinearLayout LnrDynamicAmt = (LinearLayout) dialog.findViewById(R.id.dialog_bookinfo_lnrDynamicAmt);

							txtAuthor.setText(book.AuthorName);
							txtBookName.setText(book.BookName);
							txtsortDescription.setText(book.ShortDescription);

							ImageLoader imageLoader = ImageLoader.getInstance();
							FadeInImageListener fadeInImageListener = new FadeInImageListener();
							imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
							// The same placeholder drawable covers loading, an empty URI and a
							// failed load, and cover images are cached in memory and on disk.
							DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.no_image_available).showImageForEmptyUri(R.drawable.no_image_available).showImageOnFail(R.drawable.no_image_available)
									.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
							imageLoader.displayImage(book.CoverImage, imgBook, options, fadeInImageListener);

							LnrDynamicAmt.removeAllViews();

							for (int i = 0; i < book.PaymentOption.SubscriptionType.size(); i++) {
								LinearLayout Layout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.row_book_amount, null);
								MyTextView txtDuration = (MyTextView) Layout.findViewById(R.id.row_bookamt_txtDuration);
								String SubscriptionSubType = book.PaymentOption.SubscriptionType.get(i).SubscriptionSubType;
								// Sub-type codes map to labels: "1" is weekly, "2" monthly, "3"
								// yearly and "0" a plain price. Other codes leave the label as
								// inflated.
								if (SubscriptionSubType.equalsIgnoreCase("1")) {
									txtDuration.setText(activity.getResources().getString(R.string.Weekly_Price));
								} else if (SubscriptionSubType.equalsIgnoreCase("2")) {
									txtDuration.setText(activity.getResources().getString(R.string.Monthly_Price));
								} else if (SubscriptionSubType.equalsIgnoreCase("3")) {
									txtDuration.setText(activity.getResources().getString(R.string.Yearly_Price));
								} else if (SubscriptionSubType.equalsIgnoreCase("0")) {
									txtDuration.setText(activity.getResources().getString(R.string.Price));
								}

								MyButton txtAmount = (MyButton) Layout.findViewById(R.id.row_bookamt_btnAmount);
								// Each button carries its own book, ids, amount and types, so the
								// one listener from setPurchaseClickListener reads everything from
								// the clicked view.
								txtAmount.book = book;
								txtAmount.setText("PKR " + book.PaymentOption.SubscriptionType.get(i).Amount);
								txtAmount.bookId = book.PaymentOption.SubscriptionType.get(i).BookID;
								txtAmount.productId = book.PaymentOption.SubscriptionType.get(i).ProductId;
								txtAmount.amount = book.PaymentOption.SubscriptionType.get(i).Amount;
								txtAmount.purchaseType = book.PurchaseType;
								txtAmount.subscriptionSubType = book.PaymentOption.SubscriptionType.get(i).SubscriptionSubType;
								LnrDynamicAmt.addView(Layout);

								CommonUtils.setPurchaseClickListener(activity, txtAmount, dialog);

							}

							dialog.show();
						}

					});
				}
			}
		}

	}

	/**
	 * Show open book dialog
	 * 
	 * @param activity
	 * @param book
	 */
	public static void showOpenBookDialog(Activity activity, final Book book) {
		if (!activity.isFinishing()) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Reuses the pay-dialog layout with a single row whose duration label is
					// hidden and whose button reads Open.
					final Dialog dialog = new Dialog(activity);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
					dialog.getWindow().setGravity(Gravity.CENTER);
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
					dialog.setCancelable(true);
					dialog.setContentView(R.layout.dialog_book_info);
					dialog.setCanceledOnTouchOutside(true);

					ImageView imgBook = (ImageView) dialog.findViewById(R.id.dialog_bookinfo_imgBook);
					TextView txtAuthor = (TextView) dialog.findViewById(R.id.dialog_bookinfo_txtauthorname);
					TextView txtBookName = (TextView) dialog.findViewById(R.id.dialog_bookinfo_txtBookName);
					TextView txtsortDescription = (TextView) dialog.findViewById(R.id.dialog_bookinfo_txtsortDescription);
					LinearLayout LnrDynamicAmt = (LinearLayout) dialog.findViewById(R.id.dialog_bookinfo_lnrDynamicAmt);

					txtAuthor.setText(book.AuthorName);
					txtBookName.setText(book.BookName);
					txtsortDescription.setText(book.ShortDescription);

					ImageLoader imageLoader = ImageLoader.getInstance();
					FadeInImageListener fadeInImageListener = new FadeInImageListener();
					imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
					DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.no_image_available).showImageForEmptyUri(R.drawable.no_image_available).showImageOnFail(R.drawable.no_image_available)
							.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
					imageLoader.displayImage(book.CoverImage, imgBook, options, fadeInImageListener);

					LnrDynamicAmt.removeAllViews();
					LinearLayout Layout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.row_book_amount, null);
					MyTextView txtDuration = (MyTextView) Layout.findViewById(R.id.row_bookamt_txtDuration);
					txtDuration.setText("");
					txtDuration.setVisibility(View.GONE);

					MyButton txtAmount = (MyButton) Layout.findViewById(R.id.row_bookamt_btnAmount);
					txtAmount.setText(activity.getResources().getString(R.string.Open));
					LnrDynamicAmt.addView(Layout);

					txtAmount.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The book is handed over through the static
							// ViewBookDetails.selectedBook before the activity starts.
							ViewBookDetails.selectedBook = book;
							activity.startActivity(new Intent(activity, ViewBookDetails.class));
							dialog.dismiss();
						}
					});
					dialog.show();
				}

			});
		}
	}

	private static void setPurchaseClickListener(final Activity activity, MyButton txtAmount, final Dialog dialog) {
		txtAmount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String loggedIn = CommonUtils.getPreference(activity, "ISLOGGEDIN");
				// This login test differs from the menu's: any stored value other than "false"
				// counts as logged in, while null (never set) does not.
				if (loggedIn != null && !loggedIn.equalsIgnoreCase("false")) {
					Intent Payment = new Intent(activity, PaymentActivity.class);
					Payment.putExtra("BookId", ((MyButton) v).bookId);
					Payment.putExtra("ProductId", ((MyButton) v).productId);
					Payment.putExtra("Amount", ((MyButton) v).amount);
					Payment.putExtra("purcheshType", ((MyButton) v).purchaseType);
					Payment.putExtra("subscriptionSubType", ((MyButton) v).subscriptionSubType);
					// Payment details travel as intent extras, but the full Book goes through the
					// static PaymentActivity.selectedBook.
					PaymentActivity.selectedBook = ((MyButton) v).book;

					activity.startActivity(Payment);
					dialog.dismiss();
				} else {
					String message = activity.getResources().getString(R.string.msg_purchasebook_not_loggedin);
					CommonUtils.showAlert(activity, message, "", false);
				}
			}

		});
	}

	/**
	 * Stores a String, Boolean, Integer, Long or Float preference.
	 * 
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void savePreference(Context context, String key, Object value) {
		SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// Only String, Boolean, Integer, Long and Float values are stored. Any other type,
		// including null, writes nothing, though commit still runs. A call with a declared String
		// value resolves to the String overload instead, since it is more specific.
		if (value instanceof String) {
			editor.putString(key, (String) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		}

		editor.commit();
	}

	/**
	 * 
	 * @param context
	 * @param key
	 * @param defaultObj
	 * @return stored value, of the same type as the default
	 */
	public static Object getPreference(Context context, String key, Object defaultObj) {
		SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		// The default's type chooses the getter, so the default must be one of the five stored
		// types; anything else is cast to Float. A key stored under a different type makes
		// SharedPreferences throw ClassCastException. For example, getPreference(ctx,
		// "PREF_PURCHASED_BOOK", "") returns "" when the key is unset.
		if (defaultObj instanceof String) {
			return pref.getString(key, (String) defaultObj);
		} else if (defaultObj instanceof Boolean) {
			return pref.getBoolean(key, (Boolean) defaultObj);
		} else if (defaultObj instanceof Integer) {
			return pref.getInt(key, (Integer) defaultObj);
		} else if (defaultObj instanceof Long) {
			return pref.getLong(key, (Long) defaultObj);
		} else {
			return pref.getFloat(key, (Float) defaultObj);
		}
	}

	/**
	 * @param activity
	 */
	public static void initTracking(Activity activity) {
		// Registers Crashlytics with Fabric for crash reporting.
		Fabric.with(activity, new Crashlytics());
	}

	public static void logMessage(String text) {
	}


	public static void hideKeyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = activity.getCurrentFocus();
		// With no focused view there is no window token to pass, so the keyboard is left as it is.
		if (focus != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}
}
