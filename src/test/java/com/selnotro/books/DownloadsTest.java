/*
 * Exercises the downloads screen and the my-books screen, both reached through the common menu and
 * a picker whose entry 0 means books and entry 1 means articles. Books are downloaded by opening
 * their details from Home, and an article by opening an editor's choice entry. The tests open
 * items from the grid, select tiles, and delete them after a confirmation. They then check both
 * the local tables and which delete calls reached the service, which depends on being logged in.
 */
package com.selnotro.books;

import static com.selnotro.books.Steps.USER;
import static com.selnotro.books.Steps.confirm;
import static com.selnotro.books.Steps.expectAlert;
import static com.selnotro.books.Steps.menu;
import static com.selnotro.books.Steps.next;
import static com.selnotro.books.Steps.openDetails;
import static com.selnotro.books.Steps.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import host.AppHost;

import com.selnotro.books.common.CommonUtils;
import com.selnotro.books.database.ArticleTable;
import com.selnotro.books.database.BookDetailsTable;
import com.selnotro.books.database.BookTable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J15 my downloads and J16 my books, from the common menu. */
public class DownloadsTest extends AppTestCase {

    /**
     * The grid fills after the screen opens, so this waits until it has a tile or the empty
     * message is visible. It returns the grid either way, so callers still have to check its
     * contents.
     */
    private static ViewGroup grid(Activity screen) throws InterruptedException {
        ViewGroup grid = screen.findViewById(R.id.mybook_gridBooks);
        AppHost.waitUntil(() -> grid.getChildCount() > 0 || noneShown(screen));
        return grid;
    }

    /**
     * True when the empty-list message is visible; the delete tests use this as their signal that
     * the last item is gone.
     */
    private static boolean noneShown(Activity screen) {
        return screen.findViewById(R.id.txtViewNoSearchFound).getVisibility() == View.VISIBLE;
    }

    private static View tick(View tile) {
        return tile.findViewById(R.id.row_book_list_imgTickIcon);
    }

    @Test
    public void downloadedBooksOpenAndSelectedOnesAreDeletedHereAndOnTheService() throws Exception {
        ViewHomePage home = Steps.homeLoggedIn();
        openDetails(home, 3);
        openDetails(home, 0);
        menu(home, R.id.xml_commonMenu_rltvMyDownload);
        pick(0);
        ViewDownloadedBooks downloads = next(home);
        ViewGroup grid = grid(downloads);
        assertEquals("علوم قرآن کا تعارف\nبچوں کی کہانیاں\n", AppHost.texts(grid));

        grid.getChildAt(1).performClick();
        // Tapping a tile shows the info dialog, whose amount button opens Book details for that
        // tile's book (1008 for tile 1).
        ShadowDialog.getLatestDialog().findViewById(R.id.row_bookamt_btnAmount).performClick();
        assertEquals(ViewBookDetails.class.getName(), shadowOf(downloads).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1008", ViewBookDetails.selectedBook.BookID);

        View buttons = downloads.findViewById(R.id.mybook_lnrBottomDeleteButtons);
        // A long press enters selection mode, showing the tile's tick and the bottom delete
        // buttons; Cancel hides both.
        grid.getChildAt(0).performLongClick();
        assertEquals(View.VISIBLE, tick(grid.getChildAt(0)).getVisibility());
        assertEquals(View.VISIBLE, buttons.getVisibility());
        downloads.findViewById(R.id.mybook_btnCancel).performClick();
        assertEquals(View.GONE, buttons.getVisibility());
        assertEquals(View.GONE, tick(grid.getChildAt(0)).getVisibility());

        // Tile 0 gets two long presses and a click, and tile 1 gets one long press. The delete
        // then removes only 1008, so tile 0 must end that sequence unselected.
        grid.getChildAt(0).performLongClick();
        grid.getChildAt(0).performLongClick();
        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performLongClick();
        downloads.findViewById(R.id.mybook_btnDelete).performClick();
        confirm();
        // Deletion finishes later, so the wait covers both the grid shrinking to one tile and the
        // book row vanishing. loadBooksByIds gives null, not an empty list, once nothing matches.
        AppHost.waitUntil(() -> grid.getChildCount() == 1 && BookTable.loadBooksByIds("1008", downloads) == null);
        assertEquals("علوم قرآن کا تعارف\n", AppHost.texts(grid));
        assertEquals("1008", service.lastCall("DeleteSavedBookAndArticles").get("Id"));
        assertEquals("true", service.lastCall("DeleteSavedBookAndArticles").get("IsBook"));
        assertEquals(USER, service.lastCall("DeleteSavedBookAndArticles").get("UserName"));
        assertNull(BookDetailsTable.getBookDetails("1008"));
    }

    @Test
    public void loggedOutTheDownloadedArticleIsDeletedOnlyHere() throws Exception {
        ViewHomePage home = Steps.home();
        ((ViewGroup) home.findViewById(R.id.homepage_girdLayoutEditorsChoice)).getChildAt(1).performClick();
        next(home);
        // The article is stored some time after its reader opens, so the menu is used only once
        // the row for 5001 exists.
        AppHost.waitUntil(() -> ArticleTable.getArticlesByBookIds("5001") != null);
        menu(home, R.id.xml_commonMenu_rltvMyDownload);
        pick(1);
        ViewDownloadedBooks downloads = next(home);
        ViewGroup grid = grid(downloads);
        assertEquals("کتاب پڑھنے کے فائدے\n", AppHost.texts(grid));

        grid.getChildAt(0).performClick();
        assertEquals("5001", shadowOf(downloads).getNextStartedActivity().getStringExtra("Id"));

        grid.getChildAt(0).performLongClick();
        downloads.findViewById(R.id.mybook_btnDelete).performClick();
        confirm();
        AppHost.waitUntil(() -> noneShown(downloads));
        assertNull(ArticleTable.getArticlesByBookIds("5001"));
        assertFalse(service.calls().contains("DeleteSavedBookAndArticles"));
    }

    @Test
    public void myBooksListTheSavedBooksAndDeleteThemHereAndOnTheService() throws Exception {
        // The book is saved for the user on the service before Home loads, so the logged-in Home
        // has already synced it into the local table.
        service.saveBookFor(USER, "1001");
        ViewHomePage home = Steps.homeLoggedIn();
        assertTrue(BookTable.loadBooksByIds("1001", home) != null);
        menu(home, R.id.xml_commonMenu_rltvMyBooks);
        pick(0);
        ViewMyBooks myBooks = next(home);
        ViewGroup grid = grid(myBooks);
        assertEquals("تاریخ کے اوراق\n", AppHost.texts(grid));

        grid.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.row_bookamt_btnAmount).performClick();
        assertEquals("1001", ViewBookDetails.selectedBook.BookID);

        int dialogs = ShadowDialog.getShownDialogs().size();
        // On this screen a long press opens a confirm dialog at once, seen as one more shown
        // dialog, and does not enter a selection mode.
        Steps.longPress(grid.getChildAt(0));
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        confirm();
        AppHost.waitUntil(() -> noneShown(myBooks));
        assertEquals("1001", service.lastCall("delete").get("Bookid"));
        assertNull(BookTable.loadBooksByIds("1001", myBooks));
        assertEquals(2, calls("MyBooks"));

        // With the login flag off, the My books entry shows the mandatory-login alert instead of
        // opening the screen.
        CommonUtils.savePreference(home, "ISLOGGEDIN", "false");
        menu(home, R.id.xml_commonMenu_rltvMyBooks);
        expectAlert(home.getString(R.string.msg_mendatory_login));
    }
}
