/*
 * Manages the Category table, which holds top-level categories. It also creates the Category,
 * Subcategory, country and Article tables when the schema is set up or upgraded. getCategory and
 * deleteAllCategories open the shared database through databaseHelper when needed.
 * insertCategories and the create methods expect SelnotroApplication.database to be open already.
 */
package com.selnotro.books.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.selnotro.books.SelnotroApplication;
import com.selnotro.books.model.SubCategory;

import java.util.ArrayList;

public class CategoryTable {
	/**
	 * Returns null when databaseHelper is null or no row matches. If several rows share Cat_id,
	 * only the first is read.
	 */
	public static SubCategory getCategory(String catId) {
		SubCategory category = null;
		if(SelnotroApplication.databaseHelper != null){
			// Opens lazily and stores the connection in the shared static field, so later callers
			// reuse it.
			if(SelnotroApplication.database == null){
				SelnotroApplication.database = SelnotroApplication.databaseHelper.openDatabase();
			}
			SQLiteDatabase database = SelnotroApplication.database;
			String query = "select * from Category where Cat_id = ?";
			Log.i("Cursor", "Bookdetails SelectAll" + query);
			Cursor cursor = database.rawQuery(query, new String[] { catId });
			if(cursor != null && cursor.moveToFirst()){
				category = new SubCategory();
				category.CatId = cursor.getString(cursor.getColumnIndex("Cat_id"));
				category.CategoryName = cursor.getString(cursor.getColumnIndex("Name"));
				category.UrduCategoryName = cursor.getString(cursor.getColumnIndex("UrduName"));
				category.CoverImage = cursor.getString(cursor.getColumnIndex("CoverImage"));
			}
			cursor.close();
		}
		return category;
	}
	public static void insertCategories(ArrayList<SubCategory> categories) {
			SQLiteDatabase database = SelnotroApplication.database;
			database.beginTransaction();
			// All rows go in one transaction and are committed together by
			// setTransactionSuccessful followed by endTransaction.
			for (SubCategory category : categories) {
				ContentValues cv = new ContentValues();
				cv.put("Cat_id", category.CatId);
				cv.put("Name", category.CategoryName);
				cv.put("UrduName", category.UrduCategoryName);
				cv.put("CoverImage", category.CoverImage);
				// Cat_id has no unique constraint, so inserting a category again adds a second row
				// rather than replacing the first.
				long insert = database.insert("Category", null, cv);
				Log.i("Cursor", "Bookdetails Insert:" + insert);
			}
			database.setTransactionSuccessful();
			database.endTransaction();
	
	}
	
	/**
	 * Returns 0 without touching the table while databaseHelper is null; otherwise returns the
	 * number of rows deleted.
	 */
	public static int deleteAllCategories() {
		int delete = 0;
		if(SelnotroApplication.databaseHelper != null){
			if(SelnotroApplication.database == null){
				SelnotroApplication.database = SelnotroApplication.databaseHelper.openDatabase();
			}
			delete = SelnotroApplication.database.delete("Category", null, null);
			
		}
		return delete;
	}
	
	//DATABASE VERSIONING
	public static void createCategoryTable(){
		SQLiteDatabase database = SelnotroApplication.database;
		// The if not exists clause lets this run on every upgrade without touching an existing
		// table or its rows.
		database.execSQL("CREATE   TABLE  if not exists Category (Id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL ," +
				" Cat_id VARCHAR, Name VARCHAR, UrduName VARCHAR, CoverImage VARCHAR)");
		Log.i("Version", "Category created");
	}
	
	public static void createSubcategoryTable(){
		SQLiteDatabase database = SelnotroApplication.database;
		// Each subcategory row also carries its parent's id and names in Cat_id, CatName and
		// CatUrduName, so SubcategoryTable reads them back without a join.
		database.execSQL("CREATE TABLE  if not exists Subcategory " +
				"(Id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , Sub_id VARCHAR, Cat_id VARCHAR, " +
				"Name VARCHAR, UrduName VARCHAR, CatName VARCHAR, CatUrduName VARCHAR, CoverImage VARCHAR)");
		Log.i("Version", "Subcategory created");
	}
	
	public static void createCountryTable() {
		SQLiteDatabase database = SelnotroApplication.database;
		// Id is an INTEGER PRIMARY KEY, so SQLite fills it with the row id when an insert leaves
		// it out.
		database.execSQL("CREATE TABLE  if not exists country (Id INTEGER PRIMARY KEY  NOT NULL  DEFAULT (null) ,iso VARCHAR,name VARCHAR,nicename VARCHAR,iso3 VARCHAR,numcode VARCHAR,phonecode VARCHAR)");
		Log.i("Version", "countrycreated");
	}
	public static void createArticleTable() {
		SQLiteDatabase database = SelnotroApplication.database;
		// There is no if not exists here: calling this when Article already exists makes execSQL
		// throw SQLiteException, so it must run only once per database.
		database.execSQL("CREATE TABLE Article (_Id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , Bookid VARCHAR, BookName VARCHAR, AuthorName VARCHAR, CoverImage VARCHAR, ShortDescription VARCHAR, isLiked VARCHAR DEFAULT false, TotalLikes VARCHAR DEFAULT 0, BookName_Eng VARCHAR DEFAULT 0, LongDescription VARCHAR)");
		Log.i("Version", "countrycreated");
	}
}
