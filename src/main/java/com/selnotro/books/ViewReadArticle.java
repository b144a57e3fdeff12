/*
 * Shows one article. The header fields come from the static sharedArticle when the screen is
 * created. The body is read from ArticleTable, or fetched through SoapCalls and stored first when
 * no row exists, and is then rendered as HTML on the UI thread by displayArticle. Inline images
 * get a placeholder drawable from getDrawable, and ImageDownloadTask later fills in the downloaded
 * bitmap. One click handler covers sharing, the like toggle, collapsing the header, font size and
 * font choice. Background threads write the shared article field and hand UI work back through
 * handler or runOnUiThread.
 */
package com.selnotro.books;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Html.ImageGetter;
import android.text.Spanned;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.selnotro.books.common.CommonUtils;
import com.selnotro.books.common.FadeInImageListener;
import com.selnotro.books.common.SoapCalls;
import com.selnotro.books.database.ArticleTable;
import com.selnotro.books.model.Article;
import com.selnotro.books.textSelection.SelectableTextView;
import com.selnotro.books.textSelection.TextSelection;

import customviews.MyTextView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

@SuppressLint("DefaultLocale")
public class ViewReadArticle extends Activity implements ImageGetter,
		OnClickListener {
	/**
	 * Read without a null check in onCreate, so the caller must assign it before starting this
	 * activity.
	 */
	public static Article sharedArticle;
	private SelectableTextView textView;
	private Button backButton;
	/**
	 * Taken from the "Id" intent extra and used as the key for both the ArticleTable lookup and
	 * the server fetch.
	 */
	public String articleId = "";
	private ProgressDialog progressDialog;
	private Handler handler;
	/**
	 * Assigned by displayArticle and reassigned by the like thread after each update. The share
	 * and like branches read it, so they assume displayArticle has already run.
	 */
	public Article article;
	/**
	 * Holds this activity so the inner runnables can pass it as a Context.
	 */
	private ViewReadArticle activity;
	private TextView headerView, authorView, bookNameView, priceView,
			descriptionView, likesView;
	private ImageView coverView, shareView, upDownView, likeView;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener imageListener = new FadeInImageListener();
	private boolean isTablet;
	private LinearLayout collapsibleLayout;
	private com.google.android.gms.ads.AdView adView;
	// Extended Arabic-Indic digits 0-9
	public final String[] digitStrings = { "\u06f0", "\u06f1", "\u06f2", "\u06f3", "\u06f4", "\u06f5", "\u06f6",
			"\u06f7", "\u06f8", "\u06f9" };
	/**
	 * Last touch position, stored by the touch listener because the long-click callback receives
	 * no coordinates. selectWordAt reads it.
	 */
	private int touchX;
	private int touchY;
	private DisplayImageOptions displayOptions;
	/**
	 * Article ids whose popular-article call has already succeeded, parsed from the
	 * comma-separated AddedArticleids preference.
	 */
	private List<String> addedArticleIds;
	/**
	 * Body text size in dip. It is restored from the FONTSIZE preference and changed in steps of
	 * 2.
	 */
	private int fontSize = 15;
	private TextView fontIncreaseView;
	private TextView fontDecreaseView;
	private TextView fontChangeView;

	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtils.initTracking(this);
		CommonUtils.applyLocale(this);
		// The preference is stored as a String, so it is parsed here, with "15" as the default
		// when the key is absent.
		fontSize = Integer.parseInt((String) CommonUtils.getPreference(this,
				"FONTSIZE", "15"));
		isTablet = getResources().getBoolean(R.bool.isTablet);
		// Tablets follow the sensor; other devices stay locked to portrait.
		if (isTablet) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.read_article);
		activity = this;
		handler = new Handler();
		articleId = getIntent().getStringExtra("Id");
		likesView = (MyTextView) findViewById(R.id.readArticles_txtTotalLike);
		headerView = (TextView) findViewById(R.id.common_headertxtHeader);

		backButton = (Button) findViewById(R.id.common_headerimgBack);
		likeView = (ImageView) findViewById(R.id.readArticles_imglike);
		authorView = (TextView) findViewById(R.id.readArticles_txtauthorname);
		bookNameView = (TextView) findViewById(R.id.readArticles_txtBookName);
		priceView = (TextView) findViewById(R.id.readArticles_txtBookprice);
		descriptionView = (TextView) findViewById(R.id.readArticles_txtsortDescription);
		shareView = (ImageView) findViewById(R.id.readArticles_imgShare);
		shareView.setOnClickListener(this);
		likeView.setOnClickListener(this);
		coverView = (ImageView) findViewById(R.id.readArticles_imgBook);
		backButton.setOnClickListener(this);
		upDownView = (ImageView) findViewById(R.id.readArticles_imgUpDown);
		upDownView.setOnClickListener(this);
		fontIncreaseView = ((TextView) findViewById(R.id.readbook_txtFontIncrese));
		fontDecreaseView = ((TextView) findViewById(R.id.readbook_txtFontDecrese));
		fontIncreaseView.setOnClickListener(this);
		fontDecreaseView.setOnClickListener(this);
		fontChangeView = ((TextView) findViewById(R.id.readbook_txtFontChange));
		fontChangeView.setOnClickListener(this);
		Typeface myTypeface = Typeface.createFromAsset(getAssets(),
				"fonts/timesbd.ttf");
		if (myTypeface != null) {
			this.fontChangeView.setTypeface(myTypeface);
		}
		collapsibleLayout = (LinearLayout) findViewById(R.id.readArticles_lnrHideSeekHeader);
		// The header is filled from sharedArticle right away so it is visible while the body
		// loads. The book-name view also shows the article title.
		headerView.setText(sharedArticle.ArticleTitle);
		authorView.setText(sharedArticle.Author);
		bookNameView.setText(sharedArticle.ArticleTitle);
		priceView.setText("price");
		descriptionView.setText(sharedArticle.ShortDescription);

		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// Loading, empty-URI and failed loads all show the same placeholder, and covers are cached
		// in memory and on disk.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.no_image_available)
				.showImageForEmptyUri(R.drawable.no_image_available)
				.showImageOnFail(R.drawable.no_image_available).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.build();
		imageLoader.displayImage(sharedArticle.CoverImage, coverView, displayOptions,
				imageListener);
		CommonUtils.loadHomeCategories(this);
		textView = (SelectableTextView) findViewById(R.id.main_text);
		Typeface typeface = CommonUtils.getTypeface(this);
		if (typeface != null) {
			textView.setTypeface(typeface);
		}
		textView.setDefaultSelectionColor(0x4000694E);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
		// Only upgraded users get a selection on long press. Returning true consumes the long
		// click either way.
		textView.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				String isUpgrade = (String) CommonUtils.getPreference(
						ViewReadArticle.this, "PREF_ISUPGRADE");
				if (isUpgrade != null && isUpgrade.equalsIgnoreCase("true")) {
					selectWordAt(touchX, touchY);
				}
				return true;
			}
		});
		// A tap copies the current selection to the clipboard and clears it, but only when it has
		// between 1 and 501 characters. An empty or longer selection is neither copied nor
		// cleared.
		textView.setOnClickListener(new OnClickListener() {

			@SuppressWarnings("deprecation")
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			public void onClick(View v) {
				textView.hideSelectionCursor();
				TextSelection selection = textView.getSelection();
				if (selection.getSelectedText().toString().length() <= 501
						&& selection.getSelectedText().toString().length() != 0) {
					android.content.ClipboardManager clipboard = (android.content.ClipboardManager) ViewReadArticle.this
							.getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText(
							"label", selection.getSelectedText().toString());
					clipboard.setPrimaryClip(clip);
					Log.i("index", selection.getSelectedText().toString());
					Toast.makeText(ViewReadArticle.this, "Text Copied",
							Toast.LENGTH_SHORT).show();
					selection.clear();
				}
			}
		});
		// Coordinates are recorded on every event. Returning false lets the view go on to detect
		// clicks and long clicks.
		textView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				touchX = (int) event.getX();
				touchY = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					textView.hideSelectionCursor();
				}
				return false;
			}
		});
	}

	/**
	 * Selects a fixed run of characters starting at the touched index, without looking for word
	 * boundaries. For example, start 10 in a 12-character text gives end 15, which is clamped to
	 * 11, so the range is 10 to 11. A negative index selects nothing.
	 */
	private void selectWordAt(int x, int y) {
		int start = textView.getCharIndexAt(x, y);
		int end = start + 5;
		if (start > -1) {
			if (end >= textView.getText().length()) {
				end = textView.getText().length() - 1;
			}
			textView.selectRange(start, end);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		String isUpgrade = (String) CommonUtils.getPreference(
				ViewReadArticle.this, "PREF_ISUPGRADE");
		// A missing preference counts as not upgraded, so ads are shown until the flag is set. The
		// AdView is built only once, so repeated resumes never add a second view.
		if (isUpgrade == null || isUpgrade.equalsIgnoreCase("false")) {
			// Ads are shown when PREF_ISUPGRADE is not "true" (unset or "false"). When it is
			// another value, the else branch hides the whole ad container.
			if (adView == null) {
				adView = new com.google.android.gms.ads.AdView(this);
				adView.setAdSize(AdSize.BANNER);

				adView.setAdUnitId("YOUR_AD_UNIT_ID");
				LinearLayout layout = (LinearLayout) findViewById(R.id.linear_GoogleAds);
				layout.addView(adView);
				AdRequest adRequest = new AdRequest.Builder()
						.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
						.addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE").build();
				adView.loadAd(adRequest);
			}
		} else {
			LinearLayout layout = (LinearLayout) findViewById(R.id.linear_GoogleAds);
			layout.setVisibility(View.GONE);
		}
		// The font comes from the PREF_fonts preference and is loaded from
		// assets/fonts/<name>.ttf. It is applied to the body and to three of the header views.
		String fontName = CommonUtils.getPreference(ViewReadArticle.this, "PREF_fonts");
		if (fontName == null) {
			fontName = "Mehr Nastaliq";
		}
		Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/"
				+ fontName + ".ttf");
		if (myTypeface != null) {
			textView.setTypeface(myTypeface);
			authorView.setTypeface(myTypeface);
			bookNameView.setTypeface(myTypeface);
			descriptionView.setTypeface(myTypeface);
		}
		loadArticle();
		// The ad is resumed after the content load has started. onPause pauses it again before
		// calling super.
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

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			onBackPressed();
		} else if (v == shareView) {
			Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			// The share link combines ArticleId and EnglishTitle. Only spaces are encoded: a title
			// such as "My Book" becomes "My%20Book".
			String url = "http://www.books.example/PageList.aspx?BookID=" + this.article.ArticleId + "&BookTitle=" + this.article.EnglishTitle;
			url= url.replace(" ", "%20");
			String shareBody = this.article.ArticleTitle + "\n" + this.article.Author + "\n" + url;
			sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Reader Book");
			sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
			startActivity(Intent.createChooser(sharingIntent, "Share via"));
			
		} else if (v == likeView) {
			String isUserLoggedIn = CommonUtils.getPreference(activity,
					"ISLOGGEDIN");
			if (isUserLoggedIn != null && isUserLoggedIn.equalsIgnoreCase("true")) {
					// The icon is flipped to the new state straight away: a liked article shows
					// unlike. The request runs afterwards.
					if (article.IsLike.equalsIgnoreCase("true")) {
						likeView.setImageResource(R.drawable.unlike);
					} else {
						likeView.setImageResource(R.drawable.like);
					}
					// Until this request is done, a second tap would send the same flag again.
					likeView.setEnabled(false);
					// The worker inverts IsLike, sends it to the server, updates the flag and
					// total in ArticleTable, and reloads article from the table. If the call
					// throws, article keeps its old value, so the UI runnable below puts the icon
					// back to its previous state.
					new Thread(new Runnable() {
						public void run() {
							String isLike = "";
							if (article.IsLike.equalsIgnoreCase("true")) {
								isLike = "false";
							} else {
								isLike = "true";
							}
							String userName = CommonUtils.getPreference(activity,
									"USERNAME");
							try {
								SoapCalls.likeBook(activity, userName, article.ArticleId,
										"A", isLike);
								ArticleTable.updateIsLiked(article.ArticleId, isLike);
								ArticleTable.updateTotalLikes(
										article.ArticleId, isLike);
								article = ArticleTable
										.getArticlesByBookIds(article.ArticleId)
										.get(0);

							} catch (IOException e) {
								e.printStackTrace();
								CommonUtils.showAlert(activity,
										"Network error occured.\nPlease try again later.",
										"", false);
							} catch (XmlPullParserException e) {
								CommonUtils.showAlert(activity,
										"Network error occured.\nPlease try again later.",
										"", false);
								e.printStackTrace();
							}
							// This runs on both the success and the failure path, so the button is
							// always re-enabled and shows the state stored in article.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (article.IsLike
											.equalsIgnoreCase("true")) {
										likeView.setImageResource(R.drawable.like);
									} else {
										likeView.setImageResource(R.drawable.unlike);
									}
									likesView.setText("(" + article.TotalLikes
											+ ")");
									likeView.setEnabled(true);
								}
							});
						}
					}).start();
			} else {
				String msg = getResources().getString(
						R.string.msg_Like_not_loggedin);
				CommonUtils.showAlert(activity, msg, "", false);
			}
		} else if (upDownView == v) {
			// Toggles the collapsible header section and swaps the arrow icon to match.
			if (collapsibleLayout.getVisibility() == View.VISIBLE) {
				collapsibleLayout.setVisibility(View.GONE);
				upDownView.setImageResource(R.drawable.down);
			} else {
				collapsibleLayout.setVisibility(View.VISIBLE);
				upDownView.setImageResource(R.drawable.up);
			}
		} else if (v == fontIncreaseView) {
			// Growth is allowed while the size is at most 40, so the largest size is 41 or 42
			// depending on parity. Shrinking is allowed while it is at least 14: from the default
			// 15 the first step goes to 13 and then stops. Each change is saved to FONTSIZE.
			if (fontSize <= 40) {
				fontSize = fontSize + 2;
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
				CommonUtils.savePreference(this,"FONTSIZE",fontSize+"");
			}
		} else if (v == fontDecreaseView) {
			if (fontSize >= 14) {
				fontSize = fontSize - 2;
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
				CommonUtils.savePreference(this,"FONTSIZE",fontSize+"");
			}
		}else if (v == fontChangeView) {
			CommonUtils.showFontDialog(this, this.textView, this.authorView, this.bookNameView, this.descriptionView);
		}
	}

	@Override
	public void onBackPressed() {
		// Finishes without an exit animation.
		this.finish();
		this.overridePendingTransition(0, 0);
	}

	/**
	 * Shows the progress dialog on the calling thread, then does the database and network work on
	 * a new thread. The finally block dismisses the dialog on every path, including the early
	 * returns in the catch blocks.
	 */
	private void loadArticle() {
		showProgress();
		new Thread(new Runnable() {
			public void run() {

				try {
					List<Article> articles = ArticleTable
							.getArticlesByBookIds(articleId);
					// Only a null result triggers a server fetch. The username is sent as an empty
					// string when none is stored.
					if (articles == null) {
						String userName = CommonUtils.getPreference(activity,
								"USERNAME");
						if (userName == null) {
							userName = "";
						}
						String result = SoapCalls.getArticleDetail(activity,
								articleId, userName);
						articles = CommonUtils.parseList(new Article(),
								result);
						// When the server flags the row with ispanic "true", its panicmessage is
						// turned into an IOException, so the row is not stored and the network
						// alert is shown.
						if (articles.get(0).ispanic.equalsIgnoreCase("true")) {
							throw new IOException(articles.get(0).panicmessage);
						}else{
						ArticleTable.insertArticle(articles.get(0));
						}
					}
					// Hands rendering to the main thread through the handler created in onCreate.
					// displayArticle reads the row again from the table instead of using this
					// list.
					handler.post(new Runnable() {
						@Override
						public void run() {
							displayArticle();
						}
					});

				} catch (IOException e) {
					e.printStackTrace();
					CommonUtils.showAlert(activity,
							"Network error occured.\nPlease try again later.",
							"", true);
					return;
				} catch (XmlPullParserException e) {
					e.printStackTrace();
					CommonUtils.showAlert(activity,
							"Network error occured.\nPlease try again later.",
							"", true);
					return;
				} finally {
					dismissProgress();
				}

			}

		}).start();
	}

	/**
	 * Each call creates a new dialog that cannot be cancelled. dismissProgress only closes the
	 * most recent one.
	 */
	public void showProgress() {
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

	@SuppressWarnings("deprecation")
	public void displayArticle() {
		List<Article> articles = ArticleTable.getArticlesByBookIds(articleId);
		article = articles.get(0);
		updateAddedIds();
		if (article.IsLike.equalsIgnoreCase("true")) {
			likeView.setImageResource(R.drawable.like);
		} else {
			likeView.setImageResource(R.drawable.unlike);
		}
		likesView.setText("(" + article.TotalLikes + ")");
		Spanned spanned = null;
		if (article.LongDescription != null) {
			spanned = Html
					.fromHtml(article.LongDescription, this, null);
		} else {
			spanned = Html.fromHtml(article.ShortDescription,
					this, null);
		}
		
		textView.setText(spanned);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		CommonUtils.applyLocale(this);
		displayArticle();
	}

	public void showCommonMenu(View v) {
		CommonUtils.showCommonMenu(this);
	}

	/**
	 * Reports a popular view at most once per article on this device. The call runs only when the
	 * id is not yet recorded and a network is available. The id is added and saved only after the
	 * call returns without an exception, so a failed report is tried again on the next display. An
	 * empty preference splits into a single empty string, which matches no real id.
	 */
	private void updateAddedIds() {
		String ids = (String) CommonUtils.getPreference(this,
				"AddedArticleids", "");
		// The split also removes whitespace around commas, so "12, 15" becomes ["12", "15"].
		addedArticleIds = new LinkedList<String>(Arrays.asList(ids
				.split("\\s*,\\s*")));
		if (!addedArticleIds.contains(article.ArticleId)) {
			if (CommonUtils.isNetworkAvailable(this)) {
				new Thread(new Runnable() {
					public void run() {
						try {
						String result =	SoapCalls.getPopularArticle(ViewReadArticle.this,article.ArticleId);
							Log.i("TAG", result);
							addedArticleIds.add(article.ArticleId);
							// The list's toString, for example "[12, 15, 20]", is reduced back to
							// "12,15,20".
							String commaSeperatedIds = addedArticleIds.toString()
									.replace("[", "").replace("]", "")
									.replace(", ", ",");
							CommonUtils.savePreference(ViewReadArticle.this,
									"AddedArticleids", commaSeperatedIds);
						} catch (IOException e) {
							e.printStackTrace();
						} catch (XmlPullParserException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		}
	}
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public Drawable getDrawable(String source) {
		source = "http://books.example" + source;
		LevelListDrawable d = new LevelListDrawable();
		Drawable empty = getResources().getDrawable(R.drawable.ic_launcher);
		d.addLevel(0, 0, empty);
		d.setBounds(0, 0, empty.getIntrinsicWidth(),
				empty.getIntrinsicHeight());
		new ImageDownloadTask().execute(source, d);
		return d;
	}

	@SuppressWarnings("rawtypes")
	class ImageDownloadTask extends AsyncTask {

		private LevelListDrawable drawable;

		@Override
		protected Object doInBackground(Object[] params) {
			return downloadBitmap(params);
		}

		@Override
		protected void onPostExecute(Object result) {
			showBitmap((Bitmap) result);
		}

		protected Bitmap downloadBitmap(Object... params) {
			String source = (String) params[0];
			drawable = (LevelListDrawable) params[1];
			// The stream is closed by try-with-resources. decodeStream returns null for data it
			// cannot decode, and each listed exception is logged with null returned, so the
			// placeholder stays in place.
			try (InputStream is = new URL(source).openStream()) {
				return BitmapFactory.decodeStream(is);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@SuppressWarnings("deprecation")
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		protected void showBitmap(Bitmap b) {
			// Adds the bitmap as level 1, switches to that level, and resizes the drawable's
			// bounds to the bitmap's pixel size.
			if (b != null) {
				BitmapDrawable d = new BitmapDrawable(b);
				drawable.addLevel(1, 1, d);
				drawable.setBounds(0, 0, b.getWidth(), b.getHeight());
				drawable.setLevel(1);
				// Setting the text again forces a new layout pass with the loaded image
				CharSequence t = textView.getText();
				textView.setText(t);
			}
		}
	}

}
