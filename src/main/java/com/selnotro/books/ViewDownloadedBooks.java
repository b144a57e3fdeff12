/*
 * Shows the user's downloaded books or articles as a grid of cover tiles, picking which by the
 * "type" intent extra ("B" for books, "A" for articles). loadBooks reads the matching local table
 * on a worker thread, and showContent then rebuilds the grid on the main thread. A long press
 * enters selection mode. Taps then toggle a tick and collect ids in selectedIds, indexed through
 * each tile's view id, which is its list position. Delete confirms with the user, removes the
 * items on the server when the user is logged in, deletes the local rows and reloads. A banner ad
 * is added in onResume unless the upgrade preference is "true".
 */
package com.selnotro.books;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.selnotro.books.common.FadeInImageListener;
import com.selnotro.books.common.SoapCalls;
import com.selnotro.books.common.CommonUtils;
import com.selnotro.books.database.ArticleTable;
import com.selnotro.books.database.BookDetailsTable;
import com.selnotro.books.database.BookTable;
import com.selnotro.books.model.Article;
import com.selnotro.books.model.Book;

import customviews.MyButton;

import java.util.ArrayList;

public class ViewDownloadedBooks extends Activity implements View.OnClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Kept so the anonymous listeners and threads below can pass this activity as a Context.
	 */
	private ViewDownloadedBooks activity;
	/**
	 * Replaced on every showProgress call, so hideProgress dismisses only the most recent dialog.
	 */
	private ProgressDialog progressDialog;
	private LayoutInflater inflater;
	private Handler handler;
	/**
	 * Read from a resource flag in onCreate; it decides both screen orientation and grid column
	 * count.
	 */
	private boolean isTablet;
	private GridLayout bookGrid;
	private DisplayImageOptions imageOptions;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private TextView noResultsText;
	private MyButton cancelButton, deleteButton;
	private LinearLayout bottomButtons;
	/**
	 * Only one of books and articles is filled, depending on type; loadBooks writes them from a
	 * worker thread and the UI reads them on the main thread.
	 */
	private ArrayList<Book> books;

	private ArrayList<Article> articles;
	/**
	 * Overwritten in onCreate by the intent extra, so it can become null there.
	 */
	String type = "B";
	private ImageLoadingListener imageListener = new FadeInImageListener();
	private TextView headerText;
	Button backButton;
	private AdView adView;
	/**
	 * The default of 2 is always replaced in onCreate with 4 on tablets or 3 otherwise.
	 */
	private int columnCount = 2;
	/**
	 * True after a long press and false again after Cancel; while true, a tap toggles a tick
	 * instead of opening the item.
	 */
	private boolean selectionMode = false;
	/**
	 * Ids in the order they were ticked; Delete joins them with commas.
	 */
	private ArrayList<String> selectedIds = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtils.applyLocale(this);
		// Tablets follow the sensor, while phones are locked to portrait.
		isTablet = getResources().getBoolean(R.bool.isTablet);

		if (isTablet) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		setContentView(R.layout.mybooks);

		activity = this;
		handler = new Handler();
		// A null extra makes showContent finish the activity once loading ends.
		type = getIntent().getStringExtra("type");

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		headerText = (TextView) findViewById(R.id.common_headertxtHeader);
		headerText.setText(getResources().getString(R.string.My_Download));
		backButton = (Button) findViewById(R.id.common_headerimgBack);

		cancelButton = (MyButton) findViewById(R.id.mybook_btnCancel);
		deleteButton = (MyButton) findViewById(R.id.mybook_btnDelete);
		bottomButtons = (LinearLayout) findViewById(R.id.mybook_lnrBottomDeleteButtons);
		bookGrid = (GridLayout) findViewById(R.id.mybook_gridBooks);
		noResultsText = (TextView) findViewById(R.id.txtViewNoSearchFound);
		backButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// The placeholder image covers the loading, empty-URI and failure cases, and covers are
		// cached in memory and on disk.
		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.no_image_available)
				.showImageForEmptyUri(R.drawable.no_image_available).showImageOnFail(R.drawable.no_image_available).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

		if (isTablet) {
			columnCount = 4;
		} else {
			columnCount = 3;
		}

		bookGrid.setColumnCount(columnCount);
		// The first draw happens here; onConfigurationChanged and Cancel redraw from the lists
		// already loaded.
		loadBooks();
		CommonUtils.loadHomeCategories(this);
	}

	public void onResume() {
		super.onResume();
		String isupgrade = CommonUtils.getPreference(this, "PREF_ISUPGRADE");

		// A missing preference counts as not upgraded, so the ad is shown.
		if (isupgrade == null || isupgrade.equalsIgnoreCase("false")) {
			// The AdView is created once per activity; later resumes only call resume on it.
			if (adView == null) {
				adView = new AdView(this);
				adView.setAdSize(AdSize.BANNER);
				adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
				LinearLayout layout = (LinearLayout) findViewById(R.id.linear_GoogleAds);
				layout.addView(adView);
				AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
						.addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE").build();
				// Start loading the ad.
				adView.loadAd(adRequest);
			}
		} else
			((LinearLayout) findViewById(R.id.linear_GoogleAds)).setVisibility(View.GONE);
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

	/** Called before the activity is destroyed. */
	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	public void showProgress() {
		// Skipped while the activity is finishing, because the dialog would be shown on a window
		// that is going away.
		if (!isFinishing()) {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Loading...");
			progressDialog.show();
		}
	}

	public void hideProgress() {
		// Posted to the UI thread because deleteItems calls this from its worker thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		});
	}

	private void loadBooks() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showProgress();
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				// For any type other than "A" or "B", neither list is loaded, and showContent
				// later shows the empty message.
				if (type != null && type.equalsIgnoreCase("B"))
					books = BookTable.getAllBooks();
				else if (type != null && type.equalsIgnoreCase("A"))
					articles = ArticleTable.getAllArticles();

				// The handler was created in onCreate on the main thread, so drawing and
				// dismissing run there after the load.
				handler.post(new Runnable() {
					@Override
					public void run() {
						showContent();
						hideProgress();
					}
				});
			}
		}).start();
	}

	private void showContent() {
		// Any non-null type other than "A" falls through to books.
		if (type == null) {
			finish();
		} else if (type.equalsIgnoreCase("A")) {
			showArticles();
		} else {
			showBooks();
		}
	}

	private void showArticles() {
		// loadBooks' thread may replace the field meanwhile (a delete reloads it while Cancel redraws).
		ArrayList<Article> articles = this.articles;
		// INVISIBLE hides the grid but keeps its layout space.
		if (articles == null || articles.size() == 0) {
			noResultsText.setVisibility(View.VISIBLE);
			bookGrid.setVisibility(View.INVISIBLE);
		} else {
			noResultsText.setVisibility(View.INVISIBLE);
			bookGrid.setVisibility(View.VISIBLE);

			int id = 0;
			// Clearing first keeps a redraw from adding the tiles a second time.
			bookGrid.removeAllViews();

			for (Article article : articles) {
				View view = inflater.inflate(R.layout.row_book_list, null);
				TextView title = (TextView) view.findViewById(R.id.row_book_list_txtBookName);
				ImageView image = (ImageView) view.findViewById(R.id.row_book_list_imgBook);
				imageLoader.displayImage(article.CoverImage, image, imageOptions, imageListener);
				title.setText(article.ArticleTitle);
				// Sizes each tile so that columnCount tiles fit across the grid.
				CommonUtils.setColumnWidth(this, view, columnCount);
				// The view id is the item's position in the list
				view.setId(id);
				view.setOnClickListener(itemClickListener);
				view.setOnLongClickListener(itemLongClickListener);
				bookGrid.addView(view);
				id++;
			}
		}
	}

	private void showBooks() {
		// Local copy for the same reason given in showArticles.
		ArrayList<Book> books = this.books;
		if (books == null || books.size() == 0) {
			noResultsText.setVisibility(View.VISIBLE);
			bookGrid.setVisibility(View.INVISIBLE);
		} else {
			noResultsText.setVisibility(View.INVISIBLE);
			bookGrid.setVisibility(View.VISIBLE);

			int id = 0;
			bookGrid.removeAllViews();

			for (Book book : books) {
				View view = inflater.inflate(R.layout.row_book_list, null);
				TextView title = (TextView) view.findViewById(R.id.row_book_list_txtBookName);
				ImageView image = (ImageView) view.findViewById(R.id.row_book_list_imgBook);
				imageLoader.displayImage(book.CoverImage, image, imageOptions, imageListener);
				title.setText(book.BookName);
				CommonUtils.setColumnWidth(this, view, columnCount);
				// The view id is the item's position in the list
				view.setId(id);
				view.setOnClickListener(itemClickListener);
				view.setOnLongClickListener(itemLongClickListener);
				bookGrid.addView(view);
				id++;
			}
		}
	}

	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tick image's visibility is the per-tile selection state; selectedIds is kept in
			// step with it.
			if (selectionMode) {
				ImageView tickimg = (ImageView) v.findViewById(R.id.row_book_list_imgTickIcon);
				if (tickimg.getVisibility() == View.VISIBLE) {
					tickimg.setVisibility(View.GONE);
					if (type.equalsIgnoreCase("A")) {
						// The view id is the list position, so it indexes straight into the
						// current list; remove by value drops the first matching id.
						selectedIds.remove(articles.get(v.getId()).ArticleId);
					} else {
						selectedIds.remove(books.get(v.getId()).BookID);
					}
				} else {
					tickimg.setVisibility(View.VISIBLE);
					if (type.equalsIgnoreCase("A")) {
						selectedIds.add(articles.get(v.getId()).ArticleId);
					} else {
						selectedIds.add(books.get(v.getId()).BookID);
					}
				}
			} else {
				// Outside selection mode, a tap opens the item at this tile's position.
				openItem(v.getId());
			}
		};
	};

	private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			ImageView image = (ImageView) v.findViewById(R.id.row_book_list_imgTickIcon);
			// A ticked item is selected already: its id is not added a second time.
			if (image.getVisibility() == View.VISIBLE) {
				return true;
			}
			image.setVisibility(View.VISIBLE);
			// Shows the Cancel and Delete bar.
			bottomButtons.setVisibility(View.VISIBLE);
			if (type.equalsIgnoreCase("A")) {
				selectedIds.add(articles.get(v.getId()).ArticleId);
			} else {
				selectedIds.add(books.get(v.getId()).BookID);
			}
			selectionMode = true;
			// Returning true consumes the long press, so no click also fires for it.
			return true;
		}
	};

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			onBackPressed();
		} else if (v == cancelButton) {
			// Both clearing the list and replacing it leave selectedIds empty for the next
			// selection.
			selectedIds.clear();
			selectedIds = new ArrayList<String>();
			selectionMode = false;
			bottomButtons.setVisibility(View.GONE);
			// Redrawing re-inflates every tile, which removes all tick marks.
			showContent();
		} else if (v == deleteButton) {
			// For example, ids "12" and "15" become "12,15"; an empty selection gives an empty
			// string.
			String ids = TextUtils.join(",", selectedIds);
			Log.i("DeleteBooks", "ids:" + ids);
			confirmDelete(ids);
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		// Passing 0 and 0 turns off the exit transition animation.
		overridePendingTransition(0, 0);
	}

	public void openItem(int position) {
		// An article's id goes in the "Id" extra, and a copy of its text fields goes in the static
		// ViewReadArticle.sharedArticle; books open through the shared book dialog instead.
		if (type.equalsIgnoreCase("A")) {
			Intent intent = new Intent(activity, ViewReadArticle.class);
			intent.putExtra("Id", articles.get(position).ArticleId);
			ViewReadArticle.sharedArticle = new Article();
			ViewReadArticle.sharedArticle.ArticleTitle = articles.get(position).ArticleTitle;
			ViewReadArticle.sharedArticle.Author = articles.get(position).Author;
			ViewReadArticle.sharedArticle.ArticleId = articles.get(position).ArticleId;
			ViewReadArticle.sharedArticle.EnglishTitle = articles.get(position).EnglishTitle;
			ViewReadArticle.sharedArticle.LongDescription = articles.get(position).LongDescription;
			ViewReadArticle.sharedArticle.ShortDescription = articles.get(position).ShortDescription;
			startActivity(intent);
		} else {
			CommonUtils.showOpenBookDialog(this, books.get(position));
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Grid tiles use their own listeners, so this adapter callback does nothing and reports
		// the event as not handled.
		return false;
	}

	public void confirmDelete(final String ids) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		if (type.equalsIgnoreCase("A")) {
			builder.setMessage("Are you sure you want to remove selected articles from downloaded list?");
		} else {
			builder.setMessage("Are you sure you want to remove selected books from downloaded list?");
		}
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (type.equalsIgnoreCase("A")) {
					deleteItems(ids, "false");
				} else {
					deleteItems(ids, "true");
				}
				// Leaves selection mode and redraws at once; when the delete runs on a worker
				// thread, its reload redraws again when it finishes.
				cancelButton.performClick();
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		// The user must choose Yes or No to close the dialog.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public void showCommonMenu(View v) {
		CommonUtils.showCommonMenu(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		CommonUtils.applyLocale(this);
		// Re-applies the locale and rebuilds the tiles with setColumnWidth; the column count stays
		// as set in onCreate.
		showContent();
	}

	// typeFlag is "true" for books and "false" for articles
	private void deleteItems(final String ids, final String typeFlag) {
		// Logged-in users delete on the server first; users who are not logged in delete only the
		// local rows.
		final String isLoggedIn = CommonUtils.getPreference(activity, "ISLOGGEDIN");
		if (isLoggedIn != null && isLoggedIn.equalsIgnoreCase("true")) {
			// Without a network, the alert is shown and nothing is deleted, locally or remotely.
			if (!CommonUtils.isNetworkAvailable(activity)) {
				CommonUtils.showAlert(this,
						"\u0641\u06cc \u0627\u0644\u062d\u0627\u0644 \u0627\u0646\u0679\u0631\u0646\u06cc\u0679 \u0631\u0627\u0628\u0637\u06c1 \u0645\u06cc\u06ba \u0645\u0634\u06a9\u0644 \u067e\u06cc\u0634 \u0622 \u0631\u06c1\u06cc \u06c1\u06d2",
						"", false);
			} else {
				showProgress();
				new Thread(new Runnable() {
					@Override
					public void run() {
						final String username = CommonUtils.getPreference(activity, "USERNAME");
						try {
							// If this call throws, the local rows are kept and the network error
							// alert is shown.
							SoapCalls.deleteSavedBookAndArticles(activity, username, ids, typeFlag);
							hideProgress();
							// The comparison ignores case, so the "true" passed for books matches.
							if (typeFlag.equalsIgnoreCase("True")) {
								// This runs on the worker thread; loadBooks then starts its own
								// thread and posts the redraw to the main thread.
								deleteBook(ids);
							} else {
							
								deleteArticle(ids);
							}
						} catch (Exception e) {
							e.printStackTrace();
							hideProgress();
							CommonUtils.showAlert(activity, "Network error occured.\nPlease try again later.", "",
									false);
						}
					}
				}).start();
			}
		} else {
			if (typeFlag.equalsIgnoreCase("True")) {
				deleteBook(ids);
			} else {
				deleteArticle(ids);
			}
		}
	}

	private void deleteBook(String ids) {
		// The same comma-separated id string removes both the book rows and their detail rows.
		BookTable.deleteBooksByIds(ids);
        BookDetailsTable.deleteBookDetails(ids);
		loadBooks();
	}

	private void deleteArticle(String ids) {
		ArticleTable.deleteArticlesByBookIds(ids);
		// loadBooks reloads articles here because type is still "A".
		loadBooks();
	}
}
