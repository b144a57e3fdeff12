/*
 * Keeps the Books table in step with book data: books are inserted one at a time, listed all
 * together or by a comma-separated id list, and deleted all at once or by ids. Like state and like
 * counts are text columns; setIsLiked and setTotalLikes overwrite them, while adjustTotalLikes
 * moves the count by one in SQL. loadBooksByIds and setIsLiked open the database themselves when
 * it is null; the other methods expect it to be open already.
 */
package com.selnotro.books.database;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.selnotro.books.SelnotroApplication;
import com.selnotro.books.common.CommonUtils;
import com.selnotro.books.model.Book;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers over the Books table in SelnotroApplication.database; list reads return null, not
 * an empty list, when no row matches.
 */
public class BookTable {
	public static ArrayList<Book> getAllBooks() {
		ArrayList<Book> books=null;
		SQLiteDatabase database = SelnotroApplication.database;
		// Group by Bookid returns one row per book id, so a book inserted twice is listed once.
		String query = "select * from Books Group by Bookid";
		Log.i("Cursor", "Bookdetails SelectAll" + query);
		Cursor cursor = database.rawQuery(query, null);
		if(cursor != null && cursor.moveToFirst()){
			books = new ArrayList<Book>();
			do{
				Book book = new Book();
				book.BookID = cursor.getString(cursor.getColumnIndex("Bookid"));
				book.BookName = cursor.getString(cursor.getColumnIndex("BookName"));
				book.AuthorName = cursor.getString(cursor.getColumnIndex("AuthorName"));
				book.CoverImage = cursor.getString(cursor.getColumnIndex("CoverImage"));
				book.ShortDescription = cursor.getString(cursor.getColumnIndex("ShortDescription"));
				book.BookName_Eng = cursor.getString(cursor.getColumnIndex("BookName_Eng"));
				book.IsLiked = cursor.getString(cursor.getColumnIndex("isLiked"));
				book.TotalLikes = cursor.getString(cursor.getColumnIndex("TotalLikes"));
				
				books.add(book);
			}while (cursor.moveToNext());
		}
		cursor.close();
		
		return books;
	}
	/**
	 * Rows are not grouped here, so a book inserted twice appears twice.
	 */
	public static ArrayList<Book> loadBooksByIds(String bookIds, Activity activity) {
		ArrayList<Book> books = null;
		SQLiteDatabase database = SelnotroApplication.database;
		if(database == null){
			// Sets up the shared database through CommonUtils, then rereads the static field,
			// since the local copy was null.
			CommonUtils.initDatabase(activity);
			database = SelnotroApplication.database;
		}
		String[] ids = splitIds(bookIds);
		String query = "select * from Books where Bookid IN ("+placeholders(ids.length)+")";
		Log.i("Cursor", "Bookdetails SelectBooksFromBookIds" + query);
		Cursor cursor = database.rawQuery(query, ids);
		if(cursor != null && cursor.moveToFirst()){
			books = new ArrayList<Book>();
			do{
				Book book = new Book();
				book.BookID = cursor.getString(cursor.getColumnIndex("Bookid"));
				book.BookName = cursor.getString(cursor.getColumnIndex("BookName"));
				book.AuthorName = cursor.getString(cursor.getColumnIndex("AuthorName"));
				book.CoverImage = cursor.getString(cursor.getColumnIndex("CoverImage"));
				book.ShortDescription = cursor.getString(cursor.getColumnIndex("ShortDescription"));
				book.BookName_Eng = cursor.getString(cursor.getColumnIndex("BookName_Eng"));
				book.IsLiked = cursor.getString(cursor.getColumnIndex("isLiked"));
				book.TotalLikes = cursor.getString(cursor.getColumnIndex("TotalLikes"));
				books.add(book);
			}while (cursor.moveToNext());
		}
		cursor.close();
		
		return books;
	}
	public static void insertBook(Book book) {
		SQLiteDatabase database = SelnotroApplication.database;
		// A transaction around one insert: endTransaction commits only because
		// setTransactionSuccessful ran first.
		database.beginTransaction();
		ContentValues cv = new ContentValues();
		cv.put("Bookid", book.BookID);
		cv.put("BookName",book.BookName);
		cv.put("AuthorName", book.AuthorName);
		cv.put("CoverImage",book.CoverImage);
		cv.put("ShortDescription",book.ShortDescription);
		cv.put("BookName_Eng",book.BookName_Eng);
		cv.put("isLiked",book.IsLiked);
		cv.put("TotalLikes",book.TotalLikes);
		long insert = database.insert("Books", null, cv);
		Log.i("Cursor", "Bookdetails Insert:" + insert);
		database.setTransactionSuccessful();
		database.endTransaction();
	}
	
