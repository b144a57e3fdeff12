/*
 * Checks four screens reached from Home: More apps, Feedback, the ad slot, and the old category
 * list. More apps lists the service's apps with their icons and opens each app's link. Feedback
 * starts a mail intent. The ad slot shows once per screen for non-pro users and is hidden for pro
 * users. The old category list is started directly by intent. Each check goes through views and
 * the intents the screens start.
 */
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

import host.AppHost;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** J20 more apps, J21 feedback, J24 ads, J12 the old category list. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MenuScreensTest extends AppTestCase {

    @Test
    public void moreAppsListsTheServiceAppsAndOpensTheirLinks() throws Exception {
        Activity home = Steps.home();
        Steps.menu(home, R.id.xml_commonMenu_rltvMoreApps);
        Activity apps = Steps.next(home);
        ViewGroup list = apps.findViewById(R.id.MoreApps_list);
        // The rows appear after the service answers, so the test waits for exactly three before
        // reading their texts.
        AppHost.waitUntil(() -> list.getChildCount() == 3);
        assertTrue(AppHost.texts(list).startsWith("Urdu Dictionary\nAn English to Urdu dictionary that works offline.\nPoetry Collection\n"));
        ImageView icon = list.getChildAt(0).findViewById(R.id.rowMoreApps_imgAppIcon);
        // The icon loads after its row, so a second wait holds until the drawable is the service's
        // picture rather than the placeholder.
        AppHost.waitUntil(() -> loaded(icon.getDrawable()));

        list.getChildAt(1).performClick();
        Intent view = Steps.started(apps);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://library.example/apps/poetry", view.getDataString());
    }

    @Test
    public void feedbackStartsAMailToTheFeedbackAddress() throws Exception {
        Activity home = Steps.home();
        Steps.menu(home, R.id.xml_commonMenu_rltvFeedback);
        Intent mail = Steps.started(home);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@bookshelf.example", mail.getDataString());
    }

    /**
     * The ad stand-in shows in each ad slot while not pro, once however often the screen resumes;
     * a pro user's screens hide the slot.
     */
    @Test
    public void adsShowWhileNotProAndProHidesTheSlot() throws Exception {
        Activity home = Steps.home();
        // Home, the articles entry (strip child 4), and the reader opened from its first row each
        // show exactly one ad while the user is not pro.
        assertTrue(Steps.showsOneAd(home));
        ViewCategoryWithLanguage articles = Steps.category(home, 4);
        assertTrue(Steps.showsOneAd(articles));
        Steps.tapRow(articles.findViewById(R.id.categorylist_recyclerBook), 0);
        assertTrue(Steps.showsOneAd(Steps.next(articles)));

        // The user is made pro on the service and then logged out through the menu and logged in
        // from the screen that follows. After that, the same three screens hide the ad slot with
        // GONE.
        service.setPro(Steps.USER, true);
        Steps.menu(home, R.id.xml_commonMenu_rltvLoginOut);
        Activity proHome = Steps.homeLoggedIn(Steps.next(home));
        assertEquals(View.GONE, proHome.findViewById(R.id.linear_GoogleAds).getVisibility());
        ViewCategoryWithLanguage proArticles = Steps.category(proHome, 4);
        assertEquals(View.GONE, proArticles.findViewById(R.id.linear_GoogleAds).getVisibility());
        Steps.tapRow(proArticles.findViewById(R.id.categorylist_recyclerBook), 0);
        Activity proReader = Steps.next(proArticles);
        assertEquals(View.GONE, proReader.findViewById(R.id.linear_GoogleAds).getVisibility());
    }

    /** J12: started directly, the old list loads a category's books and opens Book details. */
    @Test
    public void oldCategoryListLoadsACategoryAndOpensBookDetails() throws Exception {
        Activity home = Steps.home();
        Activity old = AppHost.show(new Intent(home, ViewCategoryList_old.class));
        Steps.settle();
        // Started without a category, the old list asks for catId -99, shows the empty-result
        // text, and still shows one ad.
        assertEquals("-99", service.lastCall("Category").get("catId"));
        assertEquals(View.VISIBLE, old.findViewById(R.id.txtViewNoSearchFound).getVisibility());
        assertTrue(Steps.showsOneAd(old));

        // Strip child 3 requests catId 4, sets the header to that category and lists two books.
        // The second book opens Book details for 1009.
        Steps.tap(old, R.id.categorylist_linear_categories, 3);
        assertEquals("4", service.lastCall("Category").get("catId"));
        assertEquals("کہانیاں", ((TextView) old.findViewById(R.id.common_headertxtHeader)).getText().toString());
        ViewGroup grid = old.findViewById(R.id.categorylist_gridBooks);
        assertEquals("بچوں کی کہانیاں\nThe Lantern Keeper\n", AppHost.texts(grid));

        grid.getChildAt(1).performClick();
        Intent details = Steps.started(old);
        assertEquals(ViewBookDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("1009", ViewBookDetails.selectedBook.BookID);
    }

    /** The service's icon (a 48 x 64 picture) rather than the placeholder. */
    private static boolean loaded(Drawable drawable) {
        // Only the width is compared, so any bitmap 48 pixels wide passes.
        return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().getWidth() == 48;
    }
}
