/*
 * Drives the book details screen opened from Home's first book. It checks what the screen shows,
 * and that fetching stores the book and its three pages locally, so a second open adds no service
 * call. It checks that index rows and search hand off to the reader and search screens. It also
 * checks that the like button toggles through the service, updates the stored book, and is refused
 * with an alert once the login preference reads false.
 */
package com.selnotro.books;

import static com.selnotro.books.Steps.USER;
import static com.selnotro.books.Steps.expectAlert;
import static com.selnotro.books.Steps.openDetails;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import host.AppHost;

import com.selnotro.books.common.CommonUtils;
import com.selnotro.books.database.BookDetailsTable;
import com.selnotro.books.database.BookTable;
import com.selnotro.books.model.Book;

import org.junit.Test;

/** J8: book details, opened from a book's dialog on Home. */
public class BookDetailsTest extends AppTestCase {

    @Test
    public void detailsStoreTheBookAndOpenItsPagesAndSearch() throws Exception {
        ViewHomePage home = Steps.homeLoggedIn();
        ViewBookDetails details = openDetails(home, 0);

        String shown = AppHost.texts(details.getWindow().getDecorView());
        assertTrue(shown, shown.contains("بچوں کی کہانیاں\nفاطمہ نور\nچھوٹے بچوں کے لیے سبق آموز کہانیاں۔\n(8)\n"));
        assertTrue(shown, shown.contains("۱ - پیاسا کوا\n۲ - محنتی چیونٹی\n۳ - سچا لڑکا\n"));
        // Fetched with the user, and stored as book and pages: the book is downloaded.
        assertEquals(USER, service.lastCall("BookDetail").get("UserName"));
        assertEquals("بچوں کی کہانیاں", BookTable.loadBooksByIds("1008", details).get(0).BookName);
        assertEquals(3, BookDetailsTable.getBookDetails("1008").size());

        ListView index = details.findViewById(R.id.bookDetails_listIndex);
        // Clicking the text in index row 1 must start the reader at currentIndex 1 and leave the
        // application's cached page at that index titled as the second index entry.
        index.getChildAt(1).findViewById(R.id.textview_index_txtIndex).performClick();
        Intent reader = shadowOf(details).getNextStartedActivity();
        assertEquals(ViewReadBooks.class.getName(), reader.getComponent().getClassName());
        assertEquals(1, ViewReadBooks.currentIndex);
        assertEquals("محنتی چیونٹی", ((SelnotroApplication) details.getApplication()).cachedPages.get(1).PageTitle);

        details.findViewById(R.id.bookDetails_txtSearch).performClick();
        Intent search = shadowOf(details).getNextStartedActivity();
        assertEquals(ViewSearch.class.getName(), search.getComponent().getClassName());
        assertEquals("1008", search.getStringExtra("bookid"));

        // Opened again, the book comes from the local tables.
        openDetails(home, 0);
        assertEquals(1, calls("BookDetail"));
    }

    @Test
    public void likeAndUnlikeNeedALoginAndGoThroughTheService() throws Exception {
        ViewHomePage home = Steps.homeLoggedIn();
        ViewBookDetails details = openDetails(home, 0);
        TextView likes = details.findViewById(R.id.bookDetails_txtTotalLike);

        details.findViewById(R.id.bookDetails_imglike).performClick();
        // The like count changes after the service answers, so the test waits for the text instead
        // of asserting right after the click. Eight likes plus this one gives (9).
        AppHost.waitUntil(() -> likes.getText().toString().equals("(9)"));
        assertEquals("true", service.lastCall("Like").get("isLike"));
        Book stored = BookTable.loadBooksByIds("1008", details).get(0);
        assertEquals("true", stored.IsLiked);
        assertEquals("9", stored.TotalLikes);

        // A second click on the same image unlikes: the service gets isLike false and the count
        // returns to (8).
        details.findViewById(R.id.bookDetails_imglike).performClick();
        AppHost.waitUntil(() -> likes.getText().toString().equals("(8)"));
        assertEquals("false", service.lastCall("Like").get("isLike"));
        assertEquals("false", BookTable.loadBooksByIds("1008", details).get(0).IsLiked);

        // Writing the login flag directly makes the next click hit the login check. The call count
        // taken before the click must stay the same, and the shown count keeps its last value.
        CommonUtils.savePreference(details, "ISLOGGEDIN", "false");
        int calls = service.calls().size();
        details.findViewById(R.id.bookDetails_imglike).performClick();
        expectAlert(details.getString(R.string.msg_Like_not_loggedin));
        assertEquals(calls, service.calls().size());
        assertEquals("(8)", likes.getText().toString());
    }
}
