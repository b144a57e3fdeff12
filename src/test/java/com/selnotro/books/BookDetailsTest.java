package com.selnotro.books;

import static com.selnotro.books.AppSteps.USER;
import static com.selnotro.books.AppSteps.openDetails;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import bookservice.BookService;
import host.AppHost;

import com.selnotro.books.common.CommonUtils;
import com.selnotro.books.database.BookDetailsTable;
import com.selnotro.books.database.BookTable;
import com.selnotro.books.model.Book;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J8: book details, opened from a book's dialog on Home. */
@RunWith(RobolectricTestRunner.class)
public class BookDetailsTest {

    private BookService service;

    @Before
    public void setUp() throws Exception {
        AppHost.prepareDevice();
        service = BookService.start();
    }

    @After
    public void tearDown() {
        service.stop();
    }

    @Test
    public void detailsStoreTheBookAndOpenItsPagesAndSearch() throws Exception {
        ViewHomePage home = AppSteps.home(true);
        ViewBookDetails details = openDetails(home, 0);

        String shown = AppHost.texts(details.getWindow().getDecorView());
        assertTrue(shown, shown.contains("بچوں کی کہانیاں\nفاطمہ نور\nچھوٹے بچوں کے لیے سبق آموز کہانیاں۔\n(8)\n"));
        assertTrue(shown, shown.contains("۱ - پیاسا کوا\n۲ - محنتی چیونٹی\n۳ - سچا لڑکا\n"));
        // Fetched with the user, and stored as book and pages: the book is downloaded.
        assertEquals(USER, service.lastCall("BookDetail").get("UserName"));
        assertEquals("بچوں کی کہانیاں", BookTable.loadBooksByIds("1008", details).get(0).BookName);
        assertEquals(3, BookDetailsTable.getBookDetails("1008").size());

        ListView index = details.findViewById(R.id.bookDetails_listIndex);
        index.getChildAt(1).findViewById(R.id.textview_index_txtIndex).performClick();
        Intent reader = shadowOf(details).getNextStartedActivity();
        assertEquals(ViewReadBooks.class.getName(), reader.getComponent().getClassName());
        assertEquals(1, ViewReadBooks.currentIndex);
        assertEquals("محنتی چیونٹی", ((SelnotroApplication) details.getApplication()).cachedBooks.get(1).PageTitle);

        details.findViewById(R.id.bookDetails_txtSearch).performClick();
        Intent search = shadowOf(details).getNextStartedActivity();
        assertEquals(ViewSearch.class.getName(), search.getComponent().getClassName());
        assertEquals("1008", search.getStringExtra("bookid"));

        // Opened again, the book comes from the local tables.
        openDetails(home, 0);
        assertEquals(1, Collections.frequency(service.calls(), "BookDetail"));
    }

    @Test
    public void likeAndUnlikeNeedALoginAndGoThroughTheService() throws Exception {
        ViewHomePage home = AppSteps.home(true);
        ViewBookDetails details = openDetails(home, 0);
        TextView likes = details.findViewById(R.id.bookDetails_txtTotalLike);

        details.findViewById(R.id.bookDetails_imglike).performClick();
        AppHost.waitUntil(() -> likes.getText().toString().equals("(9)"));
        assertEquals("true", service.lastCall("Like").get("isLike"));
        Book stored = BookTable.loadBooksByIds("1008", details).get(0);
        assertEquals("true", stored.IsLiked);
        assertEquals("9", stored.TotalLikes);

        details.findViewById(R.id.bookDetails_imglike).performClick();
        AppHost.waitUntil(() -> likes.getText().toString().equals("(8)"));
        assertEquals("false", service.lastCall("Like").get("isLike"));
        assertEquals("false", BookTable.loadBooksByIds("1008", details).get(0).IsLiked);

        CommonUtils.savePreference(details, "ISLOGGEDIN", "false");
        int calls = service.calls().size();
        details.findViewById(R.id.bookDetails_imglike).performClick();
        AppHost.waitUntil(() -> details.getString(R.string.msg_Like_not_loggedin).equals(AppHost.alertMessage()));
        assertEquals(calls, service.calls().size());
        assertEquals("(8)", likes.getText().toString());
    }
}
