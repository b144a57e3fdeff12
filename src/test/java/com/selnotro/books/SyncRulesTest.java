/*
 * Checks how the home screen's sync brings the service's changes into the local book, page and
 * article tables and the preferences. Each test logs in with Steps.homeLoggedIn, and that login
 * stores the first sync date. It then changes the service's state and opens the home screen again
 * to sync once more. The setup saves three books and two articles for the user and likes 1004.
 * Those rows are what the later checks compare against.
 */
package com.selnotro.books;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import com.selnotro.books.database.ArticleTable;
import com.selnotro.books.database.BookDetailsTable;
import com.selnotro.books.database.BookTable;
import com.selnotro.books.model.Article;
import com.selnotro.books.model.Book;
import com.selnotro.books.model.BookPage;
import host.AppHost;

import java.time.LocalDateTime;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** The rules of Home's UpdatedBook sync: each change list, empty lists, the pro flag, a failed call. */
public class SyncRulesTest extends AppTestCase {

    /**
     * Runs before every test, so each test starts with the same five saved items. The like on 1004
     * is the one the first test later turns off.
     */
    @Before
    public void saveTheReadersBooks() {
        for (String id : new String[] {"1001", "1003", "1004", "5001", "5002"}) {
            service.saveBookFor(Steps.USER, id);
        }
        service.likeBy(Steps.USER, "1004", true);
    }

    /**
     * Opens the home screen again with a new intent and hands it to Steps.home. Opening the screen
     * is what makes the app call UpdatedBook again, as the call log checked in the second test
     * shows.
     */
    private static void syncAgain(Activity home) throws InterruptedException {
        Steps.home(AppHost.show(new Intent(home, ViewHomePage.class)));
    }

    @Test
    public void eachChangeListIsAppliedToTheLocalTables() throws Exception {
        ViewHomePage home = Steps.homeLoggedIn();
        assertEquals(3, BookTable.loadBooksByIds("1001,1003,1004", home).size());
        assertEquals("true", BookTable.loadBooksByIds("1004", home).get(0).IsLiked);
        assertEquals(2, ArticleTable.getArticlesByBookIds("5001,5002").size());
        // Sets a local bookmark on a page of 1004. After the sync every page of that book must
        // read false, which shows the sync rewrote its pages.
        BookDetailsTable.setBookMarked("1004", "2", "true");
        // Kept so the test can check two things: that the second sync sends this date as DateTime,
        // and that the stored date changes afterwards.
        String firstSync = Steps.pref("LASTUPDATEDATE");

        // Makes one change of each kind. 1001 and 5002 are removed, and 1003 is bought a week ago.
        // 1004 is touched and unliked, and 5001's text is edited. 1008 and 5003 are newly saved,
        // and 1007 is saved and removed before any sync reaches it.
        service.remove("1001");
        service.purchase(Steps.USER, "1003", 1, LocalDateTime.now().minusWeeks(1));
        service.touch("1004");
        service.likeBy(Steps.USER, "1004", false);
        service.remove("5002");
        service.edit("5001", "LongDescription", "<p>Revised.</p>");
        service.saveBookFor(Steps.USER, "1008");
        service.saveBookFor(Steps.USER, "1007");
        service.remove("1007");
        service.saveBookFor(Steps.USER, "5003");
        service.setPro(Steps.USER, true);
        Thread.sleep(1000); // the service dates a sync to the second: this one comes in a later second
        syncAgain(home);

        // The second UpdatedBook call carries the date that the first sync stored.
        assertEquals(firstSync, service.lastCall("UpdatedBook").get("DateTime"));
        // A removed book and a bought book both leave the book and page tables. loadBooksByIds
        // gives null, not an empty list, when no id matches.
        assertNull(BookTable.loadBooksByIds("1001,1003", home));
        assertNull(BookDetailsTable.getBookDetails("1001"));
        assertNull(BookDetailsTable.getBookDetails("1003"));
        Book updated = BookTable.loadBooksByIds("1004", home).get(0);
        assertEquals("false", updated.IsLiked);
        assertEquals("9", updated.TotalLikes);
        for (BookPage page : BookDetailsTable.getBookDetails("1004")) {
            assertEquals("false", page.IsBookMarked);
        }
        assertEquals(3, BookDetailsTable.getBookDetails("1008").size());
        assertEquals("Stories for Children", BookTable.loadBooksByIds("1008", home).get(0).BookName_Eng);
        assertNull(ArticleTable.getArticlesByBookIds("5002"));
        assertEquals("<p>Revised.</p>", ArticleTable.getArticlesByBookIds("5001").get(0).LongDescription);
        // 1007 was added and deleted between two syncs, so it never reaches the local table.
        assertNull(BookTable.loadBooksByIds("1007", home));
        Article saved = ArticleTable.getArticlesByBookIds("5003").get(0);
        assertEquals("<p>A library is a quiet promise that knowledge belongs to everyone.</p><p>It lends books, time and a place to think.</p>",
                saved.LongDescription);
        assertEquals("true", Steps.pref("PREF_ISUPGRADE"));
        // Only a successful sync moves the stored date; the third test checks the failing case.
        assertNotEquals(firstSync, Steps.pref("LASTUPDATEDATE"));
    }

    @Test
    public void emptyListsLeaveTheTablesAndTheProFlagAsTheyAre() throws Exception {
        ViewHomePage home = Steps.homeLoggedIn();
        // Counts taken before the two syncs that carry no item changes.
        int books = BookTable.getAllBooks().size();
        int pages = BookDetailsTable.getBookDetails("1004").size();
        service.setPro(Steps.USER, true);
        syncAgain(home);
        assertEquals("true", Steps.pref("PREF_ISUPGRADE"));
        // The flag is turned on and then off, with a sync after each. The final false shows that a
        // sync with empty lists still takes the pro flag from the service.
        service.setPro(Steps.USER, false);
        syncAgain(home);

        List<String> calls = service.calls();
        // The last sync called UpdatedBook and then NewHomePage, with nothing between or after
        // them.
        assertEquals(List.of("UpdatedBook", "NewHomePage"), calls.subList(calls.size() - 2, calls.size()));
        assertEquals(books, BookTable.getAllBooks().size());
        assertEquals(pages, BookDetailsTable.getBookDetails("1004").size());
        // Only the two articles saved in the setup, 5001 and 5002.
        assertEquals(2, ArticleTable.getAllArticles().size());
        assertEquals("false", Steps.pref("PREF_ISUPGRADE"));
    }

    @Test
    public void aFailedSyncAlertsAndKeepsTheSyncDate() throws Exception {
        ViewHomePage home = Steps.homeLoggedIn();
        String firstSync = Steps.pref("LASTUPDATEDATE");
        // The port is read before stop, because stop also clears the proxy properties. Setting
        // them again at the closed port makes the app's requests fail to connect.
        int port = service.port();
        service.stop();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        AppHost.show(new Intent(home, ViewHomePage.class));
        Steps.idle();
        Steps.expectAlert("Network error occured.\nPlease try again later.");
        // The failed sync keeps the earlier date and the three books saved in the setup.
        assertEquals(firstSync, Steps.pref("LASTUPDATEDATE"));
        assertEquals(3, BookTable.getAllBooks().size());
    }
}
