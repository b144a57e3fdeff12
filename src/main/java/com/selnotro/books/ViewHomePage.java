/*
 * Shows the reader's home screen: a four-page pager of featured books, a grid of categories and
 * two side-scrolling rows of popular and editor's-choice books. On create, when the network is up,
 * a background thread asks the server for changes since the saved last-update date and applies
 * them to the local book, article and detail tables. It then caches the fresh home-page response
 * in preferences and posts populateHomePage to the main thread. populateHomePage builds every
 * section from that cached response alone, which is why resume and configuration changes can call
 * it again. With no network, or when the sync fails, the screen hands over to the downloaded-books
 * activity.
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
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.gson.Gson;
import com.selnotro.books.common.CommonUtils;
import com.selnotro.books.common.FadeInImageListener;
import com.selnotro.books.common.SoapCalls;
import com.selnotro.books.database.ArticleTable;
import com.selnotro.books.database.BookDetailsTable;
import com.selnotro.books.database.BookTable;
import com.selnotro.books.database.CategoryTable;
import com.selnotro.books.database.SubcategoryTable;
import com.selnotro.books.model.Article;
import com.selnotro.books.model.Book;
import com.selnotro.books.model.BookLanguage;
import com.selnotro.books.model.BookPage;
import com.selnotro.books.model.Category;
import com.selnotro.books.model.PurchaseRequest;
import com.selnotro.books.model.SubCategory;
import com.selnotro.books.model.SyncStatus;
import com.selnotro.books.parser.ResponseParser;

import customviews.MyTextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class ViewHomePage extends Activity {

	/**
	 * Replaced on each populateHomePage. Click listeners look books up by row position, so a row's
	 * view id must equal its index in the list current at tap time.
	 */
	ArrayList<Book> topFourBooks;
	public ArrayList<Category> categories;
	ArrayList<Book> popularBooks;
	ArrayList<Book> editorsChoice;
	/**
	 * Static lists filled from the home-page response and also written to the category and
	 * subcategory tables, so they outlive this instance once it has populated.
	 */
	public static ArrayList<SubCategory> subCategories;
	public static ArrayList<SubCategory> allCategories;
	public static ArrayList<BookLanguage> languages;
	LayoutInflater inflater;
	/**
	 * Four dots mark the pager position; positions beyond 3 have no dot.
	 */
	ImageView firstDot;
	ImageView secondDot;
	ImageView thirdDot;
	ImageView fourthDot;
	HorizontalScrollView popularBooksScroll;
	HorizontalScrollView editorsChoiceScroll;
	private GridLayout popularBooksGrid;
	private GridLayout editorsChoiceGrid;
	private ViewPager viewPager;
	private ProgressDialog progressDialog;
	/**
	 * Same object as this, kept so the sync thread and inner runnables can pass the activity
	 * without qualifying this.
	 */
	ViewHomePage activity;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions displayOptions;
	private GridLayout categoriesGrid;
	private LinearLayout categoriesLayout;
	/**
	 * Column count for the category and book grids: 3 on phones, 4 on tablets, set in onCreate
	 * before the first populate.
	 */
	private int columnCount = 3;
	/**
	 * Created on the main thread in onCreate, so runnables posted from the sync thread run on the
	 * UI thread.
	 */
	Handler handler;
	private boolean isTablet;
	private ImageLoadingListener imageListener = new FadeInImageListener();
	/**
	 * Built in onResume only when ads are shown and left null otherwise, so every lifecycle method
	 * checks it before use.
	 */
	private com.google.android.gms.ads.AdView adView;

	/** Called when the activity is first created. */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtils.initTracking(this);
		// Locale is applied before setContentView so the inflated layout picks up the chosen
		// language.
		CommonUtils.applyLocale(this);
		Log.i("Locale", getResources().getConfiguration().locale.getLanguage());
		// Tablets follow the sensor orientation; phones are locked to portrait.
		isTablet = getResources().getBoolean(R.bool.isTablet);
		if (isTablet) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		setContentView(R.layout.homepage);

		// The database must be ready before syncHomePage, which reads and writes the book and
		// article tables.
		CommonUtils.initDatabase(this);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		activity = this;

		handler = new Handler();
		categoriesLayout = (LinearLayout) findViewById(R.id.homepage_linear_categories);
		editorsChoiceScroll = (HorizontalScrollView) findViewById(R.id.HomePage_HorScrlEditorsChoice);
		popularBooksScroll = (HorizontalScrollView) findViewById(R.id.HomePage_HorScrlPopularBooks);
		popularBooksGrid = (GridLayout) findViewById(R.id.HomePage_GridLayoutPopularBooks);
		editorsChoiceGrid = (GridLayout) findViewById(R.id.homepage_girdLayoutEditorsChoice);
		categoriesGrid = (GridLayout) findViewById(R.id.HomePage_GridCategoriesTopNine);
		firstDot = (ImageView) findViewById(R.id.HomePage_dot_1);
		secondDot = (ImageView) findViewById(R.id.HomePage_dot_2);
		thirdDot = (ImageView) findViewById(R.id.HomePage_dot_3);
		fourthDot = (ImageView) findViewById(R.id.HomePage_dot_4);

		// Without external storage only an alert is shown; the image loader, display options,
		// pager and sync are all skipped.
		if (!CommonUtils.isExternalStorageMounted()) {
			CommonUtils.showAlert(activity, "Please Insert SDcard.", "", true);
		} else {
			imageLoader.init(ImageLoaderConfiguration.createDefault(this));
			// One drawable serves for loading, empty URI and failure; images are cached both in
			// memory and on disk.
			displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.no_image_available)
					.showImageForEmptyUri(R.drawable.no_image_available).showImageOnFail(R.drawable.no_image_available)
					.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
			viewPager = (ViewPager) findViewById(R.id.viewpager_fourBooks);

			if (isTablet) {
				columnCount = 4;
			} else {
				columnCount = 3;
			}
			// The column count has to be set before syncHomePage, whose posted populate adds rows
			// sized by CommonUtils.setColumnWidth for this count.
			categoriesGrid.setColumnCount(columnCount);
			syncHomePage();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// PREF_ISUPGRADE is stored in lower case by the sync. Ads are added when it is missing or
		// equals "false"; the AdView is built only once, so repeated resumes never add a second view.
		String isUpgrade = CommonUtils.getPreference(this, "PREF_ISUPGRADE");
		if (isUpgrade == null || isUpgrade.equalsIgnoreCase("false")) {
			if (adView == null) {
				// Create an ad.
				adView = new com.google.android.gms.ads.AdView(this);
				adView.setAdSize(AdSize.BANNER);
				adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

				// Add the AdView to the view hierarchy.
				LinearLayout layout = (LinearLayout) findViewById(R.id.linear_GoogleAds);
				layout.addView(adView);

				// Create an ad request.
				AdRequest adRequest = new AdRequest.Builder()
						.addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE").build();

				// Start loading the ad.
				adView.loadAd(adRequest);
			}
		} else {
			LinearLayout layout = (LinearLayout) findViewById(R.id.linear_GoogleAds);
			layout.setVisibility(View.GONE);
		}
		if (adView != null) {
			adView.resume();
		}
		// Rebuilds from the cached response on every resume, so the last saved home page appears
		// before any new sync finishes.
		populateHomePage();
		// Retries a purchase that the server has not yet confirmed, on every resume while the
		// network is up.
		confirmPendingPurchase();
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
		// Destroy the AdView.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back moves the whole task behind other tasks instead of finishing this activity.
		moveTaskToBack(true);
	}

	/**
	 * Offline, it prefers downloaded books, then downloaded articles, passing "B" or "A" as the
	 * type extra, and shows an alert when neither exists. Online, it clears AddedBookids and runs
	 * the whole sync on one background thread, so each server call here blocks only that thread.
	 */
	private void syncHomePage() {

		if (!CommonUtils.isNetworkAvailable(activity)) {
			// get downloaded books locally stored
			ArrayList<Book> downloadedBooks = BookTable.getAllBooks();
			ArrayList<Article> downloadedArticles = ArticleTable.getAllArticles();
			if (downloadedBooks != null) {
				Intent intent = new Intent(this, ViewDownloadedBooks.class);
				intent.putExtra("type", "B");
				startActivity(intent);
				overridePendingTransition(0, 0);
				onBackPressed();
			} else if (downloadedArticles != null) {
				Intent intent = new Intent(this, ViewDownloadedBooks.class);
				intent.putExtra("type", "A");
				startActivity(intent);
				overridePendingTransition(0, 0);
				onBackPressed();
			} else {
				CommonUtils.showAlert(this,
						"فی الحال انٹرنیٹ رابطہ میں مشکل پیش آ رہی ہے",
						"", true);
			}
		} else {

			CommonUtils.savePreference(this, "AddedBookids", "");
			// The loading dialog appears only when no home page is cached yet; later launches show
			// the cached page while syncing quietly. The finally block below dismisses it on every
			// path.
			if (((String) CommonUtils.getPreference(this, "HOMEPAGERESPONSE", "")).length() == 0) {
				showLoading();
			}

			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					String response;
					try {
						String username = CommonUtils.getPreference(activity,
								"USERNAME");
						String lastUpadateDate = (String) CommonUtils.getPreference(
								activity, "LASTUPDATEDATE", "2001/12/12 12:12:12");
						response = SoapCalls.getUpdatedBooks(activity,
								lastUpadateDate, username);
						SyncStatus syncStatus = CommonUtils.parseObject(
								new SyncStatus(), response);

						// Saved before the panic check, so the pro flag is stored even when the
						// server reports a panic.
						CommonUtils.savePreference(ViewHomePage.this,
								"PREF_ISUPGRADE", syncStatus.IsPro.toLowerCase());

						// A panic flag is turned into an IOException so it ends the sync through
						// the network-error branch, showing the alert and skipping every later
						// step.
						if (syncStatus.ispanic.equalsIgnoreCase("true")) {
							throw new IOException(syncStatus.panicmessage);
						}

						if (syncStatus.Deletedbook != null) {

							// The pattern trims spaces around commas; for example "12 , 15,20"
							// becomes the ids "12", "15" and "20", each removed from both book
							// tables.
							List<String> list = Arrays.asList(syncStatus.Deletedbook
									.split("\\s*,\\s*"));
							for (String item : list) {
								BookTable.deleteBooksByIds(item);
								BookDetailsTable.deleteBookDetails(item);
							}
						}

						// Expired books are removed the same way as deleted ones.
						if (syncStatus.ExpireBooks != null) {

							List<String> list = Arrays.asList(syncStatus.ExpireBooks
									.split("\\s*,\\s*"));
							for (String item : list) {
								BookTable.deleteBooksByIds(item);
								BookDetailsTable.deleteBookDetails(item);
							}
						}

						if (syncStatus.DeletedArticle != null) {
							List<String> deletedArticle = Arrays
									.asList(syncStatus.DeletedArticle
											.split("\\s*,\\s*"));
							for (String item : deletedArticle) {
								ArticleTable.deleteArticlesByBookIds(item);
							}
						}

						if (syncStatus.Updatedbook != null) {

							// Only updated books already stored locally are fetched again; other
							// updated ids are ignored here.
							ArrayList<Book> dbBooksFilteredByUniqueIds = BookTable
									.loadBooksByIds(syncStatus.Updatedbook,
											ViewHomePage.this);

							if (dbBooksFilteredByUniqueIds != null) {
								for (Book bookFromDB : dbBooksFilteredByUniqueIds) {
									response = SoapCalls.getBookDetail(
											activity, bookFromDB.BookID, username);
									ArrayList<BookPage> bookDetail = CommonUtils
											.parseList(new BookPage(),
													response);
									// Book metadata is copied from the local row and only the
									// pages come from the server. Deleting before inserting keeps
									// one row per book id.
									Book book = new Book();
									book.BookID = bookFromDB.BookID;
									book.BookName = bookFromDB.BookName;
									book.AuthorName = bookFromDB.AuthorName;
									book.CoverImage = bookFromDB.CoverImage;
									book.ShortDescription = bookFromDB.ShortDescription;
									book.IsLiked = bookFromDB.IsLiked;
									book.TotalLikes = bookFromDB.TotalLikes;
									book.BookName_Eng = bookFromDB.BookName_Eng;
									BookTable.deleteBooksByIds(bookFromDB.BookID);
									BookTable.insertBook(book);
									BookDetailsTable
											.deleteBookDetails(bookFromDB.BookID);
									BookDetailsTable.insertBookDetails(bookDetail);
								}
							}
						}

						if (syncStatus.UpdatedArticle != null) {

							ArrayList<Article> dbArticlesFilteredByUniqueIds = ArticleTable
									.getArticlesByBookIds(syncStatus.UpdatedArticle);

							if (dbArticlesFilteredByUniqueIds != null) {
								for (Article article : dbArticlesFilteredByUniqueIds) {

									response = SoapCalls.getArticleDetail(activity,
											article.ArticleId, username);
									ArrayList<Article> articleDetail = CommonUtils.parseList(new Article(),
											response);
									// An article whose detail comes back empty keeps its old local
									// row.
									if (articleDetail.isEmpty()) {
										continue;
									}

									Article updatedArticle = new Article();
									updatedArticle.ArticleId = article.ArticleId;
									updatedArticle.ArticleTitle = articleDetail.get(0).ArticleTitle;
									updatedArticle.Author = articleDetail.get(0).Author;
									updatedArticle.CoverImage = articleDetail.get(0).CoverImage;
									updatedArticle.ShortDescription = articleDetail.get(0).ShortDescription;
									updatedArticle.LongDescription = articleDetail.get(0).LongDescription;
									updatedArticle.IsLike = articleDetail.get(0).IsLike;
									updatedArticle.TotalLikes = articleDetail.get(0).TotalLikes;
									updatedArticle.EnglishTitle = articleDetail.get(0).EnglishTitle;
									// Each refreshed article replaces its old row under the same
									// id: delete first, then insert.
									ArticleTable.deleteArticlesByBookIds(article.ArticleId);
									ArticleTable.insertArticle(updatedArticle);
								}
							}
						}

						// For each book to save, the book's fields are taken from the first
						// fetched page; an id that gets no pages is skipped.
						if (syncStatus.SaveBook != null) {

							List<String> list = Arrays.asList(syncStatus.SaveBook
									.split("\\s*,\\s*"));
							for (String item : list) {
								response = SoapCalls.getBookDetail(activity, item,
										username);
								ArrayList<BookPage> bookDetail = CommonUtils
										.parseList(new BookPage(), response);
								if (bookDetail.isEmpty()) {
									continue;
								}
								Book book = new Book();
								book.BookID = bookDetail.get(0).BookID;
								book.BookName = bookDetail.get(0).BookName;
								book.AuthorName = bookDetail.get(0).AuthorName;
								book.CoverImage = bookDetail.get(0).CoverImage;
								book.ShortDescription = bookDetail.get(0).ShortDescription;
								book.IsLiked = bookDetail.get(0).IsLiked;
								book.TotalLikes = bookDetail.get(0).TotalLikes;
								book.BookName_Eng = bookDetail.get(0).BookName_Eng;
								BookTable.deleteBooksByIds(bookDetail.get(0).BookID);
								BookTable.insertBook(book);
								BookDetailsTable
										.deleteBookDetails(bookDetail.get(0).BookID);
								BookDetailsTable.insertBookDetails(bookDetail);
							}
						}

						if (syncStatus.SaveArticle != null) {

							List<String> savedArticle = Arrays
									.asList(syncStatus.SaveArticle
											.split("\\s*,\\s*"));
							for (String item : savedArticle) {
								response = SoapCalls.getArticleDetail(activity,
										item, username);
								ArrayList<Article> articleDetail = CommonUtils
										.parseList(new Article(), response);
								if (articleDetail.isEmpty()) {
									continue;
								}
								Article article = new Article();
								article.ArticleId = articleDetail.get(0).ArticleId;
								article.ArticleTitle = articleDetail.get(0).ArticleTitle;
								article.Author = articleDetail.get(0).Author;
								article.CoverImage = articleDetail.get(0).CoverImage;
								article.ShortDescription = articleDetail.get(0).ShortDescription;
								article.LongDescription = articleDetail.get(0).LongDescription;
								article.IsLike = articleDetail.get(0).IsLike;
								article.TotalLikes = articleDetail.get(0).TotalLikes;
								article.EnglishTitle = articleDetail.get(0).EnglishTitle;
								ArticleTable
										.deleteArticlesByBookIds(articleDetail
												.get(0).ArticleId);
								ArticleTable.insertArticle(article);
							}
						}

						// Like flags come straight from the server lists. The like counts are
						// split on commas and the list is handed whole to setTotalLikes.
						BookTable.setIsLiked(syncStatus.Likebook, "true");
						BookTable.setIsLiked(syncStatus.UnLikebook, "false");
						if (syncStatus.BookLikeCount != null) {
							List<String> likeCount = Arrays
									.asList(syncStatus.BookLikeCount
											.split("\\s*,\\s*"));
							BookTable.setTotalLikes(likeCount);
						}

						// The update date moves forward only after all changes above are applied.
						// An exception earlier leaves the old date, so the next sync asks for the
						// same changes again.
						CommonUtils.savePreference(activity, "LASTUPDATEDATE",
								(Object) syncStatus.CurrentDate);

						// The home page is fetched last and cached whole. populateHomePage reads
						// only this preference, and the purchased-book preference is reset
						// alongside it.
						response = SoapCalls.getNewHomePage(activity, username);
						CommonUtils.savePreference(activity, "HOMEPAGERESPONSE",
								response);
						CommonUtils.savePreference((Context) ViewHomePage.this,
								"PREF_PURCHASED_BOOK", (Object) "");

						// Views may only be touched on the main thread. The isFinishing check
						// skips populating an activity that is already closing.
						handler.post(new Runnable() {

							@Override
							public void run() {
								if (!isFinishing()) {
									populateHomePage();
								}
							}
						});

					} catch (IOException networkException) {
						networkException.printStackTrace();
						CommonUtils
								.showAlert(activity,
										"Network error occured.\nPlease try again later.",
										"", true);
						return;
					} catch (XmlPullParserException parsingException) {
						parsingException.printStackTrace();
						// get downloaded books locally stored
						ArrayList<Book> downloadedBooks = BookTable
								.getAllBooks();
						if (downloadedBooks == null) {
							CommonUtils
									.showAlert(
											activity,
											"Network error occured.\nPlease try again later.",
											"", true);
						} else {
							Intent intent = new Intent(activity,
									ViewDownloadedBooks.class);
							startActivity(intent);
							overridePendingTransition(0, 0);
							onBackPressed();
						}
						return;
					} catch (Exception ex) {
						ex.printStackTrace();
						// get downloaded books locally stored
						ArrayList<Book> downloadedBooks = BookTable
								.getAllBooks();
						if (downloadedBooks == null) {
							CommonUtils
									.showAlert(
											activity,
											"Network error occured.\nPlease try again later.",
											"", true);
						} else {
							Intent intent = new Intent(activity,
									ViewDownloadedBooks.class);
							startActivity(intent);
							overridePendingTransition(0, 0);
							onBackPressed();
						}
						return;
					} finally {
						// Runs on every exit, including the returns in the catch blocks, so the
						// first-run dialog never stays up.
						hideLoading();
					}
				}
			});
			thread.start();
		}
	}

	/**
	 * Does nothing when no response is cached. Any parse or view error is logged, and sections
	 * built before the error stay as they are.
	 */
	private void populateHomePage() {
		String homePageResponse = (String) CommonUtils.getPreference(this,
				"HOMEPAGERESPONSE", "");
		if (homePageResponse.length() > 0) {
			try {
				topFourBooks = ResponseParser.parseBookList(homePageResponse,
						"TopFourBookArray");
				categories = ResponseParser.parseCategories(homePageResponse,
						"TopNineCategory");
				popularBooks = ResponseParser.parseBookList(homePageResponse,
						"TopTenPopularBooks");
				// Both book rows are reversed, so the server's first item is added last. The
				// scroll to the right end after populating then brings the last-added rows into
				// view.
				Collections.reverse(popularBooks);
				editorsChoice = ResponseParser.parseBookList(homePageResponse,
						"EditorChoice");
				Collections.reverse(editorsChoice);
				allCategories = ResponseParser.parseCategoryList(
						homePageResponse, "Allcatagory");
				// Category and subcategory tables are replaced wholesale on each populate: delete
				// all, then insert the parsed lists.
				CategoryTable.deleteAllCategories();
				CategoryTable.insertCategories(allCategories);
				subCategories = ResponseParser.parseSubCategories(
						homePageResponse, "Subcatagory");
				SubcategoryTable.deleteAllSubcategories();
				SubcategoryTable.insertSubcategories(subCategories);

				languages = ResponseParser.parseBookLanguages(homePageResponse,
						"Language");
				Log.i("Locale", "fillList:"
						+ getResources().getConfiguration().locale.getLanguage());

				CommonUtils.loadHomeCategories(this);

				HomePagerAdapter fourBooksAdapter = new HomePagerAdapter();
				viewPager.setAdapter(fourBooksAdapter);

				// The dots change inside onPageScrolled, so they follow the page under the left
				// edge even during a drag.
				viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageScrollStateChanged(int state) {
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
						Log.i("Pos", "Position: " + position);
						firstDot.setImageResource(R.drawable.dot_black);
						secondDot.setImageResource(R.drawable.dot_black);
						thirdDot.setImageResource(R.drawable.dot_black);
						fourthDot.setImageResource(R.drawable.dot_black);

						if (position == 0) {
							firstDot.setImageResource(R.drawable.dot_green);
						} else if (position == 1) {
							secondDot.setImageResource(R.drawable.dot_green);
						} else if (position == 2) {
							thirdDot.setImageResource(R.drawable.dot_green);
						} else if (position == 3) {
							fourthDot.setImageResource(R.drawable.dot_green);
						}
					}

					@Override
					public void onPageSelected(int page) {
					}
				});

				populateCategories();

				populatePopularBooks();

				populateEditorsChoice();

				// Opens on page 3, the last of four featured books.
				viewPager.setCurrentItem(3);

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private void populateCategories() {
		// Rows are cleared first because this runs on every populate; without it, each resume
		// would append a second set.
		categoriesGrid.removeAllViews();
		if (categories != null) {
			for (Category item : categories) {
				View categoryListRow = inflater.inflate(
						R.layout.row_book_list, null);
				MyTextView amount = ((MyTextView) categoryListRow
						.findViewById(R.id.row_book_list_txAmount));
				amount.setVisibility(View.INVISIBLE);

				MyTextView txtBookName = (MyTextView) categoryListRow
						.findViewById(R.id.row_book_list_txtBookName);
				ImageView bookCover = (ImageView) categoryListRow
						.findViewById(R.id.row_book_list_imgBook);

				imageLoader.displayImage(item.CoverImage, bookCover, displayOptions,
						imageListener);

				// When isUrdu is set, the Urdu category name is shown.
				if (SelnotroApplication.isUrdu) {
					txtBookName.setText(item.UrduCategoryName);
				} else {
					txtBookName.setText(item.CategoryName);
				}

				// The category id, parsed to int, becomes the row's view id and is read back on
				// tap into the static categoryId. A non-numeric id throws, and populateHomePage
				// catches and logs it.
				categoryListRow.setId(Integer.parseInt(item.Id));
				categoryListRow.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ViewCategoryWithLanguage.categoryId = v.getId();
						startActivity(new Intent(ViewHomePage.this,
								ViewCategoryWithLanguage.class));
						ViewHomePage.this.overridePendingTransition(0, 0);
					}
				});

				CommonUtils.setColumnWidth(this, categoryListRow, columnCount);
				categoriesGrid.addView(categoryListRow);
			}
		}
	}

	/**
	 * Each row's view id is its list index. For example, the third row gets id 2 and a tap calls
	 * openBook(popularBooks, 2).
	 */
	private void populatePopularBooks() {
		popularBooksGrid.removeAllViews();
		int position = 0;

		if (popularBooks != null) {
			for (Book book : popularBooks) {
				View bookListRow = inflater.inflate(R.layout.row_book_list,
						null);
				MyTextView txtBookName = (MyTextView) bookListRow
						.findViewById(R.id.row_book_list_txtBookName);
				txtBookName.setVisibility(View.INVISIBLE);
				ImageView bookCover = (ImageView) bookListRow
						.findViewById(R.id.row_book_list_imgBook);

				MyTextView amount = ((MyTextView) bookListRow
						.findViewById(R.id.row_book_list_txAmount));
				CommonUtils.setPriceText(this, amount, book);

				imageLoader.displayImage(book.CoverImage, bookCover, displayOptions,
						imageListener);

				txtBookName.setText(book.BookName);

				CommonUtils.setColumnWidth(this, bookListRow, columnCount);

				bookListRow.setId(position);
				bookListRow.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						openBook(popularBooks, v.getId());
					}
				});
				popularBooksGrid.addView(bookListRow);
				position++;
			}

			// Delayed 100 ms so the scroll runs after the newly added rows have been laid out.
			popularBooksScroll.postDelayed(new Runnable() {

				@Override
				public void run() {
					popularBooksScroll.fullScroll(View.FOCUS_RIGHT);
				}
			}, 100L);
		}
	}

	/**
	 * Built the same way as the popular row, with editorsChoice indexes as view ids.
	 */
	private void populateEditorsChoice() {
		editorsChoiceGrid.removeAllViews();
		int position = 0;

		if (popularBooks != null) {
			for (Book book : editorsChoice) {
				View bookListRow = inflater.inflate(R.layout.row_book_list,
						null);

				MyTextView txtBookName = (MyTextView) bookListRow
						.findViewById(R.id.row_book_list_txtBookName);
				txtBookName.setVisibility(View.INVISIBLE);

				MyTextView amount = ((MyTextView) bookListRow
						.findViewById(R.id.row_book_list_txAmount));
				CommonUtils.setPriceText(this, amount, book);

				ImageView bookCover = (ImageView) bookListRow
						.findViewById(R.id.row_book_list_imgBook);
				imageLoader.displayImage(book.CoverImage, bookCover, displayOptions,
						imageListener);

				txtBookName.setText(book.BookName);

				CommonUtils.setColumnWidth(this, bookListRow, columnCount);

				bookListRow.setId(position);
				bookListRow.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						openBook(editorsChoice, v.getId());
					}
				});

				editorsChoiceGrid.addView(bookListRow);
				position++;
			}

			editorsChoiceScroll.postDelayed(new Runnable() {

				@Override
				public void run() {
					editorsChoiceScroll.fullScroll(View.FOCUS_RIGHT);
				}
			}, 100L);
		}
	}

	/**
	 * Makes a new dialog that cannot be cancelled on each call; hideLoading dismisses only the
	 * latest one.
	 */
	public void showLoading() {
		progressDialog = new ProgressDialog(activity);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("Loading...");
		progressDialog.show();
	}

	public void hideLoading() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Offline, it shows a dialog that leads to downloaded books. A book of type "A", in any case,
	 * opens as an article. Its fields are copied into the static sharedArticle, which
	 * ViewReadArticle reads, and the id is also passed as an extra. Any other type goes to
	 * CommonUtils.handleBookClick.
	 */
	public void openBook(ArrayList<Book> books, int position) {

		if (!CommonUtils.isNetworkAvailable(activity)) {
			showMessageDialog(this,
					"فی الحال انٹرنیٹ رابطہ میں مشکل پیش آ رہی ہے",
					"", true);
		} else {
			if (books.get(position).Type != null
					&& books.get(position).Type.equalsIgnoreCase("A")) {
				Intent intent = new Intent(activity, ViewReadArticle.class);
				intent.putExtra("Id", books.get(position).BookID);
				ViewReadArticle.sharedArticle = new Article();
				ViewReadArticle.sharedArticle.ArticleTitle = books.get(position).BookName;
				ViewReadArticle.sharedArticle.Author = books.get(position).AuthorName;
				ViewReadArticle.sharedArticle.ArticleId = books.get(position).BookID;
				ViewReadArticle.sharedArticle.EnglishTitle = books.get(position).BookName_Eng;
				startActivity(intent);
			} else {
				CommonUtils.handleBookClick(this, books.get(position));
			}
			overridePendingTransition(0, 0);
		}
	}

	/**
	 * Posted through the handler, so it can be called from any thread. The dialog ignores outside
	 * touches, and OK opens downloaded books and then runs onBackPressed.
	 */
	public void showMessageDialog(final Activity activity, final String message,
			final String title, final boolean forceFinish) {

		handler.post(new Runnable() {

			@Override
			public void run() {
				AlertDialog.Builder alert = new AlertDialog.Builder(activity);
				alert.setTitle(title);
				alert.setMessage(message);

				alert.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								startActivity(new Intent(ViewHomePage.this.activity,
										ViewDownloadedBooks.class));
								overridePendingTransition(0, 0);
								onBackPressed();
							}
						});

				AlertDialog dialog = alert.create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
		});
	}

	public void showCommonMenu(View v) {
		CommonUtils.showCommonMenu(this);
	}

	/**
	 * Page count is the number of featured books, or 0 before parsing. Each page's view is its own
	 * key object, so isViewFromObject compares them by identity. A new adapter is made on each
	 * populate.
	 */
	private class HomePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			if (topFourBooks == null) {
				return 0;
			} else {
				return topFourBooks.size();
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View itemLayout = inflater.inflate(
					R.layout.row_book_list_top_four, null);
			MyTextView txtBookName = (MyTextView) itemLayout
					.findViewById(R.id.row_book_list_txtBookName);
			txtBookName.setVisibility(View.INVISIBLE);
			ImageView bookCover = (ImageView) itemLayout
					.findViewById(R.id.row_book_list_imgBook);
			
			MyTextView amount = (MyTextView) itemLayout.findViewById(R.id.row_book_list_txAmount);

			// Each page shows the cover and price; the name is inflated but kept invisible.
			CommonUtils.setPriceText(ViewHomePage.this, amount, topFourBooks.get(position));
			
			bookCover.setScaleType(ImageView.ScaleType.FIT_XY);
			imageLoader.displayImage(topFourBooks.get(position).CoverImage, bookCover,
					displayOptions, imageListener);
			( (ViewPager) container).addView(itemLayout, 0);

			itemLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// position is captured when the page is created, so a tap opens the book at
					// that index.
					openBook(topFourBooks, position);
				}
			});
			return itemLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			( (ViewPager) container).removeView((View) object);
		}
	}


	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		CommonUtils.applyLocale(this);
		populateHomePage();
	}
	
	/**
	 * A pending purchase is stored as JSON, read into a PurchaseRequest with Gson and sent to the
	 * server on a background thread. The preference is cleared on the UI thread only after the
	 * call returns without an exception, so a failure leaves it for the next resume.
	 */
	private void confirmPendingPurchase() {
		final String purchasedBook = (String) CommonUtils.getPreference(this, "PREF_PURCHASED_BOOK_BUT_NOT_CONFIRMED_ON_SERVER", "");
		if (purchasedBook != null && purchasedBook.length() != 0 && CommonUtils.isNetworkAvailable((Context) this)) {
			// Created on the main thread here in onResume, so the clearing runnable runs on the UI
			// thread.
			final Handler uiHandler = new Handler();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						PurchaseRequest request = new Gson().fromJson(purchasedBook, PurchaseRequest.class);
						SoapCalls.confirmPurchaseBook(ViewHomePage.this, request.UserName, request.BookId, request.ProductId, request.Amount, request.purcheshType, request.subscriptionSubType);
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								CommonUtils.savePreference((Context) ViewHomePage.this, "PREF_PURCHASED_BOOK_BUT_NOT_CONFIRMED_ON_SERVER", (Object) "");
							}
						});
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}).start();
		}
	}
}
