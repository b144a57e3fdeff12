/*
 * Displays a book one page at a time from the application-wide cachedPages list, at the position
 * held in the static currentIndex, which another activity sets before starting this one. onCreate
 * reads the font preferences, sends every control to the shared onClick, and reports the book to
 * the server once per book id. It then calls displayPage to render the current page's HTML.
 * Html.fromHtml calls back into getDrawable for each image, which returns a placeholder and starts
 * an ImageLoadTask; when the bitmap arrives, the task switches the drawable's level and sets the
 * body text again. Bookmark state is written to BookDetailsTable on back and on the bookmark
 * button, and ads appear unless PREF_ISUPGRADE holds a value other than "false".
 */
package com.selnotro.books;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.selnotro.books.common.CommonUtils;
import com.selnotro.books.common.SoapCalls;
import com.selnotro.books.database.BookDetailsTable;
import com.selnotro.books.model.BookPage;
import com.selnotro.books.textSelection.SelectableTextView;
import com.selnotro.books.textSelection.TextSelection;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Shows one BookPage at a time from the list held in the application's cachedPages. Page HTML is
 * rendered with this activity as the ImageGetter, so images load in the background after the text
 * appears.
 */
public class ViewReadBooks extends Activity implements ImageGetter,
		OnClickListener {
	/**
	 * The default of 15 is replaced in onCreate by the FONTSIZE preference; the font buttons
	 * change it in steps of 2 and save it back.
	 */
	private int fontSize = 15;
	/**
	 * Static so another activity, such as ViewSearch, can choose the starting page before
	 * launching this one; it indexes bookList and outlives each instance.
	 */
	public static int currentIndex = 0;
	Button backButton;
	private Button nextButton;
	private TextView txtFontIncrese;
	private TextView txtFontDecrese;
	private Button bookmarkButton;
	private TextView headerTitle;
	/**
	 * Starts as the same list object as the application's cachedPages, so IsBookMarked changes
	 * made here are seen by other holders of that list until the bookmark button replaces it.
	 */
	public ArrayList<BookPage> bookList;
	private ProgressBar progressBar;
	private AdView adView;
	private TextView txtFontChange;
	private ImageView imgUpDown;
	private LinearLayout linearHeader;
	private SelectableTextView bodyText;
	private boolean isTablet;
	private Button btnPrev;
	/**
	 * Ids of books already reported, parsed from the comma-separated AddedBookids preference.
	 */
	private List<String> addedBookIds;
	/**
	 * The last touch position, recorded by the touch listener so the long-click handler, which
	 * receives no coordinates, knows where to select.
	 */
	private int touchX;
	private int touchY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtils.initTracking(this);
		CommonUtils.applyLocale(this);

		String preference = (String) CommonUtils.getPreference(this, "FONTSIZE",
				"15");
		// parseInt throws NumberFormatException if the stored value is not an integer.
		fontSize = Integer.parseInt(preference);

		isTablet = getResources().getBoolean(R.bool.isTablet);
		if (isTablet) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.readbook);

		headerTitle = (TextView) findViewById(R.id.common_headertxtHeader);
		backButton = (Button) findViewById(R.id.common_headerimgBack);
		backButton.setOnClickListener(this);

		progressBar = (ProgressBar) findViewById(R.id.readbook_progressbar);
		nextButton = (Button) findViewById(R.id.readbook_btnNext);
		btnPrev = (Button) findViewById(R.id.readbook_btnPrev);
		bookmarkButton = (Button) findViewById(R.id.readbook_btnBookMark);
		imgUpDown = (ImageView) findViewById(R.id.readbook_imgUpDown);
		txtFontIncrese = (TextView) findViewById(R.id.readbook_txtFontIncrese);
		txtFontDecrese = (TextView) findViewById(R.id.readbook_txtFontDecrese);
		txtFontIncrese.setOnClickListener(this);
		txtFontDecrese.setOnClickListener(this);

		nextButton.setOnClickListener(this);
		btnPrev.setOnClickListener(this);
		bookmarkButton.setOnClickListener(this);
		imgUpDown.setOnClickListener(this);

		txtFontChange = (TextView) findViewById(R.id.readbook_txtFontChange);
		txtFontChange.setOnClickListener(this);

		Typeface timesFont = Typeface.createFromAsset(getAssets(),
				"fonts/timesbd.ttf");
		if (timesFont != null) {
			txtFontChange.setTypeface(timesFont);
		}

		linearHeader = (LinearLayout) findViewById(R.id.readbook_HideShowHeader);

		// Must be set before registerAddedBook and displayPage, which both read bookList; an empty
		// list makes their get calls throw.
		bookList = ((SelnotroApplication) getApplicationContext()).cachedPages;
		registerAddedBook();
		CommonUtils.loadHomeCategories(this);

		// textview
		bodyText = (SelectableTextView) findViewById(R.id.main_text);

		Typeface selnotroTypeface = CommonUtils.getTypeface(this);
		if (selnotroTypeface != null)
			bodyText.setTypeface(selnotroTypeface);

		bodyText.setDefaultSelectionColor(0x4000694e);

		// The size is in dp and ignores the system font scale.
		bodyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

		// Only upgraded users get a selection on long press, but returning true consumes the event
		// in every case, so no further long-click handling follows.
		bodyText.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				String isPremium = CommonUtils.getPreference(
						ViewReadBooks.this, "PREF_ISUPGRADE");

				if (isPremium != null && isPremium.equalsIgnoreCase("true")) {

					// touchX and touchY come from the touch listener, which sees the ACTION_DOWN
					// before the long press is recognised.
					selectTextAt(touchX, touchY);

				}

				return true;
			}

		});

		// A tap ends a selection: the cursor handles are hidden first, then any text selected by
		// the long press is copied and the selection cleared.
		bodyText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				bodyText.hideSelectionCursor();

				TextSelection selection = bodyText.getSelection();

				// only short, non-empty selections are copied
				if (selection.getSelectedText().toString().length() <= 501
						&& selection.getSelectedText().toString().length() != 0) {
					ClipboardManager clipboardManager = (ClipboardManager) ViewReadBooks.this
							.getSystemService(Context.CLIPBOARD_SERVICE);

					ClipData clipData = ClipData.newPlainText("label",
							selection.getSelectedText().toString());

					clipboardManager.setPrimaryClip(clipData);

					Log.i("index", selection.getSelectedText().toString());

					Toast.makeText(ViewReadBooks.this, "Text Copied",
							Toast.LENGTH_SHORT).show();

					selection.clear();
				}

			}
		});

		// Returning false leaves the event unconsumed, so the click and long-click listeners still
		// receive it.
		bodyText.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				touchX = (int) event.getX();
				touchY = (int) event.getY();

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					bodyText.hideSelectionCursor();
				}
				return false;
			}

		});

		// This typeface is set last, so it replaces the one from CommonUtils.getTypeface above;
		// with no PREF_fonts value, fonts/Mehr Nastaliq.ttf is loaded.
		String fontName = CommonUtils.getPreference(ViewReadBooks.this,
				"PREF_fonts");
		if (fontName == null)
			fontName = "Mehr Nastaliq";
		Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/"
				+ fontName + ".ttf");
		if (typeface != null) {
			bodyText.setTypeface(typeface);
		}
		displayPage();
	}

	/**
	 * Selects about five characters from the one under the touch; for a 100-character text, a
	 * touch on index 10 selects 10 to 15, while index 97 is clamped to end at 99. An index of -1
	 * selects nothing.
	 */
	private void selectTextAt(int x, int y) {
		int idx = bodyText.getCharIndexAt(x, y);

		if (idx > -1) {

			int idxEnd = idx + 5;
			if (idxEnd >= bodyText.getText().length()) {
				idxEnd = bodyText.getText().length() - 1;
			}

			bodyText.selectRange(idx, idxEnd);
		}
	}

	@Override
	public void onResume() {

		super.onResume();

		String isPremium = CommonUtils.getPreference(this,
				"PREF_ISUPGRADE");

		// Only a null preference or "false" (any case) gets ads; any other stored value hides the
		// ad container.
		if (isPremium != null && !isPremium.equalsIgnoreCase("false")) {
			LinearLayout linearGoogleAds = (LinearLayout) findViewById(R.id.linear_GoogleAds);
			linearGoogleAds.setVisibility(View.GONE);
		} else if (adView == null) {
			// The AdView is built only once, so repeated resumes never add a second view.
			adView = new AdView(this);
			adView.setAdSize(AdSize.BANNER);
			adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
			LinearLayout linearGoogleAds = (LinearLayout) findViewById(R.id.linear_GoogleAds);
			linearGoogleAds.addView(adView);
			AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE").build();
			adView.loadAd(adRequest);
		}

		// Covers both a newly built view and one kept from an earlier resume; onPause makes the
		// matching pause call.
		if (adView != null) {
			adView.resume();
		}

		// The screen is kept on only while the activity is in the foreground; onPause clears the
		// flag.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	}

	@Override
	public void onPause() {

		if (adView != null) {
			adView.pause();
		}

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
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
	public void onBackPressed() {
		// Leaving the reader always marks the current page as bookmarked, in the table and in
		// memory, after clearing the flag set by setBookMarkedForBook.
		String bookId = bookList.get(currentIndex).BookID;
		String pageIndex = bookList.get(currentIndex).BooKindex;
		BookDetailsTable.setBookMarkedForBook(bookId, "false");
		BookDetailsTable.setBookMarked(bookId, pageIndex, "true");
		bookList.get(currentIndex).IsBookMarked = "true";

		finish();
		// Zero animation resources make the close immediate.
		overridePendingTransition(0, 0);
	}

	@Override
	public void onClick(View view) {
		if (view == backButton) {
			onBackPressed();
		}

		else if (view == nextButton) {
			// Moves one page forward but never past the last page; at the last page, Next simply
			// redraws the same page.
			if (currentIndex < bookList.size() - 1) {
				currentIndex++;
			}
			displayPage();
		}

		else if (view == btnPrev) {
			if (currentIndex > 0) {
				currentIndex--;
			}
			displayPage();
		}

		else if (view == bookmarkButton) {
			// Toggle: the flag set by setBookMarkedForBook is cleared, then this page's mark flips
			// between "true" and "false" in both the table and the BookPage. The button image
			// follows the same pairing displayPage uses: bookmark_1 when marked, bookmark_1_hov
			// when not.
			String bookId = bookList.get(currentIndex).BookID;
			String pageIndex = bookList.get(currentIndex).BooKindex;
			BookDetailsTable.setBookMarkedForBook(bookId, "false");
			if (bookList.get(currentIndex).IsBookMarked
					.equalsIgnoreCase("false")) {
				BookDetailsTable
						.setBookMarked(bookId, pageIndex, "true");
				bookList.get(currentIndex).IsBookMarked = "true";
				bookmarkButton.setBackgroundResource(R.drawable.bookmark_1);
			} else {
				BookDetailsTable.setBookMarked(bookId, pageIndex,
						"false");
				bookList.get(currentIndex).IsBookMarked = "false";
				bookmarkButton.setBackgroundResource(R.drawable.bookmark_1_hov);
			}
			// Replaces bookList with the pages returned by BookDetailsTable for this book;
			// currentIndex keeps indexing into that new list, so later navigation and displayPage
			// read it instead of cachedPages.
			bookList = BookDetailsTable.getBookDetails(bookId);
		}

		else if (view == txtFontIncrese) {
			// With the default 15 the size climbs 17, 19 … 41 and stops, since 41 fails the check;
			// an even stored size such as 16 stops at 42.
			if (fontSize <= 40) {
				fontSize += 2;
				bodyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
				CommonUtils.savePreference(ViewReadBooks.this, "FONTSIZE",
						"" + fontSize);
			}

		}

		else if (view == txtFontDecrese) {
			// From 15 the size can fall to 13, where the check fails; from 16 it stops at 12.
			if (fontSize >= 14) {
				fontSize -= 2;
				bodyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
				CommonUtils.savePreference(ViewReadBooks.this, "FONTSIZE",
						"" + fontSize);
			}

		}

		else if (imgUpDown == view) {
			// The icon shows which way the header will move: down after hiding it, up after
			// showing it.
			if (linearHeader.getVisibility() == View.VISIBLE) {
				linearHeader.setVisibility(View.GONE);
				imgUpDown.setImageResource(R.drawable.down);
			} else {
				linearHeader.setVisibility(View.VISIBLE);
				imgUpDown.setImageResource(R.drawable.up);
			}
		}

		else if (view == txtFontChange) {
			CommonUtils.showFontDialog(this, bodyText);
		}

	}

	private void displayPage() {
		// fromHtml calls getDrawable once for each img tag while parsing, so rendering a page
		// starts one download per image; the null TagHandler leaves unknown tags to Html's default
		// handling.
		String pageHtml = bookList.get(currentIndex).PageText;
		String pageTitle = bookList.get(currentIndex).PageTitle;
		headerTitle.setText(pageTitle);
		Spanned pageText = Html
				.fromHtml(pageHtml, ViewReadBooks.this, null);
		bodyText.setText(pageText);

		if (bookList.get(currentIndex).IsBookMarked.equalsIgnoreCase("false")) {
			bookmarkButton.setBackgroundResource(R.drawable.bookmark_1_hov);
		} else {
			bookmarkButton.setBackgroundResource(R.drawable.bookmark_1);
		}
	}

	/**
	 * The first page's BookID identifies the book; a server call is made only for ids not yet
	 * listed in AddedBookids, and only when a network is available.
	 */
	private void registerAddedBook() {

		String preference = (String) CommonUtils.getPreference(
				ViewReadBooks.this, "AddedBookids", "");

		// Splitting an empty preference gives a one-element list holding "", so contains still
		// works; the LinkedList copy makes the list growable, since Arrays.asList has a fixed
		// size.
		addedBookIds = new LinkedList<>(
				Arrays.asList(preference.split("\\s*,\\s*")));

		if (!addedBookIds.contains(bookList.get(0).BookID)) {
			boolean online = CommonUtils.isNetworkAvailable(this);
			if (online) {
				// The SOAP call runs off the main thread. The id is saved only after the call
				// returns without an IOException or XmlPullParserException, so a failed report is
				// tried again the next time the book is opened.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							String result = SoapCalls.getPopularBook(
									ViewReadBooks.this, bookList.get(0).BookID);

							Log.i("TAG", result);
							addedBookIds.add(bookList.get(0).BookID);
							// List.toString gives "[a, b]", and the replacements turn it into
							// "a,b", the form the split above reads; from an empty preference,
							// ["", "7"] prints as "[, 7]" and is saved as ",7".
							String preference = addedBookIds.toString()
									.replace("[", "").replace("]", "")
									.replace(", ", ",");
							CommonUtils.savePreference(ViewReadBooks.this,
									"AddedBookids", preference);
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

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The app's locale is applied again after each configuration change that reaches this
		// method.
		CommonUtils.applyLocale(this);
	}

	/**
	 * Public with a single View parameter, the signature Android requires for an onClick handler
	 * named in a layout.
	 */
	public void showCommonMenu(View v) {
		CommonUtils.showCommonMenu(this);
	}

	@Override
	public Drawable getDrawable(String source) {

		String url = "http://library.example" + source;
		// Level 0 shows the launcher icon at its intrinsic size until the download finishes;
		// ImageLoadTask then adds level 1 with the real bitmap and switches to it.
		LevelListDrawable d = new LevelListDrawable();
		Drawable empty = getResources().getDrawable(R.drawable.ic_launcher);
		d.addLevel(0, 0, empty);
		d.setBounds(0, 0, empty.getIntrinsicWidth(), empty.getIntrinsicHeight());
		new ImageLoadTask().execute(url, d);
		return d;
	}

	class ImageLoadTask extends AsyncTask<Object, Void, Bitmap> {

		private LevelListDrawable mDrawable;

		@Override
		protected Bitmap doInBackground(Object... params) {
			return downloadBitmap(params);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			setBitmap(result);
		}

		protected Bitmap downloadBitmap(Object... params) {

			String url = (String) params[0];
			// The drawable is kept in a field so that onPostExecute, which runs on the UI thread,
			// can update it.
			mDrawable = (LevelListDrawable) params[1];
			Bitmap bitmap = null;

			// try-with-resources closes the stream; on any exception the bitmap stays null.
			try (InputStream in = new URL(url).openStream()) {
				bitmap = BitmapFactory.decodeStream(in);

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return bitmap;

		}

		protected void setBitmap(Bitmap bitmap) {
			// A null bitmap leaves the placeholder showing at level 0.
			if (bitmap != null) {
				BitmapDrawable d = new BitmapDrawable(bitmap);
				mDrawable.addLevel(1, 1, d);
				// The new bounds make the image take the bitmap's pixel size when the text is laid
				// out again.
				mDrawable.setBounds(0, 0, bitmap.getWidth(),
						bitmap.getHeight());
				mDrawable.setLevel(1);
				// re-set the text so the TextView lays out the loaded image
				CharSequence t = bodyText.getText();
				bodyText.setText(t);
			}
		}
	}

}
