/*
 * Opens the menu's search through searchScreen: the header menu, then item 0 (Books) or 1
 * (Articles) of the type dialog. find() types a query, taps search and waits until no loading
 * dialog is open. The tests check the Type sent to SearchBook ("B" or "A"), the rows shown, a book
 * result's price dialog and the reader an article result starts. They also check that paging asks
 * only for pages that exist and that a new query starts again at page 1.
 */
package com.selnotro.books;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import host.AppHost;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** J13: the menu's search of books or articles, its pages and what a result opens. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SearchBooksTest extends AppTestCase {

    @Test
    public void searchesBooksOrArticlesFromTheMenuAndOpensResults() throws Exception {
        Activity search = searchScreen(Steps.home(), 0);
        RecyclerView list = search.findViewById(R.id.searchBook__recyclerBook);
        // An empty query sends nothing, and the list gets no adapter.
        find(search, "");
        assertEquals(0, calls("SearchBook"));
        assertNull(list.getAdapter());

        find(search, "the");
        assertEquals("B", service.lastCall("SearchBook").get("Type"));
        // Three books match. names() reads the rows on screen in order.
        assertEquals("وادی سندھ کی تہذیب\nSongs of the River\nThe Lantern Keeper\n", Steps.names(list));
        Steps.tapRow(list, 2);
        // Row 2's dialog lists the price heading and the amount, "PKR 300".
        assertEquals("Price\nPKR 300\n", AppHost.texts(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bookinfo_lnrDynamicAmt)));
        ShadowDialog.getLatestDialog().dismiss();

        find(search, "nothing like this");
        // A query with no match shows the no-book text.
        assertEquals(View.VISIBLE, search.findViewById(R.id.txtNobookFound).getVisibility());

        // The search screen has the header menu too, so the articles search is opened from it.
        Activity articles = searchScreen(search, 1);
        RecyclerView found = articles.findViewById(R.id.searchBook__recyclerBook);
        find(articles, "the");
        assertEquals("A", service.lastCall("SearchBook").get("Type"));
        assertEquals("کتاب پڑھنے کے فائدے\nشہر کی صبح\n", Steps.names(found));
        Steps.tapRow(found, 1);
        Intent read = Steps.started(articles);
        assertEquals(ViewReadArticle.class.getName(), read.getComponent().getClassName());
        // The second article row starts the reader with id 5002 and sets the shared article, whose
        // author is checked below.
        assertEquals("5002", read.getStringExtra("Id"));
        assertEquals("زینب ملک", ViewReadArticle.sharedArticle.Author);
    }

    /** Pages: TotalRecords over 25 rounded up, none asked past it; a new query starts again at page 1. */
    @Test
    public void pagesThroughAllMatchesAndANewQueryStartsAtPageOne() throws Exception {
        Activity search = searchScreen(Steps.home(), 0);
        RecyclerView list = search.findViewById(R.id.searchBook__recyclerBook);
        // "history" matches 51 records. Pages of 25 give ceil(51/25) = 3 pages, so the list grows
        // 25, 50, 51 and a fourth scroll asks for nothing.
        find(search, "history");
        assertEquals(25, Steps.rows(list));
        Steps.scrollToEnd(list);
        assertEquals(50, Steps.rows(list));
        Steps.scrollToEnd(list);
        assertEquals(51, Steps.rows(list));
        assertEquals("3", service.lastCall("SearchBook").get("PageIndex"));
        Steps.scrollToEnd(list);
        assertEquals(51, Steps.rows(list));
        assertEquals(3, calls("SearchBook"));

        find(search, "notes");
        // The new query asks for page 1 and replaces the rows, so 25 remain rather than 76.
        assertEquals("1", service.lastCall("SearchBook").get("PageIndex"));
        assertEquals(25, Steps.rows(list));
    }

    /** The header menu's search, then the type dialog's item: the search screen shown. */
    private static Activity searchScreen(Activity from, int type) throws Exception {
        Steps.menu(from, R.id.xml_commonMenu_rltvSearchBook);
        Steps.pick(type);
        return Steps.next(from);
    }

    private static void find(Activity search, String query) throws InterruptedException {
        ((TextView) search.findViewById(R.id.searchBook_edtSearch)).setText(query);
        search.findViewById(R.id.searchbook_txtSearch).performClick();
        Steps.settle();
    }
}
