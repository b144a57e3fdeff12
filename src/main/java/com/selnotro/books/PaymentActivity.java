package com.selnotro.books;

import android.app.Activity;

import com.selnotro.books.model.Book;

/**
 * Buys one book subscription through billing and confirms it on the book service.
 */
public class PaymentActivity extends Activity {

	public static Book selectedBook;
}
