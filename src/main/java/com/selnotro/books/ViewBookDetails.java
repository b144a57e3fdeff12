/*
 * Shows one book. onCreate fills the header, name, author, description and cover from the static
 * selectedBook, and every onResume runs loadBook on a worker thread. loadBook calls the service
 * only when the local detail table has no pages for the book, storing the book and its pages when
 * it does call. displayBook then reads both back from the local tables on the main thread to show
 * the likes and the page index. An index row opens the reader through openReadBook, the search
 * label opens ViewSearch for this book, and the like icon toggles the like on the server and in
 * BookTable.
 */
package com.selnotro.books;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.selnotro.books.adapters.BookDetailsIndexAdapter;
import com.selnotro.books.common.CommonUtils;
import com.selnotro.books.common.FadeInImageListener;
import com.selnotro.books.common.SoapCalls;
import com.selnotro.books.database.BookDetailsTable;
import com.selnotro.books.database.BookTable;
import com.selnotro.books.model.Book;
import com.selnotro.books.model.BookPage;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Book details: the selected book's cover, description and page index.
 */
public class ViewBookDetails extends Activity implements OnClickListener {

	/** Must be set before this activity starts; its fields fill the header until the book loads. */
	public static Book selectedBook;
	/**
	 * Kept so that the inner runnables can pass this activity as their context.
	 */
	private ViewBookDetails activity;
	private Handler handler;
	private ProgressDialog progressDialog;
	/**
	 * Set by displayBook and again after each like request; the like handler reads IsLiked and
	 * BookID from it.
	 */
	private Book book;
	/**
	 * The pages as BookDetailsTable returns them; openReadBook's position indexes this list.
	 */
	private ArrayList<BookPage> bookPages;
	private Button backButton;
	private TextView headerView, bookNameView, authorView, descriptionView, likesView, searchView;
	private ImageView coverView, likeView;
	private ListView indexList;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtils.initTracking(this);
		CommonUtils.applyLocale(this);
		setContentView(R.layout.book_details);
		activity = this;
		handler = new Handler();
		headerView = (TextView) findViewById(R.id.common_headertxtHeader);
		backButton = (Button) findViewById(R.id.common_headerimgBack);
		coverView = (ImageView) findViewById(R.id.bookDetails_imgBook);
		bookNameView = (TextView) findViewById(R.id.bookDetails_txtBookName);
		authorView = (TextView) findViewById(R.id.bookDetails_txtauthorname);
		descriptionView = (TextView) findViewById(R.id.bookDetails_txtsortDescription);
		likeView = (ImageView) findViewById(R.id.bookDetails_imglike);
		likesView = (TextView) findViewById(R.id.bookDetails_txtTotalLike);
		searchView = (TextView) findViewById(R.id.bookDetails_txtSearch);
		indexList = (ListView) findViewById(R.id.bookDetails_listIndex);
		backButton.setOnClickListener(this);
		likeView.setOnClickListener(this);
		searchView.setOnClickListener(this);