	public static int deleteAllBooks() {
		SQLiteDatabase database = SelnotroApplication.database;
		int delete = database.delete("Books", null, null);
		return delete;
	}
	public static void deleteBooksByIds(String bookIds) {
		SQLiteDatabase database = SelnotroApplication.database;
		// Quoted or not, "'3','8'" and "3, 8" both bind as ["3", "8"].
		String[] ids = splitIds(bookIds);
		String query = "Delete from Books where Bookid IN ("+placeholders(ids.length)+")";
		Log.i("Cursor", "Bookdetails SelectBooksFromBookIds" + query);
		database.execSQL(query, ids);
		
	}
	/**
	 * Does nothing while databaseHelper is null; otherwise opens the database through it if needed.
	 */
	public static void setIsLiked(String bookId,String isLiked) {
		if(SelnotroApplication.databaseHelper != null){
			if(SelnotroApplication.database == null){
				SelnotroApplication.database = SelnotroApplication.databaseHelper.openDatabase();
			}
			String[] ids = splitIds(bookId);
			// The like value fills the first placeholder, in SET, and the ids fill the rest; for
			// "'5','9'" and "true" the args become ["true", "5", "9"].
			Object[] args = new Object[ids.length + 1];
			args[0] = isLiked;
			System.arraycopy(ids, 0, args, 1, ids.length);
			SelnotroApplication.database.execSQL("UPDATE Books SET isLiked = ? WHERE Bookid in("+placeholders(ids.length)+")", args);
		}
	}
	public static void setTotalLikes(List<String> bookLikes) {
		SQLiteDatabase database = SelnotroApplication.database;
		// each entry has the form "<bookId>-<totalLikes>"
		for(String str : bookLikes){
			// An entry like "42-17" gives book id "42" and count "17"; an entry without '-' makes
			// split("-")[1] throw ArrayIndexOutOfBoundsException. Each entry runs its own UPDATE,
			// with no transaction around the loop.
			String bookId = str.split("-")[0];
			String[] ids = splitIds(bookId);
			Object[] args = new Object[ids.length + 1];
			args[0] = str.split("-")[1];
			System.arraycopy(ids, 0, args, 1, ids.length);
			database.execSQL("UPDATE Books SET TotalLikes = ? WHERE Bookid in("+placeholders(ids.length)+")", args);
		}
	}
	public static void adjustTotalLikes(String bookId,String liked) {
		SQLiteDatabase database = SelnotroApplication.database;
		String query;
		// Only "true", in any case, adds a like; any other value takes one away, and a null value
		// throws NullPointerException.
		if(liked.equalsIgnoreCase("true")){
			// TotalLikes is cast to INTEGER before adding, so a stored "17" becomes 18. Text that
			// is not a number casts to 0, and nothing stops the count going below zero.
			query = "UPDATE Books SET  TotalLikes = Cast(TotalLikes as INTEGER) + 1"+" WHERE Bookid = ?";
		}
		else{
			query = "UPDATE Books SET  TotalLikes = Cast(TotalLikes as INTEGER) - 1"+" WHERE Bookid = ?";
		}
		database.execSQL(query, new Object[] { bookId });
	}
	/**
	 * Trims each comma-separated entry and strips one pair of surrounding single quotes, as in
	 * BookDetailsTable.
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
	 * For example, count 2 gives "?,?"; count must equal the number of ids bound after it.
	 */
	private static String placeholders(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			sb.append(i == 0 ? "?" : ",?");
		}
		return sb.toString();
	}
}
