/*
 * Lists other applications fetched from the server, and each row opens its link. onCreate finishes
 * any earlier instance, configures the shared ImageLoader and its display options, then calls
 * loadApps. loadApps checks the network and starts a worker thread that calls
 * SoapCalls.getMoreApplications and ResponseParser.parseAppInfos. The result reaches populateApps
 * on the UI thread through runOnUiThread. A panic flag on the first entry is turned into an
 * IOException, so it takes the same error path as network failures.
 */
package com.selnotro.books;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.selnotro.books.common.CommonUtils;
import com.selnotro.books.common.FadeInImageListener;
import com.selnotro.books.common.SoapCalls;
import com.selnotro.books.model.AppInfo;
import com.selnotro.books.parser.ResponseParser;

import customviews.MyTextView;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

public class ViewMoreApps extends Activity implements View.OnClickListener
{

	/**
	 * Refers to this same activity and is set in onCreate; loadApps and showProgress use it, so
	 * they depend on onCreate having run.
	 */
	ViewMoreApps context;

	private TextView headerText;
	LinearLayout appsList;
	Button backButton;
	private ProgressDialog progressDialog;
	/**
	 * onCreate finishes any previous instance before storing itself, and onDestroy clears it only
	 * if it still points here.
	 */
	public static ViewMoreApps instance;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		CommonUtils.applyLocale(this);
		setContentView(R.layout.more_apps);
		if (instance != null)
			instance.finish();
		instance = this;
		appsList = (LinearLayout) findViewById(R.id.MoreApps_list);
		context = ViewMoreApps.this;

		backButton = (Button) findViewById(R.id.common_headerimgBack);
		backButton.setOnClickListener(this);
		
		headerText = (TextView) findViewById(R.id.common_headertxtHeader);
		headerText.setText(getResources().getString(R.string.MoreApps));
		
		// The singleton ImageLoader must be initialised before populateApps calls displayImage.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		
		// The same placeholder drawable covers loading, an empty URI and a failed load; images are
		// cached both in memory and on disk.
		displayOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.no_image_available)
		.showImageForEmptyUri(R.drawable.no_image_available)
		.showImageOnFail(R.drawable.no_image_available)
		.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
		.build();
		
		loadApps();
		

		CommonUtils.loadHomeCategories(ViewMoreApps.this);
	}

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions displayOptions ;
	private ImageLoadingListener imageLoadingListener=new  FadeInImageListener();

	public void loadApps()
	{
		
		// Without a network connection only an alert is shown; no progress dialog or request is
		// started.
		if (!CommonUtils.isNetworkAvailable(context))
		{
			CommonUtils.showAlert(this,
					"\u0641\u06cc \u0627\u0644\u062d\u0627\u0644 \u0627\u0646\u0679\u0631\u0646\u06cc\u0679 \u0631\u0627\u0628\u0637\u06c1 \u0645\u06cc\u06ba \u0645\u0634\u06a9\u0644 \u067e\u06cc\u0634 \u0622 \u0631\u06c1\u06cc \u06c1\u06d2", "", true);
		}
		else
		{
			showProgress();
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						
						String response = SoapCalls.getMoreApplications(context);
						
						final ArrayList<AppInfo> apps = ResponseParser.parseAppInfos(response,"");
						// A first entry whose ispanic is "true" in any case raises an IOException
						// carrying panicmessage; that message is only printed in the stack trace,
						// and the user sees the generic alert.
						if(apps!= null && apps.size()>0 && apps.get(0).ispanic.equalsIgnoreCase("true"))
						{
							throw new IOException(apps.get(0).panicmessage);
						}
						
						//Only the original thread that created a view hierarchy can touch its views
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								populateApps(apps);
							}
						});
					}
					catch (IOException e1)
					{
						e1.printStackTrace();
						CommonUtils.showAlert(context, "Network error occured.\nPlease try again later.", "",true);
					}
					catch (XmlPullParserException e2)
					{
						e2.printStackTrace();
						CommonUtils.showAlert(context, "Network error occured.\nPlease try again later.", "",true);
					}
					catch (JSONException e3)
					{
						e3.printStackTrace();
						CommonUtils.showAlert(context, "Network error occured.\nPlease try again later.", "",true);
					}
					finally
					{
						// Runs on success and after every caught exception, so the dialog from
						// showProgress always gets a dismiss call.
						hideProgress();
					}
				}
			}).start();
		}
	}

	public void populateApps(ArrayList<AppInfo> apps)
	{
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		// Existing rows are removed first, so a repeated load replaces the list; a null or empty
		// list leaves it empty.
		appsList.removeAllViews();
		if (apps != null && apps.size() > 0)
		{
			for (AppInfo app : apps)
			{
				View appRow = inflater.inflate(R.layout.row_more_apps, null);
				
				MyTextView txtAppName = (MyTextView) appRow.findViewById(R.id.rowMoreApps_txtAppName);
				MyTextView txtDescription = (MyTextView) appRow.findViewById(R.id.rowMoreApps_txtDescription);
				ImageView imgAppIcon = (ImageView) appRow.findViewById(R.id.rowMoreApps_imgAppIcon);
				
				txtAppName.setText(app.AppName);
				txtDescription.setText(app.Description);
				imageLoader.displayImage(app.Image, imgAppIcon, displayOptions, imageLoadingListener);

				// The link is kept as the row's tag so the shared click listener can read it
				// without capturing the loop variable.
				appRow.setTag(app.Link);
				
				appRow.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						
						Intent intent = new Intent(Intent.ACTION_VIEW);

						// The tag's string is parsed into a URI, and ACTION_VIEW lets the system
						// choose which app opens it.
						intent.setData(Uri.parse(v.getTag().toString()));

						startActivity(intent);
						
					}
				});
				appsList.addView(appRow);
			}
		}
	}

	public void showProgress()
	{

		progressDialog = new ProgressDialog(context);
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
	protected void onDestroy()
	{
		if (instance == this)
			instance = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View v)
	{
		if (v == backButton)
		{
			onBackPressed();
		}

	}

	@Override
	public void onBackPressed()
	{
		 finish();
		 // Zero resource ids disable the closing animation for this finish.
		 overridePendingTransition(0,0);
	}
	
	public void showCommonMenu(View v)
	{
		CommonUtils.showCommonMenu(ViewMoreApps.this);
	}
	
}
