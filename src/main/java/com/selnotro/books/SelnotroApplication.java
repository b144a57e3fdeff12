/*
 * Keeps state that every screen shares: static fields for the database, its helper, the typeface
 * and the language flag, plus one instance field for pages. At start it only loads the typeface
 * from the assets. cachedPages is set on this instance by ViewBookDetails just before the reader
 * opens.
 */
package com.selnotro.books;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.util.Log;

import com.selnotro.books.database.DatabaseHelper;
import com.selnotro.books.model.BookPage;

import java.util.ArrayList;

/**
 * The application: holds the state the screens share. The database and its helper are opened by
 * CommonUtils.initDatabase; isUrdu is true while the app shows Urdu (see
 * CommonUtils.applyLocale).
 */
public class SelnotroApplication extends Application {

	/** The local database, opened from databaseHelper. */
	public static SQLiteDatabase database;

	/** The helper that copies and opens the local database. */
	public static DatabaseHelper databaseHelper;

	/** The default typeface of book and article text. */
	public static Typeface appTypeface;

	/** True while the current language is Urdu. */
	public static boolean isUrdu;

	/** The pages of the book being read, handed from the page lists to ViewReadBooks. */
	public ArrayList<BookPage> cachedPages;

	@Override
	public void onCreate() {
		super.onCreate();
		// Typeface.createFromAsset throws a RuntimeException when the asset cannot be read, and
		// appTypeface then stays null.
		try {
			appTypeface = Typeface.createFromAsset(getAssets(), "fonts/Mehr Nastaliq.ttf");
		} catch (RuntimeException e) {
			// A missing font asset leaves the views on the system typeface.
			Log.e("SelnotroApplication", "font not loaded", e);
		}
	}
}
