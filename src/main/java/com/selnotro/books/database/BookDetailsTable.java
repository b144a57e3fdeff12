/*
 * Reads and writes per-page rows of the BookDetails table through the shared
 * SelnotroApplication.database, which must be open before any call. Pages go in as a batch and
 * come back for one book. They are removed either all at once or for a comma-separated list of
 * book ids. Bookmark state sits in the text column IsBookMarked, set per page or for a whole book.
 */
package com.selnotro.books.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.selnotro.books.SelnotroApplication;
import com.selnotro.books.model.BookPage;

import java.util.ArrayList;

public class BookDetailsTable {
	public static ArrayList<BookPage> getBookDetails(String bookId) {
		// Stays null, not an empty list, when the book has no rows.
		ArrayList<BookPage> bookDetails=null;
		SQLiteDatabase database = SelnotroApplication.database;
		String query = "select * from BookDetails where Bookid=?";
		Log.i("Cursor", "Bookdetails SelectAll" + query);
		Cursor cursor = database.rawQuery(query, new String[] { bookId });
		if(cursor != null && cursor.moveToFirst()){
			bookDetails = new ArrayList<BookPage>();
			do{
				BookPage bookPage = new BookPage();
				bookPage.BookID = cursor.getString(cursor.getColumnIndex("Bookid"));
				bookPage.BooKindex = cursor.getString(cursor.getColumnIndex("BookIndex"));
				bookPage.PageTitle = cursor.getString(cursor.getColumnIndex("PageTitle"));
				bookPage.PageText = cursor.getString(cursor.getColumnIndex("PageText"));
				bookPage.IsBookMarked = cursor.getString(cursor.getColumnIndex("IsBookMarked"));
				
				bookDetails.add(bookPage);
			}while (cursor.moveToNext());
		}
		cursor.close();
		
		return bookDetails;
	}
	public static void insertBookDetails(ArrayList<BookPage> bookDetails) {
		SQLiteDatabase database = SelnotroApplication.database;
		database.beginTransaction();
		for (BookPage bookPage : bookDetails) {
			ContentValues cv = new ContentValues();
			cv.put("Bookid", bookPage.BookID);
			cv.put("BookIndex",bookPage.BooKindex);
			cv.put("PageTitle", bookPage.PageTitle);
			cv.put("PageText",bookPage.PageText);
			// Each page is stored unbookmarked; the incoming BookPage's IsBookMarked value is not
			// used.
			cv.put("IsBookMarked","false");
			long insert = database.insert("BookDetails", null, cv);
			Log.i("Cursor", "Bookdetails Insert:" + insert);
		}
		// Marking success before endTransaction commits all pages together; without it
		// endTransaction rolls every insert back.
		database.setTransactionSuccessful();
		database.endTransaction();
	}
	
	public static int deleteAllBookDetails() {
		SQLiteDatabase database = SelnotroApplication.database;
		int delete = database.delete("BookDetails", null, null);
		return delete;
	}
	public static void deleteBookDetails(String bookIds) {
		SQLiteDatabase database = SelnotroApplication.database;
		// For "'7', '9'" the ids become ["7", "9"] and the query ends IN (?,?), so each id is
		// bound as a parameter.
		String[] ids = splitIds(bookIds);
		String query = "Delete from BookDetails where Bookid IN ("+placeholders(ids.length)+")";
		Log.i("Cursor", "Bookdetails SelectBooksFromBookIds" + query);
		database.execSQL(query, ids);
		
	}
	/**
	 * Trims each comma-separated entry and drops one pair of surrounding single quotes, so "'12',
	 * 5" yields ["12", "5"]; a lone quote stays because of the length check.
	 */
	private static String[] splitIds(String ids) {
		String[] parts = ids.split(",");
		for (int i = 0; i < parts.length; i++) {
			String part = parts[i].trim();
			if (part.length() >= 2 && part.startsWith("'") && part.endsWith("'")) {
				part = part.substring(1, part.length() - 1);
			}
			parts[i] = part;
		}
		return parts;
	}
	/**
	 * Joins count question marks with commas, e.g. 3 gives "?,?,?" and 0 gives an empty string.
	 */
	private static String placeholders(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			sb.append(i == 0 ? "?" : ",?");
		}
		return sb.toString();
	}
	/**
	 * Returns the number of rows changed, 0 when no page matches both the book id and the index.
	 */
	public static int setBookMarked(String bookId,String bookIndex,String isBookMarked) {
		SQLiteDatabase database = SelnotroApplication.database;
		ContentValues cv = new ContentValues();
		cv.put("IsBookMarked", isBookMarked);
		int isUpdated = database.update("BookDetails", cv, "Bookid = ? and BookIndex = ?", new String[] { bookId, bookIndex });
		return isUpdated;
	}
	public static int setBookMarkedForBook(String bookId,String isBookMarked) {
		SQLiteDatabase database = SelnotroApplication.database;
		ContentValues cv = new ContentValues();
		cv.put("IsBookMarked", isBookMarked);
		int isUpdated = database.update("BookDetails", cv, "Bookid = ? ", new String[] { bookId});
		return isUpdated;
	}
	
}
