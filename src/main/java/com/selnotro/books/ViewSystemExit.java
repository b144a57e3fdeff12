/*
 * Opens the home page and finishes at once, so this activity never shows a screen of its own.
 */
package com.selnotro.books;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ViewSystemExit extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(ViewSystemExit.this,ViewHomePage.class));
		finish();
	}

}
