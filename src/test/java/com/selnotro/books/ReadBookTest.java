/*
 * Opens books from Home's editors' choice tiles through Steps.openDetails. read() then taps a row
 * of the details' index and shows the reader for that page. The tests check page search, the next
 * and previous ends, the one bookmark per book kept in BookDetailsTable, and the single report of
 * a first read through AddedBookids and PopularBook. They also check the font-size bounds, the
 * font dialog and the header toggle. The last test checks that copying selected text needs
 * PREF_ISUPGRADE set to "true". marked() lists the BooKindex of every stored page of a book whose
 * IsBookMarked is "true".
 */
package com.selnotro.books;

import static com.selnotro.books.Steps.next;
import static com.selnotro.books.Steps.openDetails;
import static com.selnotro.books.Steps.pick;
import static com.selnotro.books.Steps.pref;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import host.AppHost;

import com.selnotro.books.common.CommonUtils;
import com.selnotro.books.database.BookDetailsTable;
import com.selnotro.books.model.BookPage;
import com.selnotro.books.textSelection.SelectableTextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** J9 reading a book and J10 searching in it, from the book's details. */
public class ReadBookTest extends AppTestCase {

    /** Taps the index row of the page in the details and shows the reader. */
    private static ViewReadBooks read(ViewBookDetails details, int page) throws InterruptedException {
        // getChildAt counts the rows laid out on screen, so the page number is a visible row
        // position, not an adapter position.
        ListView index = details.findViewById(R.id.bookDetails_listIndex);
        index.getChildAt(page).findViewById(R.id.textview_index_txtIndex).performClick();
        return next(details);
    }

    private static String text(ViewReadBooks reader, int id) {
        return ((TextView) reader.findViewById(id)).getText().toString();
    }

    private static List<String> marked(String bookId) {
        List<String> marked = new ArrayList<>();
        for (BookPage page : BookDetailsTable.getBookDetails(bookId)) {
            if (page.IsBookMarked.equals("true")) marked.add(page.BooKindex);
        }
        return marked;
    }

    @Test
    public void searchFiltersThePagesAndOpensTheTappedOne() throws Exception {
        ViewBookDetails details = openDetails(Steps.home(), 3);
        details.findViewById(R.id.bookDetails_txtSearch).performClick();
        ViewSearch search = next(details);
        GridView grid = search.findViewById(R.id.gridview);
        // Book 1006, tile 3, has four pages in the search grid before any text is typed.
        assertEquals(4, grid.getAdapter().getCount());

        EditText box = search.findViewById(R.id.edtSearch);
        box.setText("مراحل"); // only in the text of page 3
        // Filtering runs after the text changes, so the test waits for the grid to shrink to one
        // row.
        AppHost.waitUntil(() -> grid.getChildCount() == 1);
        assertEquals("۱ - جمع و تدوین", AppHost.texts(grid).trim());
        // This word matches page 4 by its title, where the word above matched page 3 by its text.
        box.setText("تفسیر"); // the title of page 4
        AppHost.waitUntil(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).findViewById(R.id.textview_index_txtIndex).performClick();
        ViewReadBooks reader = next(search);
        assertEquals("تفسیر", text(reader, R.id.common_headertxtHeader));
        assertTrue(text(reader, R.id.main_text).contains("تفسیر کے اصول"));
    }

    @Test
    public void pagesStopAtTheEndsBackMarksThePageAndTheFirstReadIsReported() throws Exception {
        ViewHomePage home = Steps.home();
        // Tile 0 is book 1008, and row 0 opens its first page. That page must show exactly one ad,
        // even after a pause and resume.
        ViewReadBooks reader = read(openDetails(home, 0), 0);
        assertTrue(Steps.showsOneAd(reader));
        assertEquals("پیاسا کوا", text(reader, R.id.common_headertxtHeader));
        assertTrue(text(reader, R.id.main_text).startsWith("ایک پیاسے کوے نے"));
        // Previous on the first page keeps the first page.
        reader.findViewById(R.id.readbook_btnPrev).performClick();
        assertEquals("پیاسا کوا", text(reader, R.id.common_headertxtHeader));
        // The book has three index rows, so two taps reach the last page and the third must leave
        // it there.
        for (int i = 0; i < 3; i++) reader.findViewById(R.id.readbook_btnNext).performClick();
        assertEquals("سچا لڑکا", text(reader, R.id.common_headertxtHeader));
        reader.findViewById(R.id.readbook_btnPrev).performClick();
        // Leaving from page 2 marks that page, which is stored as BooKindex "2".
        reader.findViewById(R.id.common_headerimgBack).performClick();
        assertTrue(reader.isFinishing());
        assertEquals(List.of("2"), marked("1008"));
        // The first read is reported once AddedBookids holds the id, and the service saw that book
        // in PopularBook.
        AppHost.waitUntil(() -> pref("AddedBookids").contains("1008"));
        assertEquals("1008", service.lastCall("PopularBook").get("BookID"));

        // The details show the mark; a second read is not reported again.
        ViewBookDetails details = openDetails(home, 0);
        ListView index = details.findViewById(R.id.bookDetails_listIndex);
        for (int row = 0; row < 3; row++) {
            TextView entry = index.getChildAt(row).findViewById(R.id.textview_index_txtIndex);
            // Only row 1, the second page, shows the bookmark as a left drawable.
            assertEquals(row == 1, entry.getCompoundDrawables()[0] != null);
        }
        read(details, 0);
        // The sleep and the wait give a second report time to show up before the calls are
        // counted.
        Thread.sleep(500);
        AppHost.waitUntil(() -> true);
        assertEquals(1, calls("PopularBook"));
    }

