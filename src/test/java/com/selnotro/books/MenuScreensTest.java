package com.selnotro.books;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import bookservice.BookService;
import com.google.android.gms.ads.AdView;
import host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J20 more apps, J21 feedback, J24 ads, J12 the old category list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MenuScreensTest {

    private BookService service;

    @Before
    public void setUp() throws Exception {
        AppHost.prepareDevice();
        service = BookService.start();
    }

    @After
    public void tearDown() {
        service.stop();
        Browsing.reset();
    }

    @Test
    public void moreAppsListsTheServiceAppsAndOpensTheirLinks() throws Exception {
        Activity home = Browsing.home();
        Browsing.menu(home, R.id.xml_commonMenu_rltvMoreApps);
        Activity apps = AppHost.show(Browsing.started(home));
        ViewGroup list = apps.findViewById(R.id.MoreApps_list);
        AppHost.waitUntil(() -> list.getChildCount() == 3);
        assertTrue(AppHost.texts(list).startsWith("Urdu Dictionary\nAn English to Urdu dictionary that works offline.\nPoetry Collection\n"));
        ImageView icon = list.getChildAt(0).findViewById(R.id.rowMoreApps_imgAppIcon);
        AppHost.waitUntil(() -> loaded(icon.getDrawable()));

        list.getChildAt(1).performClick();
        Intent view = Browsing.started(apps);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://library.example/apps/poetry", view.getDataString());
    }

    @Test
    public void feedbackStartsAMailToTheFeedbackAddress() throws Exception {
        Activity home = Browsing.home();
        Browsing.menu(home, R.id.xml_commonMenu_rltvFeedback);
        Intent mail = Browsing.started(home);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@bookshelf.example", mail.getDataString());
    }

    /** The ad stand-in shows in each ad slot while not pro; a pro user's screens hide the slot. */
    @Test
    public void adsShowWhileNotProAndProHidesTheSlot() throws Exception {
        Activity home = Browsing.home();
        assertTrue(hasAd(home));
        ViewCategoryWithLanguage articles = Browsing.category(home, 4);
        assertTrue(hasAd(articles));
        Browsing.tapRow(articles.findViewById(R.id.categorylist_recyclerBook), 0);
        assertTrue(hasAd(AppHost.show(Browsing.started(articles))));

        service.setPro(Browsing.USER, true);
        Browsing.menu(home, R.id.xml_commonMenu_rltvLoginOut);
        Activity proHome = Browsing.logIn(AppHost.show(Browsing.started(home)));
        assertEquals(View.GONE, proHome.findViewById(R.id.linear_GoogleAds).getVisibility());
        ViewCategoryWithLanguage proArticles = Browsing.category(proHome, 4);
        assertEquals(View.GONE, proArticles.findViewById(R.id.linear_GoogleAds).getVisibility());
        Browsing.tapRow(proArticles.findViewById(R.id.categorylist_recyclerBook), 0);
        Activity proReader = AppHost.show(Browsing.started(proArticles));
        assertEquals(View.GONE, proReader.findViewById(R.id.linear_GoogleAds).getVisibility());
    }

    /** J12: started directly, the old list loads a category's books and opens Book details. */
    @Test
    public void oldCategoryListLoadsACategoryAndOpensBookDetails() throws Exception {
        Activity home = Browsing.home();
        Activity old = AppHost.show(new Intent(home, ViewCategoryList_old.class));
        Browsing.settle();
        assertEquals("-99", service.lastCall("Category").get("catId"));
        assertEquals(View.VISIBLE, old.findViewById(R.id.txtViewNoSearchFound).getVisibility());
        assertTrue(hasAd(old));

        Browsing.tap(old, R.id.categorylist_linear_categories, 3);
        assertEquals("4", service.lastCall("Category").get("catId"));
        assertEquals("کہانیاں", ((TextView) old.findViewById(R.id.common_headertxtHeader)).getText().toString());
        ViewGroup grid = old.findViewById(R.id.categorylist_gridBooks);
        assertEquals("بچوں کی کہانیاں\nThe Lantern Keeper\n", AppHost.texts(grid));

        grid.getChildAt(1).performClick();
        Intent details = Browsing.started(old);
        assertEquals(ViewBookDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("1009", ViewBookDetails.selectedBook.BookID);
    }

    private static boolean hasAd(Activity activity) {
        ViewGroup slot = activity.findViewById(R.id.linear_GoogleAds);
        return slot.getVisibility() == View.VISIBLE && slot.getChildCount() > 0 && slot.getChildAt(0) instanceof AdView;
    }

    /** The service's icon (a 48 x 64 picture) rather than the placeholder. */
    private static boolean loaded(Drawable drawable) {
        return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().getWidth() == 48;
    }
}
