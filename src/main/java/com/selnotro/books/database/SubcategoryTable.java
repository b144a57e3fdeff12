/*
 * Stores and reads the Subcategory table, where each row pairs one subcategory with its parent
 * category's id, names and cover image. Rows are inserted in one batch, read back for a single
 * parent Cat_id, or all deleted. Every method uses SelnotroApplication.database, which must
 * already be open.
 */
package com.selnotro.books.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.selnotro.books.SelnotroApplication;
import com.selnotro.books.model.SubCategory;

import java.util.ArrayList;

public class SubcategoryTable {
	public static ArrayList<SubCategory> getSubcategories(String catId) {
		// Stays null when the category has no subcategories, so callers must check for null rather
		// than for an empty list.
		ArrayList<SubCategory> subcategories=null;
		SQLiteDatabase database = SelnotroApplication.database;
		String query = "select * from Subcategory where Cat_id = ?";
		Log.i("Cursor", "Bookdetails SelectAll" + query);
		Cursor cursor = database.rawQuery(query, new String[] { catId });
		if(cursor != null && cursor.moveToFirst()){
			subcategories = new ArrayList<SubCategory>();
			do{
				SubCategory category = new SubCategory();
				category.CatId = cursor.getString(cursor.getColumnIndex("Cat_id"));
				// Column names shift here: CatName and CatUrduName fill the category fields, while
				// the table's Name and UrduName hold the subcategory's own names.
				category.CategoryName = cursor.getString(cursor.getColumnIndex("CatName"));
				category.UrduCategoryName = cursor.getString(cursor.getColumnIndex("CatUrduName"));
				category.CoverImage = cursor.getString(cursor.getColumnIndex("CoverImage"));
				category.SubCatId = cursor.getString(cursor.getColumnIndex("Sub_id"));
				category.SubCatName = cursor.getString(cursor.getColumnIndex("Name"));
				category.SubUrduCatName = cursor.getString(cursor.getColumnIndex("UrduName"));
				
				subcategories.add(category);
			}while (cursor.moveToNext());
		}
		cursor.close();
		
		return subcategories;
	}
	public static void insertSubcategories(ArrayList<SubCategory> categories) {
			SQLiteDatabase database = SelnotroApplication.database;
			database.beginTransaction();
			for (SubCategory category : categories) {
				ContentValues cv = new ContentValues();
				// This mapping mirrors getSubcategories, so a row written here reads back into the
				// same SubCategory fields.
				cv.put("Cat_id", category.CatId);
				cv.put("CatName", category.CategoryName);
				cv.put("CatUrduName", category.UrduCategoryName);
				cv.put("CoverImage", category.CoverImage);
				cv.put("Sub_id", category.SubCatId);
				cv.put("Name", category.SubCatName);
				cv.put("UrduName", category.SubUrduCatName);
				
				long insert = database.insert("Subcategory", null, cv);
				Log.i("Cursor", "Bookdetails Insert:" + insert);
			}
			database.setTransactionSuccessful();
			database.endTransaction();
	
	}
	
	public static int deleteAllSubcategories() {
		SQLiteDatabase database = SelnotroApplication.database;
		int delete = database.delete("Subcategory", null, null);
		return delete;
	}
}
