/*
 * Shows a strip of categories, a row of subcategory tiles for the chosen category, and a grid of
 * books fetched page by page for the chosen language. When the category id is 14, the grid shows
 * articles instead of books. onCreate reads the language list from a stored preference, builds the
 * strip and the tiles, then clicks the first tile to start loading. Tile clicks, category clicks
 * and language picks reset paging and call loadBooks. loadBooks fetches one page on a worker
 * thread and posts updateBookList to the main thread, which appends the page and advances the
 * paging counters. categoryId and subCategoryId are static, so every instance shares them.
 */
package com.selnotro.books;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.selnotro.books.adapters.CategoryArticleAdapter;
import com.selnotro.books.adapters.CategoryBookAdapter;
import com.selnotro.books.common.CommonUtils;
import com.selnotro.books.common.EndlessRecyclerOnScrollListener;
import com.selnotro.books.common.FadeInImageListener;
import com.selnotro.books.common.SoapCalls;
import com.selnotro.books.database.CategoryTable;
import com.selnotro.books.database.SubcategoryTable;
import com.selnotro.books.model.Article;
import com.selnotro.books.model.Book;
import com.selnotro.books.model.BookLanguage;
import com.selnotro.books.model.SubCategory;
import com.selnotro.books.parser.ResponseParser;

import customviews.MyTextView;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Routes clicks on the back button, language button and category label through onClick. Category
 * views and subcategory tiles get their own anonymous listeners.
 */
public class ViewCategoryWithLanguage extends Activity implements OnClickListener {
    
    /**
     * Zero means the whole category, which is the first tile. Otherwise it holds the parsed
     * SubCatId of the chosen tile. loadBooks sends it with every request.
     */
    public static int    subCategoryId                 = 0;
    /**
     * Compared as a string, so "14" switches loading, listing and opening to articles. onCreate
     * looks it up as it stands, and a click on a category view overwrites it with that view's id.
     */
    public static int    categoryId                    = -99;
    private LayoutInflater   inflater;

    /**
     * The text holds the language's display name and the hint holds its id. loadBooks sends the
     * hint, so the two must be set together.
     */
    Button        languageButton;
    private Handler             handler;
    private ArrayList<Book>           books;
    private CategoryBookAdapter       bookAdapter;
    private ProgressDialog progressDialog;
    /**
     * The next page to request, starting at 1. updateBookList increments it after each page it
     * applies, including an empty page after the first.
     */
    public int               currentPage                   = 1;
    /**
     * Stays 0 until a non-empty page brings TotalRecords, and is reset to 1 whenever a new
     * selection starts loading.
     */
    public int               totalPages                    = 0;
    /**
     * The activity itself, kept so anonymous inner classes and the worker thread can pass it where
     * a Context is needed.
     */
    private ViewCategoryWithLanguage       context;
    private HorizontalScrollView      categoryScroll;
    private LinearLayout              categoriesLayout;
    private GridLayout                subCategoryGrid;
    /**
     * Backs the tiles in subCategoryGrid. Index 0 is the category itself, and each tile's view id
     * is its index here.
     */
    private ArrayList<SubCategory>    subCategories;
    Button                    backButton;
    private TextView                  noResultsView;
    private com.selnotro.books.adapters.CategoryArticleAdapter  articleAdapter;
    private TextView                  categoryLabel;
    private MyTextView                       bookLabel;
    private RecyclerView        recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * The highlighted category view. When another category is clicked, this view gets its normal
     * background back.
     */
    private TextView                  selectedCategoryView;
    protected ImageLoader              imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions imageOptions;
    private ImageLoadingListener imageListener = new FadeInImageListener();
    /**
     * Only the most recently fetched page is held here, and likewise in books. The accumulated
     * list lives in the adapter.
     */
    private ArrayList<Article>        articles;
    private boolean                   isTablet;
    private com.google.android.gms.ads.AdView           adView;
    /**
     * Replaced in onCreate by 3 on phones or 4 on tablets before the layout manager or any tile
     * uses it.
     */
    private int columnCount=2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both run before setContentView, so the layout is inflated after whatever locale
        // applyLocale sets.
        CommonUtils.initTracking(this);
        CommonUtils.applyLocale(this);

