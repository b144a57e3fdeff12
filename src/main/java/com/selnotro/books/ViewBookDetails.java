package com.selnotro.books;

import android.app.Activity;

import com.selnotro.books.model.Book;

/**
 * Book details: the selected book's cover, description and page index.
 */
public class ViewBookDetails extends Activity {

	public static Book selectedBook;

	public void openReadBook(int position) {
	}
}
