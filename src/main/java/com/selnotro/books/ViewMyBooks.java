/*
 * Shows the signed-in user's saved books or articles in a grid, chosen by the "type" intent extra:
 * "A" means articles and any other value means books. onCreate sets up the views and image loader,
 * then loadBooks fetches the list on a background thread through SoapCalls, parses it with
 * ResponseParser and posts updateList to the main thread through handler, which picks showArticles
 * or showBooks. Each grid cell's view id is its index in bookList or articleList, so tap and
 * long-press handlers map back to the item. A long press opens a delete confirmation that removes
 * local rows, calls the remote delete and reloads. The static current field lets a new instance
 * finish the one before it.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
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
import com.google.android.gms.ads.AdView;
import com.selnotro.books.common.FadeInImageListener;
import com.selnotro.books.common.CommonUtils;
import com.selnotro.books.common.SoapCalls;
import com.selnotro.books.database.ArticleTable;
import com.selnotro.books.database.BookDetailsTable;
import com.selnotro.books.database.BookTable;
import com.selnotro.books.model.Article;
import com.selnotro.books.model.Book;
import com.selnotro.books.parser.ResponseParser;

import java.io.IOException;
import java.util.ArrayList;

/**
 * onItemLongClick from the interface only returns false; long presses are handled by the listeners
 * attached to each cell in showBooks and showArticles.
 */