    @Test
    public void theBookmarkTogglesAndABookKeepsOneMarkedPage() throws Exception {
        ViewHomePage home = Steps.home();
        // Leaving page 2 of book 1006 by back marks it, just as the header's back did for 1008.
        read(openDetails(home, 3), 1).onBackPressed();
        assertEquals(List.of("2"), marked("1006"));

        ViewReadBooks reader = read(openDetails(home, 0), 0);
        View bookmark = reader.findViewById(R.id.readbook_btnBookMark);
        // Marking page 1, then page 2, moves the one mark, and a third tap clears it. Book 1006's
        // mark is untouched, since marks are kept per book.
        bookmark.performClick();
        assertEquals(List.of("1"), marked("1008"));
        reader.findViewById(R.id.readbook_btnNext).performClick();
        bookmark.performClick();
        assertEquals(List.of("2"), marked("1008"));
        bookmark.performClick();
        assertEquals(List.of(), marked("1008"));
        assertEquals(List.of("2"), marked("1006"));
    }

    @Test
    public void fontSizeStepsStopAtTheirBoundsAndAreKept() throws Exception {
        ViewBookDetails details = openDetails(Steps.home(), 0);
        ViewReadBooks reader = read(details, 0);
        TextView body = reader.findViewById(R.id.main_text);
        float density = reader.getResources().getDisplayMetrics().density;
        // Twenty steps each way go past both bounds, so the size stops at 41 and at 13.
        for (int i = 0; i < 20; i++) reader.findViewById(R.id.readbook_txtFontIncrese).performClick();
        assertEquals("41", pref("FONTSIZE"));
        assertEquals(41 * density, body.getTextSize(), 0.01);
        for (int i = 0; i < 20; i++) reader.findViewById(R.id.readbook_txtFontDecrese).performClick();
        assertEquals("13", pref("FONTSIZE"));
        reader.onBackPressed();

        // The reader opened again from the same details uses the kept size of 13.
        TextView reopened = read(details, 0).findViewById(R.id.main_text);
        assertEquals(13 * density, reopened.getTextSize(), 0.01);
    }

    @Test
    public void fontDialogHeaderToggleAndCopyForProUsersOnly() throws Exception {
        ViewReadBooks reader = read(openDetails(Steps.home(), 0), 0);
        SelectableTextView body = reader.findViewById(R.id.main_text);
        android.graphics.Typeface before = body.getTypeface();
        reader.findViewById(R.id.readbook_txtFontChange).performClick();
        pick(1);
        assertEquals("Noto Nastaliq", pref("PREF_fonts"));
        assertTrue(before != body.getTypeface());

        View header = reader.findViewById(R.id.readbook_HideShowHeader);
        reader.findViewById(R.id.readbook_imgUpDown).performClick();
        assertEquals(View.GONE, header.getVisibility());
        reader.findViewById(R.id.readbook_imgUpDown).performClick();
        assertEquals(View.VISIBLE, header.getVisibility());

        ClipboardManager clipboard = (ClipboardManager) reader.getSystemService(Context.CLIPBOARD_SERVICE);
        AppHost.waitUntil(() -> body.getLayout() != null);
        android.text.Layout layout = body.getLayout();
        // The middle of the first line is found from the text layout, with padding added to turn
        // it into view coordinates.
        float x = body.getTotalPaddingLeft() + (layout.getLineLeft(0) + layout.getLineRight(0)) / 2;
        float y = body.getTotalPaddingTop() + (layout.getLineTop(0) + layout.getLineBottom(0)) / 2f;
        // This records a touch on that spot and then cancels it, so no tap results. The long
        // presses below carry no position of their own.
        body.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        body.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, x, y, 0));
        assertEquals("false", pref("PREF_ISUPGRADE"));
        body.performLongClick();
        body.performClick();
        // Without pro, the long press and click put nothing on the clipboard.
        assertNull(clipboard.getPrimaryClip());

        CommonUtils.savePreference(reader, "PREF_ISUPGRADE", "true");
        body.performLongClick();
        // With the flag saved as "true", the long press makes a five-character selection, and the
        // click copies that exact text.
        String selected = body.getSelection().getSelectedText().toString();
        assertEquals(5, selected.length());
        body.performClick();
        assertNotNull(clipboard.getPrimaryClip());
        assertEquals(selected, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
