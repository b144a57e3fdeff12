/*
 * Covers four Home flows: a logged-in Home syncing the user's service-side saved, liked and bought
 * books into the local tables, the offline path that alerts or redirects to downloads, logging out
 * and back in from the common menu, and switching between Urdu and English. Each test seeds the
 * service, builds Home through shared steps, then reads view texts, preferences and the book
 * tables.
 */
package com.selnotro.books;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.selnotro.books.database.ArticleTable;
import com.selnotro.books.database.BookDetailsTable;
import com.selnotro.books.database.BookTable;
import com.selnotro.books.model.Article;
import com.selnotro.books.model.Book;
import host.AppHost;

import java.time.LocalDateTime;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;

/** J6 home page, J18 log out and log in from the menu, J19 change language. */
public class HomeTest extends AppTestCase {

    /**
     * Captured when the test instance is built, before the test body runs, so restoreLocale puts
     * back the JVM default whatever the language switch left behind.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    private static String texts(Activity activity, int id) {
        return AppHost.texts(activity.findViewById(id));
    }

    @Test
    public void homeSyncsTheUsersBooksAndShowsThePage() throws Exception {
        // Saved, liked and bought states are set on the service before Home is built, so the first
        // load has to bring all three into the app.
        service.saveBookFor(Steps.USER, "1004");
        service.likeBy(Steps.USER, "1004", true);
        service.purchase(Steps.USER, "1009", 0, LocalDateTime.now());
        ViewHomePage home = Steps.homeLoggedIn();
        assertTrue(Steps.pref("HOMEPAGERESPONSE").contains("TopFourBookArray"));
        ViewPager pager = home.findViewById(R.id.viewpager_fourBooks);
        assertEquals(4, pager.getAdapter().getCount());
        // The four-book pager starts on its last item, index 3, and the dots mirror it: dot 4 is
        // green and dot 1 is black.
        assertEquals(3, pager.getCurrentItem());
        assertEquals(R.drawable.dot_green, shadowOf(((ImageView) home.findViewById(R.id.HomePage_dot_4)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.dot_black, shadowOf(((ImageView) home.findViewById(R.id.HomePage_dot_1)).getDrawable()).getCreatedFromResId());
        assertTrue(texts(home, R.id.viewpager_fourBooks).contains("Open"));
        assertEquals("تاریخ\nشاعری\nمذہب\nکہانیاں\nمضامین\nسائنس\nسوانح\nسفرنامے\nصحت\n",
                texts(home, R.id.HomePage_GridCategoriesTopNine));
        assertTrue(texts(home, R.id.homepage_linear_categories).endsWith("صحت\nمزاح\n"));
        assertEquals("Free\n PKR 40 \nOpen\n PKR 50 \n PKR 200 \n PKR 50 \nFree\nFree\nFree\nFree\n",
                texts(home, R.id.HomePage_GridLayoutPopularBooks));
        assertEquals("Free\nFree\n PKR 200 \nFree\n", texts(home, R.id.homepage_girdLayoutEditorsChoice));

        // The liked book is stored with IsLiked true, the service's count of 10 likes, and its
        // three pages.
        Book saved = BookTable.loadBooksByIds("1004", home).get(0);
        assertEquals("true", saved.IsLiked);
        assertEquals("10", saved.TotalLikes);
        assertEquals(3, BookDetailsTable.getBookDetails("1004").size());

        // A second book saved and liked after the first load, followed by a fresh Home, shows that
        // the sync runs on every Home start, not only the first.
        service.saveBookFor(Steps.USER, "1006");
        service.likeBy(Steps.USER, "1006", true);
        Steps.home(AppHost.show(new Intent(home, ViewHomePage.class)));
        Book later = BookTable.loadBooksByIds("1006", home).get(0);
        assertEquals("true", later.IsLiked);
        assertEquals("16", later.TotalLikes);
        assertEquals(4, BookDetailsTable.getBookDetails("1006").size());
    }

    @Test
    public void offlineHomeAlertsOrOpensDownloads() throws Exception {
        Activity login = AppHost.launch();
        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection. Skipping login then lands on a
        // Home that shows the expected alert.
        shadowOf(cm).setActiveNetworkInfo(null);
        Steps.click(login.getWindow().getDecorView(), R.id.LoginScrn_txtSkip);
        Activity home = Steps.next(login);
        Steps.expectAlert("فی الحال انٹرنیٹ رابطہ میں مشکل پیش آ رہی ہے");

        // A book row holding only its ID is enough for offline Home to start downloads with type
        // B; with the books cleared and one article stored, the type becomes A.
        Book book = new Book();
        book.BookID = "1004";
        BookTable.insertBook(book);
        Activity again = AppHost.show(new Intent(home, ViewHomePage.class));
        Intent downloads = shadowOf(again).getNextStartedActivity();
        assertEquals(ViewDownloadedBooks.class.getName(), downloads.getComponent().getClassName());
        assertEquals("B", downloads.getStringExtra("type"));

        BookTable.deleteAllBooks();
        Article article = new Article();
        article.ArticleId = "5001";
        ArticleTable.insertArticle(article);
        again = AppHost.show(new Intent(home, ViewHomePage.class));
        assertEquals("A", shadowOf(again).getNextStartedActivity().getStringExtra("type"));
        // Zero recorded calls shows that none of the three offline Home starts reached the
        // service.
        assertEquals(0, service.calls().size());
    }

    @Test
    public void logOutClearsTheUserAndLogInComesBackWithoutSkip() throws Exception {
        service.saveBookFor(Steps.USER, "1004");
        ViewHomePage home = Steps.homeLoggedIn();
        // While logged in the entry reads Logout. Clicking it sets the login and pro flags to
        // false, empties the user name, clears the book tables and finishes Home.
        Dialog menu = Steps.menu(home, R.id.xml_commonMenu_rltvLoginOut);
        assertEquals("Logout", Steps.menuText(menu, R.id.CommonMenu_txtLoginOut));
        assertEquals("false", Steps.pref("ISLOGGEDIN"));
        assertEquals("", Steps.pref("USERNAME"));
        assertEquals("false", Steps.pref("PREF_ISUPGRADE"));
        assertNull(BookTable.getAllBooks());
        assertNull(BookDetailsTable.getBookDetails("1004"));
        assertTrue(home.isFinishing());

        // Following the two screens started after logout leads to a Home without a user. Its menu
        // offers Login and hides change password, and the Login it opens has Skip invisible.
        Activity fresh = Steps.home(Steps.next(Steps.next(home)));
        menu = Steps.menu(fresh, R.id.xml_commonMenu_rltvLoginOut);
        assertEquals("Login", Steps.menuText(menu, R.id.CommonMenu_txtLoginOut));
        assertEquals(View.GONE, menu.findViewById(R.id.xml_commonMenu_rltvChangePwd).getVisibility());
        Activity login = Steps.next(fresh);
        assertEquals(View.INVISIBLE, login.findViewById(R.id.LoginScrn_txtSkip).getVisibility());
    }

    @Test
    public void languageSwitchRestartsInEnglishAndBack() throws Exception {
        Activity home = Steps.home();
        assertTrue(texts(home, R.id.homepage_linear_categories).startsWith("تاریخ\n"));

        // The entry flips the stored language to English, and the two screens started after it
        // lead to a Home whose strip and top-nine grid use English names. A second switch stores
        // the Urdu value and brings the Urdu labels back.
        Dialog menu = Steps.menu(home, R.id.xml_commonMenu_rltvChangeLanguage);
        assertEquals("English", Steps.pref("CURRENTLANGUAGE"));
        Activity english = Steps.home(Steps.next(Steps.next(home)));
        assertTrue(texts(english, R.id.homepage_linear_categories).startsWith("History\nPoetry\n"));
        assertTrue(texts(english, R.id.HomePage_GridCategoriesTopNine).startsWith("History\nPoetry\n"));

        menu = Steps.menu(english, R.id.xml_commonMenu_rltvChangeLanguage);
        assertEquals("اردو", Steps.pref("CURRENTLANGUAGE"));
        Activity urdu = Steps.home(Steps.next(Steps.next(english)));
        assertTrue(texts(urdu, R.id.homepage_linear_categories).startsWith("تاریخ\n"));
    }
}