		headerView.setText(selectedBook.BookName);
		bookNameView.setText(selectedBook.BookName);
		authorView.setText(selectedBook.AuthorName);
		descriptionView.setText(selectedBook.ShortDescription);
		// The loader is initialised before its first use; the options show the placeholder image
		// while loading, for an empty URI and on failure, and cache the cover in memory and on
		// disk.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.no_image_available)
				.showImageForEmptyUri(R.drawable.no_image_available)
				.showImageOnFail(R.drawable.no_image_available).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.build();
		imageLoader.displayImage(selectedBook.CoverImage, coverView, displayOptions,
				new FadeInImageListener());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloaded on every resume, so a bookmark set in the reader shows on return.
		loadBook();
	}

	/**
	 * Takes the pages from the local tables and calls BookDetail only when they hold none; the
	 * fetched book and its pages are stored, which makes the book a download.
	 */
	private void loadBook() {
		showProgress();
		// Read before the thread starts, so the worker uses one fixed id for the whole load.
		final String bookId = selectedBook.BookID;
		new Thread(new Runnable() {
			public void run() {
				try {
					// A non-null result means the pages were stored earlier, so no network call is
					// made; the service is called only when the book has never been fetched.
					if (BookDetailsTable.getBookDetails(bookId) == null) {
						String userName = CommonUtils.getPreference(activity, "USERNAME");
						// Without a logged-in user the request is sent with an empty user name
						// instead of null.
						if (userName == null) {
							userName = "";
						}
						String result = SoapCalls.getBookDetail(activity, bookId, userName);
						// The first parsed row supplies both the panic flag and every field of the
						// book record built below.
						ArrayList<BookPage> pages = CommonUtils.parseList(new BookPage(), result);
						// A server reply flagged as panic ends in the network alert and is never
						// stored.
						if (pages.get(0).ispanic.equalsIgnoreCase("true")) {
							throw new IOException(pages.get(0).panicmessage);
						}
						Book fetched = new Book();
						fetched.BookID = pages.get(0).BookID;
						fetched.BookName = pages.get(0).BookName;
						fetched.AuthorName = pages.get(0).AuthorName;
						fetched.CoverImage = pages.get(0).CoverImage;
						fetched.ShortDescription = pages.get(0).ShortDescription;
						fetched.IsLiked = pages.get(0).IsLiked;
						fetched.TotalLikes = pages.get(0).TotalLikes;
						fetched.BookName_Eng = pages.get(0).BookName_Eng;
						// Any older row for this id is deleted first, so the table holds a single
						// row for the book.
						BookTable.deleteBooksByIds(bookId);
						BookTable.insertBook(fetched);
						BookDetailsTable.insertBookDetails(pages);
					}
					// displayBook touches views, so it is posted to the main thread; it reads the
					// tables just written, so a fetched book and an already stored one are shown
					// the same way.
					handler.post(new Runnable() {
						@Override
						public void run() {
							displayBook();
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
					CommonUtils.showAlert(activity, "Network error occured.\nPlease try again later.", "", true);
				} catch (XmlPullParserException e) {
					e.printStackTrace();
					CommonUtils.showAlert(activity, "Network error occured.\nPlease try again later.", "", true);
				} finally {
					// The finally block dismisses the dialog whether the load succeeded or failed.
					dismissProgress();
				}
			}
		}).start();
	}

	public void displayBook() {
		// Takes the first stored row for this id; loadBook's delete-then-insert keeps it to one.
		book = BookTable.loadBooksByIds(selectedBook.BookID, activity).get(0);
		bookPages = BookDetailsTable.getBookDetails(selectedBook.BookID);
		showLikes();
		indexList.setAdapter(new BookDetailsIndexAdapter(activity, bookPages, CommonUtils.getTypeface(activity)));
	}

	private void showLikes() {
		// Only the string "true", in any letter case, counts as liked; null or any other value
		// shows the unliked icon.
		if (book.IsLiked != null && book.IsLiked.equalsIgnoreCase("true")) {
			likeView.setImageResource(R.drawable.like);
		} else {
			likeView.setImageResource(R.drawable.unlike);
		}
		// Example: TotalLikes "12" is shown as "(12)".
		likesView.setText("(" + book.TotalLikes + ")");
	}

	/**
	 * Opens the reader at the page with this 0-based position in bookPages.
	 */
	public void openReadBook(int position) {
		// The reader takes its start index from a static field and its pages from the application
		// object, so both are set before it starts.
		ViewReadBooks.currentIndex = position;
		((SelnotroApplication) getApplicationContext()).cachedPages = bookPages;
		startActivity(new Intent(activity, ViewReadBooks.class));
		overridePendingTransition(0, 0);
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			onBackPressed();
		} else if (v == searchView) {
			Intent intent = new Intent(activity, ViewSearch.class);
			intent.putExtra("bookid", selectedBook.BookID);
			startActivity(intent);
			overridePendingTransition(0, 0);
		} else if (v == likeView) {
			String isUserLoggedIn = CommonUtils.getPreference(activity, "ISLOGGEDIN");
			if (isUserLoggedIn != null && isUserLoggedIn.equalsIgnoreCase("true")) {
				// Captured now; after the request, book is reloaded from the table and the next
				// tap reads that copy.
				final Book current = book;
				// Until this request is done, a second tap would send the same flag again.
				likeView.setEnabled(false);
				new Thread(new Runnable() {
					public void run() {
						// The request sends the opposite of the stored flag, so each tap toggles
						// the like.
						String isLike = "true";
						if (current.IsLiked != null && current.IsLiked.equalsIgnoreCase("true")) {
							isLike = "false";
						}
						String userName = CommonUtils.getPreference(activity, "USERNAME");
						try {
							SoapCalls.likeBook(activity, userName, current.BookID, "B", isLike);
							// The local flag and count change only after the server call returns,
							// so after a network or parse error they stay as they were.
							BookTable.setIsLiked(current.BookID, isLike);
							BookTable.adjustTotalLikes(current.BookID, isLike);
						} catch (IOException e) {
							e.printStackTrace();
							CommonUtils.showAlert(activity, "Network error occured.\nPlease try again later.", "", false);
						} catch (XmlPullParserException e) {
							e.printStackTrace();
							CommonUtils.showAlert(activity, "Network error occured.\nPlease try again later.", "", false);
						}
						// Runs after success and failure alike, so the icon is redrawn from the
						// table and the button is enabled again in both cases.
						handler.post(new Runnable() {
							@Override
							public void run() {
								book = BookTable.loadBooksByIds(current.BookID, activity).get(0);
								showLikes();
								likeView.setEnabled(true);
							}
						});
					}
				}).start();
			} else {
				String msg = getResources().getString(R.string.msg_Like_not_loggedin);
				CommonUtils.showAlert(activity, msg, "", false);
			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		// With transition (0, 0) the screen closes without an animation.
		overridePendingTransition(0, 0);
	}

	public void showProgress() {
		// Each call makes a new dialog, and dismissProgress closes only the one made last.
		progressDialog = new ProgressDialog(activity);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("Loading...");
		progressDialog.show();
	}

	public void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	public void showCommonMenu(View v) {
		CommonUtils.showCommonMenu(this);
	}
}
