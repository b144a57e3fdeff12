/*
 * Prepares local storage, then routes the user after a three-second pause. On the main thread it
 * creates any missing tables and columns, applies the locale and copies the database file.
 * Meanwhile a worker thread sleeps, then opens the login screen only when ISLOGGEDIN is "false"
 * (its default) and ISFIRSTTIME is unset, and opens the home page otherwise. It then records
 * ISFIRSTTIME and finishes the splash.
 */
package com.selnotro.books;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;

import com.selnotro.books.common.CommonUtils;
import com.selnotro.books.database.BookTable;
import com.selnotro.books.database.CategoryTable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ViewSplashScreen extends Activity {

	private boolean isTablet;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isTablet = getResources().getBoolean(R.bool.isTablet);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		setContentView(R.layout.activity_view_splash_screen);
		
		CommonUtils.isExternalStorageMounted();
		// CommonUtils.initDatabase runs first because initDatabase below queries the shared
		// database.
		CommonUtils.initDatabase(this);
		initDatabase();
		CommonUtils.applyLocale(this);
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Back during the wait finished the splash: the app was left, so nothing opens.
				if (isFinishing()) {
					return;
				}
				
				String stringIsFirstTime = CommonUtils.getPreference(ViewSplashScreen.this, "ISFIRSTTIME");
				String isLoggedIn = (String)CommonUtils.getPreference(ViewSplashScreen.this, "ISLOGGEDIN","false");
				
				
				if(isLoggedIn.equals("false") && stringIsFirstTime==null)
				{
				Intent goNext = new Intent(ViewSplashScreen.this,ViewLoginScreen.class);
					startActivity(goNext);
					overridePendingTransition(0, 0);
				}
				else
				{
				Intent goNext = new Intent(ViewSplashScreen.this,ViewHomePage.class);
					startActivity(goNext);
					overridePendingTransition(0, 0);
				}
				// Set after either route, so every later launch goes to the home page whatever
				// ISLOGGEDIN holds.
				CommonUtils.savePreference(ViewSplashScreen.this, "ISFIRSTTIME", "false");
				
				finish();
			}
		}).start();
		try {
			// Runs on the main thread while the worker sleeps; a failure is only logged.
			CopyDB(ViewSplashScreen.this);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Each table or column is added only if absent, so repeated launches keep existing data.
	 */
	public void initDatabase()
	{
		if(!CommonUtils.tableExists("Category"))
		{
			Log.i("Version", "Category does not exist");
			CategoryTable.createCategoryTable();//create category table
		}
		if(!CommonUtils.tableExists("Subcategory"))
		{
			Log.i("Version", "Subcategory does not exist");
			CategoryTable.createSubcategoryTable();//create subcategory table
		}
		if(!CommonUtils.tableExists("country"))
		{
			Log.i("Version", "country does not exist");
			CategoryTable.createCountryTable();//create country table
		}
		if(!CommonUtils.tableExists("Article"))
		{
			Log.i("Version", "Article does not exist");
			CategoryTable.createArticleTable();//create article table
		}
		
		if(!CommonUtils.columnExists(SelnotroApplication.database, "Books", "isLiked"))
		{
			CommonUtils.addColumn("Books", "isLiked","false");
		}
		if(!CommonUtils.columnExists(SelnotroApplication.database, "Books", "TotalLikes"))
		{
			CommonUtils.addColumn("Books", "TotalLikes","0");
		}
		// Books are cleared only on the launch that adds this column, because later checks find it
		// present.
		if(!CommonUtils.columnExists(SelnotroApplication.database, "Books", "BookName_Eng"))
		{
			CommonUtils.addColumn("Books", "BookName_Eng","0");
			BookTable.deleteAllBooks();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Finishes with no exit animation.
		finish();
		overridePendingTransition(0, 0);
	}
	
	/**
	 * Copies the app's selnotro.sqlite into files/files/selnotro.sqlite under getFilesDir(), 1024
	 * bytes at a time.
	 */
	public static void CopyDB(Context inputContext) throws IOException{
		InputStream inputStream = new FileInputStream(inputContext.getDatabasePath("selnotro.sqlite"));
		File outputDir = new File(inputContext.getFilesDir(), "files");
		outputDir.mkdirs();
		OutputStream outputStream = new FileOutputStream(new File(outputDir, "selnotro.sqlite"));
		
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at end of stream; the loop also stops on a zero-byte read.
		while ((length = inputStream.read(buffer)) > 0){
			outputStream.write(buffer, 0, length);
		}
		outputStream.flush();
		outputStream.close();
		inputStream.close();
	}

}
