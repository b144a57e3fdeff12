/*
 * Lists a book's pages filtered by a search string and opens the chosen page in ViewReadBooks.
 * onCreate loads the book's title and all of its pages from the id in the "bookid" extra. Each
 * change to the search box then rebuilds the grid adapter through refreshResults, which uses
 * filterPages. openPage takes a position in the filtered list, finds the same page in the full
 * list, stores that list as cachedPages and sets ViewReadBooks.currentIndex before starting the
 * reader.
 */
package com.selnotro.books;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.selnotro.books.adapters.SearchIndexAdapter;
import com.selnotro.books.common.CommonUtils;
import com.selnotro.books.database.BookDetailsTable;
import com.selnotro.books.database.BookTable;
import com.selnotro.books.model.Book;
import com.selnotro.books.model.BookPage;

import java.util.ArrayList;

public class ViewSearch extends Activity implements OnClickListener {
	private GridView gridView;
	private TextView titleView;
	private Button backButton;
	private String bookId;
	private ArrayList<BookPage> bookPages;
	private EditText searchBox;
	/**
	 * Holds this activity for use as the Context and callback target handed to the adapter and
	 * intents.
	 */
	private ViewSearch activity;
	private boolean isTablet;
	/**
	 * Only onTextChanged does work: every edit filters the full page list again.
	 */
	private TextWatcher searchWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			refreshResults();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtils.initTracking(this);
		activity = this;
		

		isTablet = getResources().getBoolean(R.bool.isTablet);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (isTablet) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		setContentView(R.layout.search);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		titleView = (TextView) findViewById(R.id.common_headertxtHeader);
		backButton = (Button) findViewById(R.id.common_headerimgBack);
		backButton.setOnClickListener(this);
		searchBox = (EditText) findViewById(R.id.edtSearch);
		searchBox.addTextChangedListener(searchWatcher);
		gridView = (GridView) findViewById(R.id.gridview);
		int orientation = getResources().getConfiguration().orientation;

		// Both orientations give the same count, 2 columns on tablets and 1 otherwise; any other
		// orientation keeps the grid's layout default.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (isTablet) {
				gridView.setNumColumns(2);
			} else {
				gridView.setNumColumns(1);
			}
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (isTablet) {
				gridView.setNumColumns(2);
			} else {
				gridView.setNumColumns(1);
			}
		}
		bookId = getIntent().getStringExtra("bookid");
		ArrayList<Book> books = BookTable.loadBooksByIds(bookId, this);
		// get(0) throws if no book matches bookId.
		titleView.setText(books.get(0).BookName);
		bookPages = BookDetailsTable.getBookDetails(bookId);
		refreshResults();
	}

	private void refreshResults() {
		// Skips the update while bookPages is null.
		if (bookPages != null) {
			SearchIndexAdapter searchAdapter = new SearchIndexAdapter(
					activity, filterPages(searchBox.getText().toString(),
							bookPages));
			gridView.setAdapter(searchAdapter);
		}
	}

	/**
	 * The whole bookPages list is cached, so the index in the shown (filtered) list is mapped to
	 * the page's position in bookPages.
	 */
	public void openPage(int index) {
		// Filters again with the current search text so the index matches what the grid shows;
		// filterPages returns the same BookPage objects, so indexOf finds the page in the full
		// list.
		ViewReadBooks.currentIndex = bookPages.indexOf(filterPages(searchBox.getText().toString(), bookPages).get(index));
		((SelnotroApplication)getApplicationContext()).cachedPages = bookPages;
		startActivity(new Intent(activity, ViewReadBooks.class));
		overridePendingTransition(0, 0);
		finish();
	}

	@Override
	public void onClick(View view) {
		if (view == backButton) {
			onBackPressed();
		}
	}

	public ArrayList<BookPage> filterPages(String search,
			ArrayList<BookPage> pages) {
		// An empty or null search returns the given list itself, not a copy. Matching is a
		// case-sensitive substring test on PageText or PageTitle, so "Rain" does not match "rain".
		if (search != null && search.length() != 0) {
			ArrayList<BookPage> filteredPages = new ArrayList<BookPage>();
			for (BookPage bookPage : pages) {
				if (bookPage.PageText.contains(search)
						|| bookPage.PageTitle.contains(search)) {
					filteredPages.add(bookPage);
				}
			}

			pages = filteredPages;
		}
		return pages;
	}

	@Override
	public void onBackPressed() {
		finish();
		// Zero animation resources make the close immediate.
		overridePendingTransition(0, 0);
	}
}
