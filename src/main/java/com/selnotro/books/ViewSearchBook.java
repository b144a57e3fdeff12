/*
 * Runs a paged search for books or articles against a SOAP service and shows the hits in a grid. A
 * tap on the search button, or the keyboard's search action, resets page to 1 and calls search.
 * search fetches one page on a worker thread, parses it as books or articles by bookType, and
 * posts showResults to the main thread through handler. showResults builds a new adapter on page 1
 * or appends to the current one, then advances page and recomputes totalPages. The endless scroll
 * listener calls search again while page has not passed totalPages, and a static field keeps one
 * live instance.
 */
package com.selnotro.books;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.selnotro.books.adapters.SearchArticleAdapter;
import com.selnotro.books.adapters.SearchBookAdapter;
import com.selnotro.books.common.CommonUtils;
import com.selnotro.books.common.EndlessRecyclerOnScrollListener;
import com.selnotro.books.common.SoapCalls;
import com.selnotro.books.model.Article;
import com.selnotro.books.model.Book;
import com.selnotro.books.parser.ResponseParser;

import customviews.MyTextView;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

public class ViewSearchBook extends Activity implements View.OnClickListener{
	

	/**
	 * Comes from the launching intent's "type" extra. "A" in any case selects articles and
	 * anything else selects books; search, showResults and openItem all compare it, so it must be
	 * non-null there.
	 */
	private String bookType;
	private boolean isTablet;
	private MyTextView searchButton;
	private EditText searchEdit;
	private RecyclerView recyclerView;
	/**
	 * Holds only the page just fetched and is replaced on each search; later pages are appended to
	 * the adapter's own list.
	 */
	private ArrayList<Book> books;
	private ArrayList<Article> articles;
	private GridLayoutManager layoutManager;
	private SearchBookAdapter bookAdapter;
	private Handler handler;
	private ProgressDialog progressDialog;
	private ViewSearchBook activity;
	private Button backButton;
	private TextView headerTitle;
	private int spanCount;
	private TextView noResultText;
	private SearchArticleAdapter articleAdapter;
	/**
	 * Static handle on the live search screen: onCreate finishes any earlier one, and onDestroy
	 * clears it only if it still points here.
	 */
	private static ViewSearchBook currentInstance;
	/**
	 * Next page to request. A new search sets it to 1, and each non-empty page shown increments
	 * it.
	 */
	public int page =1;
	/**
	 * Stays 0 until a result arrives, so page 1 <= 0 fails and scrolling loads nothing before the
	 * first search.
	 */
	public int totalPages = 0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtils.initTracking(this);
		activity = this;
		isTablet = getResources().getBoolean(R.bool.isTablet);
		// The framework requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(isTablet)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}else
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.act_searchbook);

		// Finishing the previous instance leaves only one search screen open.
		if(currentInstance!=null)
		{
			currentInstance.finish();
		}
		currentInstance = this;
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		if(isTablet)
		{
			// Four grid columns on tablets, three on phones.
			spanCount = 4;
		}else
		{
			spanCount = 3;
		}
		
		backButton = (Button) findViewById(R.id.common_headerimgBack);
		backButton.setOnClickListener(this);
		
		headerTitle = (TextView) findViewById(R.id.common_headertxtHeader);
		headerTitle.setText(getResources().getString(R.string.SearchBooks));
		
		
		handler = new Handler();
		bookType = getIntent().getStringExtra("type");
		searchButton = (MyTextView) findViewById(R.id.searchbook_txtSearch);
		searchButton.setOnClickListener(this);
		
		searchEdit = (EditText) findViewById(R.id.searchBook_edtSearch);
		searchEdit.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled=false;
				// The keyboard's search action reuses the button's click path, so the empty-text
				// check and page reset still apply; other actions return false and are left to the
				// system.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchButton.performClick();
					handled = true;
				}
				return handled;
			}
		});
		
		recyclerView = (RecyclerView) findViewById(R.id.searchBook__recyclerBook);
		noResultText = (TextView) findViewById(R.id.txtNobookFound);
		
		recyclerView.setSaveEnabled(true);
		recyclerView.setHasFixedSize(true);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		
		layoutManager = new GridLayoutManager(this, spanCount);
		recyclerView.setLayoutManager(layoutManager);
		
		// Loads the next page only while page is within totalPages and isAtBottom is false. For
		// example, TotalRecords 60 gives totalPages 3; once page 3 is shown, page becomes 4 and
		// loading stops.
		recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
			@Override
			public void onLoadMore(int currentPage) {
				if(page<=(totalPages) && !isAtBottom())
				{
					search();
				}
			}
		});
		
		CommonUtils.loadHomeCategories(this);
	}

	@Override
	protected void onDestroy() {
		// A newer instance may already have replaced the handle, so it is cleared only when it
		// still points at this one.
		if (currentInstance == this)
			currentInstance = null;
		super.onDestroy();
	}

	public void showCommonMenu(View view)
	{
		CommonUtils.showCommonMenu(this);
	}

	@Override
	public void onClick(View v) {
		if(v==searchButton)
		{
			// An empty query does nothing. Resetting page to 1 makes the result replace the grid
			// instead of being appended to it.
			if(searchEdit.getText().toString().length()!=0)
			{
				InputMethodManager inputMethodManager = 
						(InputMethodManager)  getSystemService(Context.INPUT_METHOD_SERVICE);
				    inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
				    page = 1;
				    search();
			}
			
		}else if(v==backButton)
		{
			onBackPressed();
		}
	}
	
	public void search()
	{
		// Without a network connection an alert is shown and no request is made.
		if (!CommonUtils.isNetworkAvailable(activity))
		{
			CommonUtils.showAlert(this,"\u0641\u06cc \u0627\u0644\u062d\u0627\u0644 \u0627\u0646\u0679\u0631\u0646\u06cc\u0679 \u0631\u0627\u0628\u0637\u06c1 \u0645\u06cc\u06ba \u0645\u0634\u06a9\u0644 \u067e\u06cc\u0634 \u0622 \u0631\u06c1\u06cc \u06c1\u06d2", "", true);
		}
		else
		{
			// The progress dialog is shown on the calling thread before the worker starts.
			showProgress();
			new Thread( new Runnable() {
				@Override
				public void run() {
					try {
						String userName = CommonUtils.getPreference(activity, "USERNAME");
						String password = CommonUtils.getPreference(activity, "password");
						// Each request carries the stored credentials, the query text, the page
						// number as a string and bookType.
						String response =
								SoapCalls.searchBook(activity, userName, password, searchEdit.getText().toString(),page+"",bookType);
						if(bookType.equalsIgnoreCase("A"))
						{
							articles = ResponseParser.parseBookOrArticleItems(response,"");
							
							if(articles!=null && articles.size()>0)
							{
								// If the first item has ispanic set to "true", it becomes an
								// IOException carrying its panicmessage, so it takes the
								// network-error path below.
								if(articles.get(0).ispanic.equalsIgnoreCase("true"))
								{
									throw new IOException(articles.get(0).panicmessage);
								}
							}
						}else
						{
							books = ResponseParser.parseBookOrArticleBooks(response,"");
							if(books!=null && books.size()>0)
							{
								if(books.get(0).ispanic.equalsIgnoreCase("true"))
								{
									throw new IOException(books.get(0).panicmessage);
								}
							}
						}
						
						
						// showResults touches views, so it is posted to the main thread through
						// handler.
						handler.post(new Runnable() {
							@Override
							public void run() {
								hideProgress();
								showResults();
							}
						});
						
					} catch (IOException e) {
						// Any I/O failure ends in a network-error alert, including the ispanic
						// case above; XML and JSON parse failures show the same alert as the
						// no-network case.
						e.printStackTrace();
						hideProgress();
						CommonUtils.showAlert(activity, "Network error occured.\nPlease try again later.", "", true);
					} catch (XmlPullParserException e) {
						e.printStackTrace();
						hideProgress();
						CommonUtils.showAlert(activity, "\u0641\u06cc \u0627\u0644\u062d\u0627\u0644 \u0627\u0646\u0679\u0631\u0646\u06cc\u0679 \u0631\u0627\u0628\u0637\u06c1 \u0645\u06cc\u06ba \u0645\u0634\u06a9\u0644 \u067e\u06cc\u0634 \u0622 \u0631\u06c1\u06cc \u06c1\u06d2", "", true);
					}  catch (JSONException e) {
						e.printStackTrace();
						e.printStackTrace();
						hideProgress();
						CommonUtils.showAlert(activity, "\u0641\u06cc \u0627\u0644\u062d\u0627\u0644 \u0627\u0646\u0679\u0631\u0646\u06cc\u0679 \u0631\u0627\u0628\u0637\u06c1 \u0645\u06cc\u06ba \u0645\u0634\u06a9\u0644 \u067e\u06cc\u0634 \u0622 \u0631\u06c1\u06cc \u06c1\u06d2", "", true);
					}finally
					{
						hideProgress();
					}
				}
			}).start();
		}
	}
	
	/**
	 * Dispatches on bookType; both renderers follow the same page rules.
	 */
	private void showResults()
	{
		if(bookType.equalsIgnoreCase("A"))
		{
			showArticleResults();
		}else
		{
			showBookResults();
		}
	}
	
	/**
	 * A null or empty page shows the no-result text and hides the grid, leaving page and
	 * totalPages untouched.
	 */
	private void showBookResults()
	{
		int lastPosition = 0;
		
		if(books == null || books.size()==0)
		{
			noResultText.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.INVISIBLE);
		}else
		{
			// On page 1, or before any adapter exists, a fresh adapter is built and earlier
			// results are discarded; later pages are appended to the adapter's list.
			if(bookAdapter==null || page == 1)
			{
				bookAdapter = new SearchBookAdapter(this,books);
				recyclerView.setAdapter(bookAdapter);
				noResultText.setVisibility(View.INVISIBLE);
				recyclerView.setVisibility(View.VISIBLE);
				
			}else
			{
				noResultText.setVisibility(View.INVISIBLE);
				bookAdapter.books.addAll(books);
				lastPosition = bookAdapter.getItemCount();
				bookAdapter.notifyItemInserted(lastPosition);
			}
			
			if(bookAdapter!=null && bookAdapter.books.size()==0)
			{
				noResultText.setVisibility(View.VISIBLE);
				recyclerView.setVisibility(View.GONE);
			}
			// page advances only after a non-empty page, so the next scroll load asks for the page
			// that follows.
			page++;
			if(books!=null || books.size()>=0)
			{
				// Assumes 25 results per page, rounding up. For example, TotalRecords
				// "60" gives 3 and "20" gives 1.
				totalPages = (Integer.parseInt(books.get(0).TotalRecords)+24)/25;
			}
		}
	}
	
	/**
	 * Mirrors showBookResults for articles, with the same 25-per-page rounding: TotalRecords 26
	 * gives (26+24)/25 = 2 pages.
	 */
	private void showArticleResults()
	{
		int lastPosition = 0;
		
		if(articles == null || articles.size()==0)
		{
			noResultText.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.INVISIBLE);
		}else
		{
			if(articleAdapter==null || page == 1)
			{
				articleAdapter = new SearchArticleAdapter(this,articles);
				recyclerView.setAdapter(articleAdapter);
				noResultText.setVisibility(View.INVISIBLE);
				recyclerView.setVisibility(View.VISIBLE);
			}else
			{
				noResultText.setVisibility(View.INVISIBLE);
				articleAdapter.articles.addAll(articles);
				lastPosition = articleAdapter.getItemCount();
				articleAdapter.notifyItemInserted(lastPosition);
			}
			
			if(articleAdapter!=null && articleAdapter.articles.size()==0)
			{
				noResultText.setVisibility(View.VISIBLE);
				recyclerView.setVisibility(View.GONE);
			}
			
			page++;
			if(articles!=null || articles.size()>=0)
			{
				totalPages = (Integer.parseInt(articles.get(0).TotalRecords)+24)/25;
			}
		}
	}
	/**
	 * position indexes the adapter's full list, not just the last page fetched. Articles open
	 * ViewReadArticle with the ArticleId extra and are also passed through the static
	 * sharedArticle; books go to CommonUtils.handleBookClick.
	 */
	public void openItem(int position)
	{
		
		if (!CommonUtils.isNetworkAvailable(activity))
		{
			// Uses this class's showAlert, whose OK button opens ViewDownloadedBooks and then
			// leaves this screen.
			this.showAlert(this,"\u0641\u06cc \u0627\u0644\u062d\u0627\u0644 \u0627\u0646\u0679\u0631\u0646\u06cc\u0679 \u0631\u0627\u0628\u0637\u06c1 \u0645\u06cc\u06ba \u0645\u0634\u06a9\u0644 \u067e\u06cc\u0634 \u0622 \u0631\u06c1\u06cc \u06c1\u06d2", "", true);
		}else
		{
			if(bookType.equalsIgnoreCase("A"))
			{
				Intent goToRead = new Intent(activity, ViewReadArticle.class);
				goToRead.putExtra("Id", articleAdapter.articles.get(position).ArticleId);
				ViewReadArticle.sharedArticle = articleAdapter.articles.get(position);
				startActivity(goToRead);
			}else
			{
				CommonUtils.handleBookClick(this, bookAdapter.books.get(position));
			}
		}
	}
	/**
	 * Each call creates a new dialog that cannot be cancelled; the field keeps only the latest
	 * one, and that is the one hideProgress dismisses.
	 */
	public void showProgress()
	{
		progressDialog = new ProgressDialog(activity);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("Loading...");
		progressDialog.show();
	}
	public void hideProgress()
	{
		if(progressDialog!= null)
		{
			progressDialog.dismiss();
		}
	}
	
	/**
	 * Returns true when nothing is visible (position -1). It also returns true when the last
	 * visible adapter position equals the last child index and that child's bottom edge lies
	 * within the grid's height; with 9 children laid out from position 0, last visible position 8
	 * matches child index 8.
	 */
	public boolean isAtBottom() {
	    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
	    return lastVisibleItemPosition == -1 || (lastVisibleItemPosition == recyclerView.getChildCount() - 1
	    		&&recyclerView.getChildAt(lastVisibleItemPosition).getBottom() <= recyclerView.getHeight());
	}
	
/**
 * Builds the dialog inside a handler post, so it can be called from the worker thread. On OK it
 * opens ViewDownloadedBooks with no transition animation and then calls onBackPressed.
 */
public void showAlert(final Activity activity, final String message, final String title, final boolean finishAfterDismiss)
	{
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle(title);
					builder.setMessage(message);
					builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent openDownloads = new Intent(ViewSearchBook.this.activity, ViewDownloadedBooks.class);
							startActivity(openDownloads);
							overridePendingTransition(0, 0);
							onBackPressed();
						}
					});
					AlertDialog dialog = builder.create();
					// Touches outside the dialog do not dismiss it.
					dialog.setCanceledOnTouchOutside(false);
					
					dialog.show();
				}
			});
	}

}
