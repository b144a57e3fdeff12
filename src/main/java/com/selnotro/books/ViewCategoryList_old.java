/*
 * Shows a category picker and a grid of book covers for the chosen category, and opens a book's
 * details when its cover is tapped. Category ids live in the static selectedCategoryId, which
 * displayCategories uses to highlight a row and loadBooks sends to SoapCalls.getCategory.
 * loadBooks fetches and parses on a worker thread, then posts displayBooks to the main-thread
 * Handler. Each grid cell's view id is its index in books, which openBookDetails uses to pick the
 * book handed to ViewBookDetails. A banner ad is created in onCreate and follows the activity's
 * resume, pause and destroy calls.
 */
package com.selnotro.books;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.selnotro.books.common.CommonUtils;
import com.selnotro.books.common.FadeInImageListener;
import com.selnotro.books.common.SoapCalls;
import com.selnotro.books.model.Book;
import com.selnotro.books.model.SubCategory;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class ViewCategoryList_old extends Activity implements View.OnClickListener {

	private LayoutInflater inflater;
	private boolean isTablet;
	/**
	 * Written by the loader thread and read by displayBooks and openBookDetails; null until the
	 * first fetch parses.
	 */
	private ArrayList<Book> books;
	/**
	 * Created in onCreate on the main thread, so runnables posted here run on the UI thread.
	 */
	private Handler handler;
	private ProgressDialog progressDialog;
	private ViewCategoryList_old activity;
	private LinearLayout categoriesLayout;
	private TextView headerTitle;
	Button backButton;
	private TextView selectedCategoryView;
	private GridLayout booksGrid;
	/**
	 * Static, so the chosen category outlives this activity and is shared by every instance; -99
	 * is the value before any category is set.
	 */
	public static int selectedCategoryId = -99;
	private TextView noResultsText;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions displayOptions;
	private ImageLoadingListener imageDisplayer = new FadeInImageListener();
	private com.google.android.gms.ads.AdView adView;
	/**
	 * The default of 2 is always replaced in onCreate with 4 on tablets or 3 otherwise.
	 */
	private int columnCount = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.categorylist);

		inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		isTablet = getResources().getBoolean(R.bool.isTablet);
		activity = this;
		handler = new Handler();
		categoriesLayout = (LinearLayout) findViewById(R.id.categorylist_linear_categories);
		headerTitle = (TextView) findViewById(R.id.common_headertxtHeader);
		backButton = (Button) findViewById(R.id.common_headerimgBack);
		backButton.setOnClickListener(this);
		booksGrid = (GridLayout) findViewById(R.id.categorylist_gridBooks);
		noResultsText = (TextView) findViewById(R.id.txtViewNoSearchFound);

		// Initializes the shared ImageLoader singleton before any displayImage call in
		// displayBooks.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));

		// One placeholder drawable covers loading, empty URIs and failures, and images are cached
		// in memory and on disk.
		displayOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.no_image_available)
		.showImageForEmptyUri(R.drawable.no_image_available)
		.showImageOnFail(R.drawable.no_image_available)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.build();

		if(isTablet){
			columnCount = 4;
		}else{
			columnCount= 3;
		}
		booksGrid.setColumnCount(columnCount);

		// Categories are built first so the row matching selectedCategoryId is highlighted and
		// sets the header before the books for that id are fetched.
		displayCategories();
		loadBooks();
		
		adView = new com.google.android.gms.ads.AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // Add the AdView to the view hierarchy.
        LinearLayout layout = (LinearLayout) findViewById(R.id.linear_GoogleAds);
        layout.addView(adView);

		// Initiate a generic request to load it with an ad
		AdRequest adRequest = new AdRequest.Builder()
		.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		.addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE")
		.build();
		adView.loadAd(adRequest);
		
		CommonUtils.loadHomeCategories(this);
	}

	@Override
	public void onResume() {
	    super.onResume();
	    // The null checks guard lifecycle calls that can arrive before adView is assigned in
	    // onCreate.
	    if (adView != null) {
	      adView.resume();
	    }
	  }

	  @Override
	  public void onPause() {
	    if (adView != null) {
	      adView.pause();
	    }
	    super.onPause();
	  }

	  @Override
	  public void onDestroy() {
	    if (adView != null) {
	      adView.destroy();
	    }
	    super.onDestroy();
	  }
	
	public void showProgress() {
		// A new dialog is made on each call; hideProgress dismisses only the latest one.
		progressDialog = new ProgressDialog(activity);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("Loading...");
		progressDialog.show();
	}

	public void hideProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Without a network, only the alert is shown and the grid keeps its previous contents.
	 */
	private void loadBooks(){
		if (!CommonUtils.isNetworkAvailable(activity)) {
			CommonUtils.showAlert(this, "فی الحال انٹرنیٹ رابطہ میں مشکل پیش آ رہی ہے", "", true);
		} else {
			showProgress();

			new Thread(new Runnable() {
				public void run() {
					try {
						// The int id is sent as a string, so the default -99 goes out as "-99"
						// until a category is picked.
						String response = SoapCalls.getCategory(activity,selectedCategoryId+"");
						books = CommonUtils.parseList(new Book(), response);
						// The views are built on the UI thread through the handler, since the
						// fetch and parse run on this worker thread.
						handler.post(new Runnable() {
							public void run() {
								displayBooks();
							}
						});
					}catch (IOException e) {
						e.printStackTrace();
						CommonUtils.showAlert(activity, "فی الحال انٹرنیٹ رابطہ میں مشکل پیش آ رہی ہے", "", true);
					} catch (XmlPullParserException e) {
						e.printStackTrace();
						CommonUtils.showAlert(activity, "فی الحال انٹرنیٹ رابطہ میں مشکل پیش آ رہی ہے", "", true);
					}
					finally {
						// Runs after success or either exception, so the blocking, non-cancelable
						// dialog is dismissed in both cases.
						hideProgress();
					}
				}
			}).start();
		}
	}

	private void displayBooks(){
		// An empty or missing list clears old cells and swaps the grid for the no-results text.
		if(books==null || books.size()==0){
			booksGrid.removeAllViews();
			noResultsText.setVisibility(View.VISIBLE);
			booksGrid.setVisibility(View.INVISIBLE);
			return;
		}
		
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;

		booksGrid.setVisibility(View.VISIBLE);
		noResultsText.setVisibility(View.INVISIBLE);
		booksGrid.removeAllViews();


		int i=0;
		for(Book book : books){
			View view = inflater.inflate(R.layout.row_book_list, null);

			TextView textView = (TextView)view.findViewById(R.id.row_book_list_txtBookName);
			ImageView imageView = (ImageView)view.findViewById(R.id.row_book_list_imgBook);
			imageLoader.displayImage(book.CoverImage, imageView, displayOptions,imageDisplayer);
			textView.setText(book.BookName);
			GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();	
			// Each cell gets an equal share of the screen width, less its own side margins; for
			// example, 1080 px across 3 columns gives 360 px minus the margins.
			layoutParams.width = width/booksGrid.getColumnCount()-layoutParams.rightMargin-layoutParams.leftMargin;			
			view.setLayoutParams(layoutParams);
			// The view id is the book's index in the list
			view.setId(i);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openBookDetails(v.getId());
				}
			});
			i++;
			booksGrid.addView(view);
		}
	}


	private void displayCategories(){
		// This local inflater shadows the field but comes from the same system service.
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		categoriesLayout.removeAllViews();
		for(SubCategory category : ViewHomePage.allCategories){
			View view = inflater.inflate(R.layout.textview_category_name, null);
			TextView textView = (TextView)view.findViewById(R.id.textViewCategoryname_txtName);
			textView.setText(category.UrduCategoryName);
			textView.setTextColor(Color.WHITE);
			// The category id becomes the view id, so a non-numeric CatId makes parseInt throw
			// NumberFormatException.
			textView.setId(Integer.parseInt(category.CatId));
			textView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// The tapped view is highlighted and the previous selection is reset, so only
					// one category is highlighted at a time.
					view.setBackgroundResource(R.drawable.selected_btn_background);
					if(selectedCategoryView!=null)
						selectedCategoryView.setBackgroundResource(R.drawable.normal_btn_background);

					selectedCategoryView = (TextView)view;
					headerTitle.setText(selectedCategoryView.getText().toString());
					// The static id is updated before loadBooks, which reads it when it builds the
					// request.
					selectedCategoryId = view.getId();
					loadBooks();
				}
			});

			// The int is compared as a string against CatId to restore the saved selection when
			// the list is rebuilt.
			if((selectedCategoryId+"").equalsIgnoreCase(category.CatId)){
				selectedCategoryView = textView;
				headerTitle.setText(selectedCategoryView.getText().toString());
				selectedCategoryView.setBackgroundResource(R.drawable.selected_btn_background);
			}
			categoriesLayout.addView(view);

		}
	}

	@Override
	public void onClick(View v) {
		if(v==backButton){
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		// Passing 0 for both animations closes the screen with no transition.
		overridePendingTransition(0, 0);
	}

	public void openBookDetails(int index){
		if (!CommonUtils.isNetworkAvailable(activity)) {
			showMessage(this, "فی الحال انٹرنیٹ رابطہ میں مشکل پیش آ رہی ہے", "", true);
		} else {
			
			// The book is passed through a static field rather than the Intent, and the index
			// comes from the tapped cell's view id.
			ViewBookDetails.selectedBook = books.get(index);
			startActivity(new Intent(activity,ViewBookDetails.class));
			overridePendingTransition(0, 0);
		}
	}
	
	public void showCommonMenu(View v){
		CommonUtils.showCommonMenu(this);
	}
	
	public void showMessage(final Activity activity, final String message,final String title, final boolean haveInternet) {
		// Posted so the dialog can be built on the UI thread even when the caller is on another
		// thread.
		handler.post(new Runnable() {
			public void run() {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						activity);
				alertDialog.setTitle(title);
				alertDialog.setMessage(message);
				// OK opens the downloaded-books screen and then closes this one, so offline users
				// are sent to books already saved.
				alertDialog.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startActivity(new Intent(ViewCategoryList_old.this.activity,ViewDownloadedBooks.class));
						overridePendingTransition(0, 0);
						onBackPressed();
					}
				});

				AlertDialog alert = alertDialog.create();
				// Combined with having only a positive button, this means the user must press OK
				// to leave the dialog.
				alert.setCanceledOnTouchOutside(false);
				alert.show();

			}
		});
	}
}