public class ViewMyBooks extends Activity implements OnClickListener,
		OnItemLongClickListener {
	Button backButton;
	private ViewMyBooks activity;
	/**
	 * Replaced in onCreate by the intent extra, but only when the network is available; it is
	 * compared case-insensitively against "A" by the loader, updateList and openItem.
	 */
	String type = "B";
	/**
	 * Holds only the most recent dialog, because showLoading replaces it on every call; the delete
	 * flows therefore keep their own reference to the dialog they opened.
	 */
	private ProgressDialog loadingDialog;
	private boolean isTablet;
	private LayoutInflater inflater;
	private Handler handler;
	private ArrayList<Book> bookList;
	private ArrayList<Article> articleList;
	private TextView headerTitle;
	private GridLayout booksGrid;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions displayOptions;
	private ImageLoadingListener imageLoadingListener = new FadeInImageListener();
	/**
	 * onCreate replaces this default with 4 on tablets and 3 on phones, and the same count sizes
	 * each cell through CommonUtils.setColumnWidth.
	 */
	private int columnCount = 2;

	private TextView noResultsView;
	private AdView adView;
	/**
	 * The newest instance, used so that opening this screen again finishes the previous copy.
	 */
	public static ViewMyBooks current;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtils.initTracking(this);
		CommonUtils.applyLocale(this);
		if (current != null)
			current.finish();
		current = this;
		// The resource boolean drives both the allowed orientation and the grid column count.
		isTablet = this.getResources().getBoolean(R.bool.isTablet);
		if (isTablet) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.mybooks);
		activity = this;
		handler = new Handler();
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		headerTitle = (TextView) findViewById(R.id.common_headertxtHeader);
		// Set My Books header.
		headerTitle.setText(getResources().getString(R.string.My_Books));

		backButton = (Button) findViewById(R.id.common_headerimgBack);
		booksGrid = (GridLayout) findViewById(R.id.mybook_gridBooks);
		noResultsView = (TextView) findViewById(R.id.txtViewNoSearchFound);
		backButton.setOnClickListener(this);

		// PREPARE IMAGE LOADER
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));

		// The same placeholder drawable is shown while loading, for an empty URI and on failure,
		// and images are cached in memory and on disk.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.no_image_available)
				.showImageForEmptyUri(R.drawable.no_image_available)
				.showImageOnFail(R.drawable.no_image_available).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.build();

		if (isTablet) {
			columnCount = 4;
		} else {
			columnCount = 3;
		}

		booksGrid.setColumnCount(columnCount);
		// Offline, only an alert is shown: no fetch, no ad and no category load happen, and type
		// keeps its default "B".
		if (CommonUtils.isNetworkAvailable(activity)) {
			String userName = CommonUtils.getPreference(activity,
					"USERNAME");
			// This must be read before loadBooks, because the worker thread and the later click
			// handlers branch on type.
			type = getIntent().getStringExtra("type");
			loadBooks(userName);
			
			final String isUpgrade = CommonUtils.getPreference(ViewMyBooks.this,
					"PREF_ISUPGRADE");
			// A banner appears only when PREF_ISUPGRADE is missing or "false"; any other value
			// leaves adView null, and the lifecycle methods check for that.
			if (isUpgrade == null || isUpgrade.equalsIgnoreCase("false")) {
				adView = new AdView(this);
				adView.setAdSize(AdSize.BANNER);
				adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
				((LinearLayout) findViewById(R.id.linear_GoogleAds))
						.addView(adView);
				AdRequest adRequest = new AdRequest.Builder()
						.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
						.addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE").build();
				adView.loadAd(adRequest);
			}

			CommonUtils.loadHomeCategories(this);
		} else {
			CommonUtils
					.showAlert(
							activity,
							"\u0641\u06cc \u0627\u0644\u062d\u0627\u0644 \u0627\u0646\u0679\u0631\u0646\u06cc\u0679 \u0631\u0627\u0628\u0637\u06c1 \u0645\u06cc\u06ba \u0645\u0634\u06a9\u0644 \u067e\u06cc\u0634 \u0622 \u0631\u06c1\u06cc \u06c1\u06d2",
							"", true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The ad view is resumed, paused and destroyed together with the activity whenever a
		// banner was created.
		if (adView != null)
			adView.resume();
	}

	@Override
	public void onPause() {
		if (adView != null)
			adView.pause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (adView != null)
			adView.destroy();
		// Clears the field only when it still points here, because a newer instance may already
		// have stored itself before this one is destroyed.
		if (current == this)
			current = null;
		super.onDestroy();
	}

	public void showLoading() {
		// Each call builds a new non-cancelable dialog, so the user cannot dismiss it while work
		// runs.
		loadingDialog = new ProgressDialog(activity);
		loadingDialog.setCancelable(false);
		loadingDialog.setMessage("Loading...");
		loadingDialog.show();
	}

	public void hideLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Runs the network fetch and parse off the main thread. If the first parsed entry has ispanic
	 * "true", its panicmessage is raised as an IOException and ends in the generic network error
	 * alert. The finally block hides the loading dialog whether the fetch succeeded or threw.
	 */
	private void loadBooks(final String userName) {
		showLoading();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (type.equalsIgnoreCase("A")) {
						String myArticles = SoapCalls.getMyArticles(activity,
								userName);
						articleList = ResponseParser.parseArticles(myArticles,
								"");
						if (articleList != null && articleList.size() > 0
								&& articleList.get(0).ispanic
										.equalsIgnoreCase("true")) {
							throw new IOException(articleList.get(0).panicmessage);
						}
					} else {
						String myBooks = SoapCalls.getMyBooks(activity,
								userName);
						bookList = ResponseParser.parseBookMasters(myBooks, "");
						if (bookList != null && bookList.size() > 0
								&& bookList.get(0).ispanic
										.equalsIgnoreCase("true")) {
							throw new IOException(bookList.get(0).panicmessage);
						}
					}

					// The handler was created on the main thread in onCreate, so updateList and
					// its view changes run there rather than on this worker.
					handler.post(new Runnable() {
						@Override
						public void run() {
							updateList();
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
					CommonUtils.showAlert(activity,
							"Network error occured.\nPlease try again later.",
							"", true);
				} finally {
					hideLoading();
				}
			}
		}).start();
	}

	/**
	 * Also called after a configuration change, where it rebuilds the grid from the lists already
	 * loaded without fetching again.
	 */
	private void updateList() {
		if (type.equalsIgnoreCase("A")) {
			showArticles();
		} else {
			showBooks();
		}
	}

	public void showBooks() {
		// A null or empty list shows the no-results text; the grid is made INVISIBLE rather than
		// GONE, so it keeps its layout space.
		if (bookList == null || bookList.size() == 0) {
			noResultsView.setVisibility(View.VISIBLE);
			booksGrid.setVisibility(View.INVISIBLE);
		} else {
			noResultsView.setVisibility(View.INVISIBLE);
			booksGrid.setVisibility(View.VISIBLE);
			// Clears the old cells so that reloads and rotations don't append duplicates.
			booksGrid.removeAllViews();

			View view = null;
			TextView bookTitle;
			ImageView bookCover;
			OnClickListener clickListener;
			OnLongClickListener longClickListener;
			int i = 0;

			for (Book book : bookList) {
				view = inflater.inflate(R.layout.row_book_list, null);
				bookTitle = (TextView) view
						.findViewById(R.id.row_book_list_txtBookName);
				bookCover = (ImageView) view
						.findViewById(R.id.row_book_list_imgBook);

				imageLoader.displayImage(book.CoverImage, bookCover, displayOptions,
						imageLoadingListener);

				bookTitle.setText(book.BookName);
				// Sizes the inflated cell to fit the current column count.
				CommonUtils.setColumnWidth(this, view, columnCount);

				// Set Item Click listener
				view.setId(i);
				// The view id set above is the loop index: the third book gets id 2, so a tap
				// calls openItem(2), which reads bookList.get(2).
				clickListener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						openItem(v.getId());
					}
				};
				view.setOnClickListener(clickListener);

				// Set Item long click listener
				longClickListener = new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						confirmDeleteBook(v.getId());
						// Returning true consumes the long press, so a click isn't also delivered
						// to the same cell.
						return true;
					}
				};
				view.setOnLongClickListener(longClickListener);

				booksGrid.addView(view);
				i++;
			}
		}
	}

	/**
	 * Builds the grid the same way as showBooks, but from articleList, using ArticleTitle for the
	 * label and confirmDeleteArticle for long presses.
	 */
	public void showArticles() {
		if (articleList == null || articleList.size() == 0) {
			noResultsView.setVisibility(View.VISIBLE);
			booksGrid.setVisibility(View.INVISIBLE);
		} else {
			noResultsView.setVisibility(View.INVISIBLE);
			booksGrid.setVisibility(View.VISIBLE);
			booksGrid.removeAllViews();

			View view = null;
			TextView bookTitle;
			ImageView bookCover;
			OnClickListener clickListener;
			OnLongClickListener longClickListener;
			int i = 0;
			for (Article article : articleList) {
				view = inflater.inflate(R.layout.row_book_list, null);
				bookTitle = (TextView) view
						.findViewById(R.id.row_book_list_txtBookName);
				bookCover = (ImageView) view
						.findViewById(R.id.row_book_list_imgBook);

				imageLoader.displayImage(article.CoverImage, bookCover, displayOptions,
						imageLoadingListener);
				bookTitle.setText(article.ArticleTitle);
				CommonUtils.setColumnWidth(this, view, columnCount);

				// Set Item Click listener
				view.setId(i);
				clickListener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						openItem(v.getId());
					}
				};
				view.setOnClickListener(clickListener);

				// Set Item long click listener
				longClickListener = new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						confirmDeleteArticle(v.getId());
						return true;
					}
				};
				view.setOnLongClickListener(longClickListener);

				booksGrid.addView(view);
				i++;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener; grid cells have their own
		// anonymous listeners.
		if (v == backButton) {
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		// Zero animation resources turn off the exit transition after finish.
		this.overridePendingTransition(0, 0);
	}

	/**
	 * position is the cell's view id, which is the index into the list for the current type.
	 */
	public void openItem(int position) {
		if (type.equalsIgnoreCase("A")) {

			Intent i = new Intent(activity, ViewReadArticle.class);
			i.putExtra("Id", articleList.get(position).ArticleId);

			// The static sharedArticle is filled before startActivity so ViewReadArticle can read
			// the title, author, id and English title along with the "Id" extra.
			ViewReadArticle.sharedArticle = new Article();
			ViewReadArticle.sharedArticle.ArticleTitle = articleList
					.get(position).ArticleTitle;
			ViewReadArticle.sharedArticle.Author = articleList.get(position).Author;
			ViewReadArticle.sharedArticle.ArticleId = articleList.get(position).ArticleId;
			ViewReadArticle.sharedArticle.EnglishTitle = articleList.get(position).EnglishTitle;

			startActivity(i);
		} else {
			// Books are not opened directly; CommonUtils shows a dialog for the chosen book.
			CommonUtils.showOpenBookDialog(this, bookList.get(position));
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		return false;
	}

	/**
	 * Pressing Yes checks the network, then on a worker thread deletes the book's BookTable and
	 * BookDetailsTable rows by BookID, calls the remote delete, and posts a reload. Local rows are
	 * removed before the remote call is made.
	 */
	public void confirmDeleteBook(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(bookList.get(position).BookName);
		builder.setMessage("Are you sure you want to delete this book?");

		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (!CommonUtils.isNetworkAvailable(activity)) {
					CommonUtils
							.showAlert(
									activity,
									"\u0641\u06cc \u0627\u0644\u062d\u0627\u0644 \u0627\u0646\u0679\u0631\u0646\u06cc\u0679 \u0631\u0627\u0628\u0637\u06c1 \u0645\u06cc\u06ba \u0645\u0634\u06a9\u0644 \u067e\u06cc\u0634 \u0622 \u0631\u06c1\u06cc \u06c1\u06d2",
									"", false);
				} else {
					showLoading();
					// The reload posted below calls showLoading, which replaces loadingDialog, so
					// the finally block dismisses this captured dialog instead of the field.
					final ProgressDialog deleting = loadingDialog;
					
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								BookTable.deleteBooksByIds(bookList
										.get(position).BookID);
								BookDetailsTable.deleteBookDetails(bookList
										.get(position).BookID);
								final String userName = CommonUtils.getPreference(
										activity, "USERNAME");
								SoapCalls.deleteBook(activity, userName,
										bookList.get(position).BookID);
								handler.post(new Runnable() {
									@Override
									public void run() {
										hideLoading();
										// Fetching again rebuilds the grid, so the cell ids match
										// the indices of the new list.
										loadBooks(userName);
									}
								});

							} catch (Exception e) {
								CommonUtils
										.showAlert(
												activity,
												"Network error occured.\nPlease try again later.",
												"", false);
							}finally {
								// The deleting dialog is dismissed whether the delete succeeded or
								// threw.
								deleting.dismiss();
							}
						}
					}).start();
				}
			}
		});

		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		// A touch outside the dialog doesn't close it; the user has to choose Yes or No.
		alert.setCanceledOnTouchOutside(false);
		alert.show();
	}

	/**
	 * Follows the same flow as confirmDeleteBook, but deletes local rows through ArticleTable by
	 * ArticleId and passes that id to SoapCalls.deleteBook.
	 */
	public void confirmDeleteArticle(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(articleList.get(position).ArticleTitle);
		builder.setMessage("Are you sure you want to delete this article?");

		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (!CommonUtils.isNetworkAvailable(activity)) {
					CommonUtils
							.showAlert(
									activity,
									"\u0641\u06cc \u0627\u0644\u062d\u0627\u0644 \u0627\u0646\u0679\u0631\u0646\u06cc\u0679 \u0631\u0627\u0628\u0637\u06c1 \u0645\u06cc\u06ba \u0645\u0634\u06a9\u0644 \u067e\u06cc\u0634 \u0622 \u0631\u06c1\u06cc \u06c1\u06d2",
									"", false);
				} else {
					showLoading();
					// This reference is captured for the same reason as in confirmDeleteBook: the
					// reload replaces loadingDialog.
					final ProgressDialog deleting = loadingDialog;
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								ArticleTable.deleteArticlesByBookIds(articleList
										.get(position).ArticleId);
								final String userName = CommonUtils.getPreference(
										activity, "USERNAME");
								SoapCalls.deleteBook(activity, userName,
										articleList.get(position).ArticleId);
								handler.post(new Runnable() {
									@Override
									public void run() {
										hideLoading();
										loadBooks(userName);
									}
								});

							} catch (Exception e) {
								CommonUtils
										.showAlert(
												activity,
												"Network error occured.\nPlease try again later.",
												"", false);
							}finally {
								deleting.dismiss();
							}
						}
					}).start();
				}
			}
		});

		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(false);
		alert.show();
	}

	public void showCommonMenu(View view) {
		CommonUtils.showCommonMenu(this);
	}
	
	/**
	 * The locale is reapplied and the grid rebuilt from the lists in memory; no new request is
	 * made.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		CommonUtils.applyLocale(this);
		updateList();
	}
}