        isTablet = getResources().getBoolean(R.bool.isTablet);

        // Tablets follow the sensor and may rotate; phones are locked to portrait.
        if (isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.categorylist_with_language);

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        context  = this;
        handler  = new Handler();

        // UI initialization
        categoriesLayout  = (LinearLayout) findViewById(R.id.categorylist_linear_categories);
        languageButton    = (Button) findViewById(R.id.CatLng_btnLanguage);
        backButton        = (Button) findViewById(R.id.CatLng_btnBack);
        backButton.setOnClickListener(this);
        languageButton.setOnClickListener(this);
        subCategoryGrid   = (GridLayout) findViewById(R.id.categorylist_gridCategroy);
        noResultsView     = (TextView) findViewById(R.id.txtViewNoSearchFound);

        categoryLabel     = (TextView) findViewById(R.id.categorylist_txtlblcat);
        categoryLabel.setOnClickListener(this);
        bookLabel         = (MyTextView) findViewById(R.id.categorylist_txtlblBook);
        categoryScroll    = (HorizontalScrollView) findViewById(R.id.categorylist_HorizontalScrollgridCategroy);

        imageLoader.init(ImageLoaderConfiguration.createDefault(this));

        // The same placeholder image is shown while an image loads, for an empty URI and when
        // loading fails. Loaded images are cached in memory and on disk.
        imageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.no_image_available).showImageForEmptyUri(R.drawable.no_image_available)
            .showImageOnFail(R.drawable.no_image_available).cacheInMemory(true).cacheOnDisk(true)
            .considerExifParams(true).build();

        // The language list comes from the stored home page response under the "Language" key and
        // goes into the shared ViewHomePage.languages.
        String languageResponse = CommonUtils.getPreference(context, "HOMEPAGERESPONSE");

        try {
            ViewHomePage.languages = ResponseParser.parseBookLanguages(languageResponse,
                                                          "Language");
        } catch (JSONException e) {
            // On a JSONException the stack trace is printed and ViewHomePage.languages keeps
            // whatever value it already had.
            e.printStackTrace();
        }

        // The first language is the default, which needs at least one entry in the list. Its id
        // goes into the hint that loadBooks reads.
        languageButton.setText(ViewHomePage.languages.get(0).UrduType);
        languageButton.setHint(ViewHomePage.languages.get(0).id);

        if (isTablet) {
        	columnCount=4;
        } else {
        	columnCount=3;
        }
        recyclerView           = (RecyclerView) findViewById(R.id.categorylist_recyclerBook);
        // Keeps view state saving on, and tells the RecyclerView that adapter changes do not
        // resize it.
        recyclerView.setSaveEnabled(true);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        
        // GridLayoutManager extends LinearLayoutManager, so the field type still offers
        // findLastVisibleItemPosition, which isAtBottom uses.
        layoutManager = new GridLayoutManager(this, columnCount);
        recyclerView.setLayoutManager(layoutManager);

        // EndlessRecyclerOnScrollListener calls onLoadMore when it wants more items. The override
        // decides whether a fetch actually happens.
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(final int current_page) {
                    // The page number passed in is not used. Paging follows currentPage and
                    // totalPages, which updateBookList advances. Nothing loads while isAtBottom is
                    // true, that is, when findLastVisibleItemPosition() gives -1 or the last item's bottom edge already fits
                    // inside the view.
                    if(ViewCategoryWithLanguage.this.currentPage <= ViewCategoryWithLanguage.this.totalPages
                            && !ViewCategoryWithLanguage.this.isAtBottom()){
                    	ViewCategoryWithLanguage.this.loadBooks();
                    }
            }
        });

        // With 100 columns, up to 100 tiles sit in one row, and the HorizontalScrollView scrolls
        // that row sideways.
        subCategoryGrid.setColumnCount(100);
        // Builds the strip first and the tiles second, then clicks tile 0. That click sets
        // subCategoryId to 0, resets paging and loads page 1 of the whole category. If the grid
        // has no child, nothing loads.
        loadCategories();

        loadSubCategories("" + categoryId);

        View firstChild = subCategoryGrid.getChildAt(0);

        if (firstChild != null) {
            firstChild.performClick();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        final String isUpgrade;

        // Read on every resume, so a change to the stored flag takes effect the next time the
        // screen returns.
        isUpgrade = CommonUtils.getPreference(this, "PREF_ISUPGRADE");

        // An ad is added only while PREF_ISUPGRADE is missing or equals "false" in any letter
        // case, and only once, however often the screen resumes. Any other value hides the ad
        // container.
        if ((isUpgrade == null) || isUpgrade.equalsIgnoreCase("false")) {
            if (adView == null) {
                // The banner is created once and appended to the linear_GoogleAds container.
                // Because of the null check, later resumes reuse it.
                adView = new com.google.android.gms.ads.AdView(this);
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                LinearLayout layout = (LinearLayout) findViewById(R.id.linear_GoogleAds);
                layout.addView(adView);

                // Registers the emulator as a test device for the request.
                AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE").build();
                adView.loadAd(adRequest);
            }
        } else {
            LinearLayout layout = (LinearLayout) findViewById(R.id.linear_GoogleAds);
            layout.setVisibility(View.GONE);
        }

        // Runs on every resume after the banner exists, pairing with pause in onPause.
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onPause() {
        // The banner is paused before super.onPause.
        if (adView != null) {
            adView.pause();
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The banner is destroyed before super.onDestroy.
        if (adView != null) {
            adView.destroy();
        }


        subCategoryGrid = null;

        super.onDestroy();
    }

    /**
     * Each call builds a new dialog that cannot be cancelled and stores it in the field, so
     * hideProgress dismisses the most recently shown one.
     */
    public void showProgress() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");
        progressDialog.show();
    }

    /**
     * Does nothing before the first showProgress call, when the field is still null.
     */
    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Without a network, only the alert is shown: no fetch happens and currentPage stays as it is.
     * Otherwise the request uses the language id from the button hint, categoryId, subCategoryId
     * and currentPage. The parsed page replaces the articles or books field. Example: with
     * categoryId 5 and currentPage 2, the worker thread calls getCategoryListWithLanguage for page
     * 2, then posts updateBookList.
     */
    public void loadBooks() {
        if (!CommonUtils.isNetworkAvailable(context)) {
            CommonUtils.showAlert(this,
                                  "\u0641\u06cc \u0627\u0644\u062d\u0627\u0644 \u0627\u0646\u0679\u0631\u0646\u06cc\u0679 \u0631\u0627\u0628\u0637\u06c1 \u0645\u06cc\u06ba \u0645\u0634\u06a9\u0644 \u067e\u06cc\u0634 \u0622 \u0631\u06c1\u06cc \u06c1\u06d2", "",
                                  true);
        } else {
            showProgress();

            new Thread(new Runnable() {
                               public void run() {
                                   try {

                                       // For categoryId -99 this compares "-99" with "14", so the
                                       // book branch runs.
                                       if (("" + categoryId).equalsIgnoreCase(
                                               "14")) {
                                           String response =
                                               SoapCalls.getArticleList(context,
                                                                        languageButton.getHint()
                                                                                      .toString(),
                                                                        "" +
                                                                        categoryId,
                                                                        "" +
                                                                        subCategoryId,
                                                                        currentPage);
                                           articles =
                                                   CommonUtils.parseList(new Article(),
                                                                                response);

                                           // A first record whose ispanic is "true" means the
                                           // service sent an error message rather than data. It is
                                           // raised as an IOException carrying panicmessage, which
                                           // lands in the network error branch. The first record's
                                           // ispanic must not be null when the list is non-empty.
                                           if ((articles != null) &&
                                                   (articles.size() > 0) &&
                                                   articles.get(0).ispanic
                                                           .equalsIgnoreCase("true"))
                                               throw new IOException(articles.get(
                                                                             0).panicmessage);
                                       } else {
                                           // Only the book request sends the stored USERNAME; the
                                           // article request sends no user.
                                           String username = CommonUtils.getPreference(ViewCategoryWithLanguage.this,
                                                                                       "USERNAME");
                                           String response =
                                               SoapCalls.getCategoryListWithLanguage(context,
                                                                                     languageButton.getHint()
                                                                                                   .toString(),
                                                                                     "" +
                                                                                     categoryId,
                                                                                     "" +
                                                                                     subCategoryId,
                                                                                     currentPage, username);
                                           books =
                                                   CommonUtils.parseList(new Book(),
                                                                                response);

                                           if ((books != null) &&
                                                   (books.size() > 0) &&
                                                   books.get(0).ispanic
                                                        .equalsIgnoreCase("true"))
                                               throw new IOException(books.get(
                                                                             0).panicmessage);
                                       }

                                       // handler was created on the main thread in onCreate, so
                                       // the posted runnable changes views there rather than on
                                       // this worker thread.
                                       handler.post(new Runnable() {
                                                        public void run() {
                                                            hideProgress();
                                                            updateBookList();
                                                        }
                                                    });
                                   } catch (IOException e1) {
                                       // On a network failure or a service error message, an
                                       // English alert is shown and currentPage is left unchanged,
                                       // so the same page is requested on the next attempt.
                                       e1.printStackTrace();

                                       hideProgress();
                                       CommonUtils.showAlert(context,
                                                             "Network error occured.\nPlease try again later.",
                                                             "", true);
                                       return;
                                   } catch (XmlPullParserException e2) {
                                       // A response that cannot be parsed as XML gets the same
                                       // alert text as a missing network.
                                       e2.printStackTrace();

                                       hideProgress();
                                       CommonUtils.showAlert(context,
                                                             "\u0641\u06cc \u0627\u0644\u062d\u0627\u0644 \u0627\u0646\u0679\u0631\u0646\u06cc\u0679 \u0631\u0627\u0628\u0637\u06c1 \u0645\u06cc\u06ba \u0645\u0634\u06a9\u0644 \u067e\u06cc\u0634 \u0622 \u0631\u06c1\u06cc \u06c1\u06d2",
                                                             "", true);
                                       return;
                                   } finally {
                                       // Runs on every exit, after a catch block as well. On
                                       // success it can dismiss the dialog before the posted
                                       // update has run.
                                       hideProgress();
                                   }
                               }
                           }).start();
        }
    }

    /**
     * Applies the page that loadBooks last fetched. An empty first page shows the no-results view.
     * A later page with an existing adapter is appended. Otherwise a new adapter replaces the
     * current one. Example: a first page of 25 books out of 60 builds an adapter and sets
     * currentPage to 2 and totalPages to 3. onLoadMore then fetches pages 2 and 3, and once
     * currentPage reaches 4 it stops.
     */
    private void updateBookList() {
        if (("" + categoryId).equalsIgnoreCase("14")) {
            bookLabel.setText(getResources().getString(R.string.Articles));

            if ((currentPage == 1) &&
                    ((articles == null) || (articles.size() == 0))) {
                noResultsView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.INVISIBLE);
            } else {
                // Page 1 always builds a new adapter, even when one exists. A reset selection
                // therefore never appends to the old list.
                if ((articleAdapter != null) && (currentPage != 1)) {
                    noResultsView.setVisibility(View.INVISIBLE);
                    articleAdapter.articles.addAll(articles);
                    articleAdapter.notifyItemInserted(articleAdapter.getItemCount());
                } else {
                    articleAdapter = new CategoryArticleAdapter(this, articles);
                    recyclerView.setAdapter(articleAdapter);
                    noResultsView.setVisibility(View.INVISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                }

                // Catches an adapter that was just built from an empty list, such as a page after
                // the first that arrives empty when no adapter exists yet.
                if((articleAdapter != null) && (articleAdapter.articles.size() == 0)) {
                    noResultsView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
                currentPage++;

                // TotalRecords is divided by 25 rounding up, so 60 records gives 3 and 24 gives
                // 1. onLoadMore keeps fetching only while currentPage is at most this
                // value. TotalRecords must be a decimal integer string or parseInt throws.
                if ((articles != null) && (articles.size() > 0))
                    totalPages = (Integer.parseInt(articles.get(0).TotalRecords) + 24) /
                        25;
            }
        } else {
            bookLabel.setText(getResources().getString(R.string.Books));

            if ((currentPage == 1) && ((books == null) || (books.size() == 0))) {
                noResultsView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.INVISIBLE);
            } else {
                // Clicks on a tile or a language set bookAdapter to null, so the first page after
                // them always goes to a new adapter.
                if ((bookAdapter != null) && (currentPage != 1)) {
                    noResultsView.setVisibility(View.INVISIBLE);
                    bookAdapter.books.addAll(books);
                    bookAdapter.notifyItemInserted(bookAdapter.getItemCount());
                } else {
                    bookAdapter = new CategoryBookAdapter(this, books);
                    recyclerView.setAdapter(bookAdapter);
                    noResultsView.setVisibility(View.INVISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                }

                currentPage++;

                // Same paging rule as for articles: 25 per page rounding up, so 130
                // records gives 6.
                if ((books != null) && (books.size() > 0))
                    totalPages = (Integer.parseInt(books.get(0).TotalRecords) + 24) /
                        25;
            }
        }
    }

    /**
     * Fills the strip with one text view per entry of ViewHomePage.allCategories. When that list
     * is null, the strip is left empty. Each view's id is its category's CatId, so every CatId
     * must parse as an int. A click highlights the view, stores its id in categoryId, rebuilds the
     * tiles and clicks the first tile.
     */
    private void loadCategories() {
        LayoutInflater inflater;
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Clearing first means a repeated call rebuilds the strip instead of adding duplicates.
        categoriesLayout.removeAllViews();

        SubCategory category;

        if (ViewHomePage.allCategories != null) {
            for (int i = 0; i < ViewHomePage.allCategories.size(); i++) {
                View categoryLayout =
                    inflater.inflate(R.layout.textview_category_name, null);

                final TextView txtCategoryName =
                    (TextView) categoryLayout
                    .findViewById(R.id.textViewCategoryname_txtName);

                category = ViewHomePage.allCategories.get(i);

                // When isUrdu is set, the Urdu names are shown; otherwise the English names
                // are shown.
                if (SelnotroApplication.isUrdu) {
                    txtCategoryName.setText(category.UrduCategoryName);
                } else {
                    txtCategoryName.setText(category.CategoryName);
                }

                txtCategoryName.setTextColor(Color.WHITE);

                // The click listener reads categoryId back from this id, so the view id is how
                // each view carries its category.
                txtCategoryName.setId(Integer.parseInt(category.CatId));

                txtCategoryName.setOnClickListener(new OnClickListener() {
                                                       public void onClick(View v) {
                                                           v.setBackgroundResource(R.drawable.selected_btn_background);

                                                           if (selectedCategoryView != null) {
                                                               selectedCategoryView.setBackgroundResource(R.drawable.normal_btn_background);
                                                           }

                                                           selectedCategoryView =
                                                                   (TextView) v;

                                                           // Writing the static field here makes
                                                           // loadSubCategories, loadBooks and updateBookList
                                                           // all work on the newly clicked category.
                                                           categoryId = v.getId();

                                                           loadSubCategories("" +
                                                                             categoryId);

                                                           // Tile 0 is always the category itself, because
                                                           // loadSubCategories inserts it at index 0. Clicking
                                                           // it loads the whole category.
                                                           View firstChild =
                                                               subCategoryGrid.getChildAt(0);

                                                           if (firstChild !=
                                                                   null) {
                                                               firstChild.performClick();
                                                           }
                                                       }
                                                   });

                // The category matching the current categoryId starts out highlighted. Nothing is
                // highlighted when no CatId matches, as with -99.
                if (("" + categoryId).equalsIgnoreCase(category.CatId)) {
                    selectedCategoryView = txtCategoryName;
                    selectedCategoryView.setBackgroundResource(R.drawable.selected_btn_background);
                }

                categoriesLayout.addView(categoryLayout);
            }
        }
    }

    /**
     * Matches the clicked view by identity against the three fields. Any other view does nothing
     * here.
     */
    @Override
    public void onClick(View v) {
        if (v == backButton) {
            onBackPressed();
        } else if (v == languageButton) {
            showLanguageDialog(languageButton);
        } else if (v == categoryLabel) {
            // The arrow sits on the left when isUrdu is set and on the right otherwise,
            // matching the text direction of the names shown.
            if (categoryScroll.getVisibility() == View.VISIBLE) {
                categoryScroll.setVisibility(View.GONE);
                bookLabel.setVisibility(View.GONE);

                if (SelnotroApplication.isUrdu) {
                    categoryLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.left,
                                                                          0, 0,
                                                                          0);
                } else {
                    categoryLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                                                          R.drawable.right,
                                                                          0);
                }
            } else {
                categoryScroll.setVisibility(View.VISIBLE);
                bookLabel.setVisibility(View.VISIBLE);

                if (SelnotroApplication.isUrdu) {
                    categoryLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.down_cat_with_language,
                                                                          0, 0,
                                                                          0);
                } else {
                    categoryLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                                                          R.drawable.down_cat_with_language,
                                                                          0);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes without a transition animation, both for the back key and for the back button.
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * position indexes the list of whichever adapter matches the current categoryId, so that
     * adapter must exist and hold the position. Offline, showDialog offers the downloaded books
     * screen instead.
     */
    public void openItem(int position) {
        if (!CommonUtils.isNetworkAvailable(context)) {
            showDialog(this,
                       "\u0641\u06cc \u0627\u0644\u062d\u0627\u0644 \u0627\u0646\u0679\u0631\u0646\u06cc\u0679 \u0631\u0627\u0628\u0637\u06c1 \u0645\u06cc\u06ba \u0645\u0634\u06a9\u0644 \u067e\u06cc\u0634 \u0622 \u0631\u06c1\u06cc \u06c1\u06d2", "",
                       true);
        } else {
            if (("" + categoryId).equalsIgnoreCase("14")) {
                Intent intent = new Intent(context, ViewReadArticle.class);
                intent.putExtra("Id",
                                articleAdapter.articles.get(position).ArticleId);
                ViewReadArticle.sharedArticle = articleAdapter.articles.get(position);
                startActivity(intent);
            } else {
                CommonUtils.handleBookClick(this,
                                                   bookAdapter.books.get(position));
            }
        }
    }

    public void showCommonMenu(View v) {
        // The View argument is not used; the menu is built for this activity.
        CommonUtils.showCommonMenu(this);
    }

    /**
     * Posting to handler lets this run from any thread. The OK button opens ViewDownloadedBooks
     * without animation and then closes this screen through onBackPressed. Touching outside the
     * dialog does not dismiss it.
     */
    public void showDialog(final Activity currentActivity, final String msg,
                           final String title, final boolean isCancelable) {
        handler.post(new Runnable() {
                         public void run() {
                             AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
                             builder.setTitle(title);
                             builder.setMessage(msg);
                             builder.setPositiveButton(android.R.string.ok,
                                                       new DialogInterface.OnClickListener() {
                                                           public void onClick(DialogInterface dialog,
                                                                               int which) {
                                                               dialog.dismiss();
                                                               startActivity(new Intent(context,
                                                                                        ViewDownloadedBooks.class));
                                                               overridePendingTransition(0,
                                                                                         0);
                                                               onBackPressed();
                                                           }
                                                       });

                             AlertDialog dialog = builder.create();
                             dialog.setCanceledOnTouchOutside(false);
                             dialog.show();
                         }
                     });
    }

    /**
     * Looks the category up by id. When no category matches, nothing changes and the old tiles
     * stay. The category's own id and names are copied into its SubCat fields so it can serve as
     * tile 0. Example: a category with 3 subcategories gives 4 tiles with ids 0 to 3.
     */
    public void loadSubCategories(String categoryId) {
        SubCategory category = CategoryTable.getCategory(categoryId);

        if (category != null) {
            category.SubCatId = category.CatId;
            category.SubCatName = category.CategoryName;
            category.SubUrduCatName = category.UrduCategoryName;

            subCategories = SubcategoryTable.getSubcategories(categoryId);

            // A null result from SubcategoryTable becomes an empty list, so tile 0 is always
            // present.
            if (subCategories != null) {
                subCategories.add(0, category);
            } else {
                subCategories = new ArrayList<SubCategory>();

                subCategories.add(0, category);
            }

            subCategoryGrid.setVisibility(View.VISIBLE);
            subCategoryGrid.removeAllViews();

            int counter = 0;

            for (SubCategory subCategory : subCategories) {
                View subCategoryView =
                    inflater.inflate(R.layout.row_book_list, null);

                final TextView txtBookName =
                    (TextView) subCategoryView
                    .findViewById(R.id.row_book_list_txtBookName);

                ImageView imageView =
                    (ImageView) subCategoryView
                    .findViewById(R.id.row_book_list_imgBook);

                // Loads the cover image asynchronously with the placeholder options and the
                // fade-in listener set up in onCreate.
                imageLoader.displayImage(subCategory.CoverImage, imageView,
                                               imageOptions, imageListener);

                if (SelnotroApplication.isUrdu) {
                    txtBookName.setText(subCategory.SubUrduCatName);
                } else {
                    txtBookName.setText(subCategory.SubCatName);
                }

                // columnCount is passed so tile width follows the phone or tablet column setting.
                CommonUtils.setColumnWidth(this, subCategoryView, columnCount);

                // The view id is the index into subCategories
                subCategoryView.setId(counter);
                counter++;

                subCategoryView.setOnClickListener(new OnClickListener() {
                                                          public void onClick(View v) {
                                                              // The click reads the subCategories field, which was
                                                              // rebuilt together with these tiles, so the id
                                                              // indexes the matching entry.
                                                              final int id =
                                                                  v.getId();

                                                              if (SelnotroApplication.isUrdu) {
                                                                  // The label shows "category -> subcategory" in the
                                                                  // language of the names on screen.
                                                                  categoryLabel.setText(subCategories.get(id).UrduCategoryName +
                                                                                        " -> " +
                                                                                        subCategories.get(id).SubUrduCatName);
                                                              } else {
                                                                  categoryLabel.setText(subCategories.get(id).CategoryName +
                                                                                        " -> " +
                                                                                        subCategories.get(id)
                                                                                                     .SubCatName);
                                                              }

                                                              // SubCatId must parse as an int. For tile 0 it holds
                                                              // CatId, and the branch below replaces it with 0.
                                                              subCategoryId =
                                                                  Integer.parseInt(subCategories.get(id).SubCatId);

                                                              // Tile 0 stands for the whole category, so the label
                                                              // shows only the category name and subCategoryId
                                                              // becomes 0.
                                                              if (id == 0) {
                                                                  if (SelnotroApplication.isUrdu) {
                                                                      categoryLabel.setText(subCategories.get(id).UrduCategoryName);
                                                                  } else {
                                                                      categoryLabel.setText(subCategories.get(id).CategoryName);
                                                                  }

                                                                  subCategoryId =
                                                                          0;
                                                              }

                                                              // Together with currentPage 1, this makes
                                                              // updateBookList build a new adapter for the new
                                                              // selection.
                                                              bookAdapter =
                                                                      null;

                                                              currentPage = 1;
                                                              // totalPages 1 keeps the first-page condition true
                                                              // until the fetched TotalRecords replaces it.
                                                              totalPages = 1;
                                                              loadBooks();
                                                          }
                                                      });

                subCategoryGrid.addView(subCategoryView);
            }

            // Scroll the view
            categoryScroll.postDelayed(new Runnable() {
                                           public void run() {
                                               categoryScroll.fullScroll(
                                                       HorizontalScrollView.FOCUS_RIGHT);
                                               categoryScroll.setVisibility(View.VISIBLE);
                                               bookLabel.setVisibility(View.VISIBLE);

                                               if (SelnotroApplication.isUrdu) {
                                                   categoryLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.down_cat_with_language,
                                                                                                         0,
                                                                                                         0,
                                                                                                         0);
                                               } else {
                                                   categoryLabel.setCompoundDrawablesWithIntrinsicBounds(0,
                                                                                                         0,
                                                                                                         R.drawable.down_cat_with_language,
                                                                                                         0);
                                               }
                                           }
                                       }, 100L);
        }
    }

    /**
     * The dialog items follow the order of ViewHomePage.languages, so which indexes the same list.
     * A pick updates the button text and hint, resets paging and reloads from page 1.
     */
    public void showLanguageDialog(final Button languageButton) {
        String[] languageItems = new String[ViewHomePage.languages.size()];

        int index = 0;

        for (BookLanguage language : ViewHomePage.languages) {
            languageItems[index] = language.UrduType;
            index++;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Language").setItems(languageItems,
                                                     new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        languageButton.setText(ViewHomePage.languages.get(which).UrduType);

                        languageButton.setHint(ViewHomePage.languages.get(which).id);

                        bookAdapter = null;
                        currentPage = 1;
                        totalPages = 1;
                        loadBooks();
                    }
                });

        final AlertDialog        alert  = builder.create();
        alert.show();
        if (isTablet) {
            // The window size is set after show() and only on tablets: 300 by 600 pixels.
            alert.getWindow().setLayout(300, 600);
        }
    }

    /**
     * Reapplies the locale and rebuilds the tiles without clicking one, so subCategoryId and the
     * loaded list stay as they are.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        CommonUtils.applyLocale(this);
        
        loadSubCategories("" + categoryId);

        // A list that already holds its pages keeps them: applying the last page again would
        // repeat it and skip the next one.
        if (currentPage == 1) {
            updateBookList();
        }
    }
    
    /**
     * Returns true when findLastVisibleItemPosition() gives -1, or when that position is also the index of the last attached
     * child and that child's bottom lies within the RecyclerView's height. The position is used as
     * a child index, so it can only match while the first attached child is item 0.
     */
    public boolean isAtBottom() {

        int lastPosition = layoutManager.findLastVisibleItemPosition();

        // Example: six items in two rows that fit the screen give last position 5 and 6 children,
        // with the last bottom inside the height. The result is true, so onLoadMore does not fetch
        // more while the list is shorter than the view.
        if (lastPosition == -1
                || (lastPosition == recyclerView.getChildCount() - 1 && recyclerView
                        .getChildAt(lastPosition).getBottom() <= recyclerView.getHeight())) {

            return true;
        }

        return false;
    }

}
