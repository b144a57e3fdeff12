package com.selnotro.books;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import bookservice.BookService;
import host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** J13: the menu's search of books or articles, its pages and what a result opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SearchBooksTest {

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
    public void searchesBooksOrArticlesFromTheMenuAndOpensResults() throws Exception {
        Activity search = searchScreen(Browsing.home(), 0);
        RecyclerView list = search.findViewById(R.id.searchBook__recyclerBook);
        find(search, "");
        assertEquals(0, Browsing.calls(service, "SearchBook"));
        assertNull(list.getAdapter());

        find(search, "the");
        assertEquals("B", service.lastCall("SearchBook").get("Type"));
        assertEquals("وادی سندھ کی تہذیب\nSongs of the River\nThe Lantern Keeper\n", Browsing.names(list));
        Browsing.tapRow(list, 2);
        assertEquals("Price\nPKR 300\n", AppHost.texts(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bookinfo_lnrDynamicAmt)));
        ShadowDialog.getLatestDialog().dismiss();

        find(search, "nothing like this");
        assertEquals(View.VISIBLE, search.findViewById(R.id.txtNobookFound).getVisibility());

        Activity articles = searchScreen(search, 1);
        RecyclerView found = articles.findViewById(R.id.searchBook__recyclerBook);
        find(articles, "the");
        assertEquals("A", service.lastCall("SearchBook").get("Type"));
        assertEquals("کتاب پڑھنے کے فائدے\nشہر کی صبح\n", Browsing.names(found));
        Browsing.tapRow(found, 1);
        Intent read = Browsing.started(articles);
        assertEquals(ViewReadArticle.class.getName(), read.getComponent().getClassName());
        assertEquals("5002", read.getStringExtra("Id"));
        assertEquals("زینب ملک", ViewReadArticle.sharedArticle.Author);
    }

    /** Pages: TotalRecords over 25 rounded up, none asked past it; a new query starts again at page 1. */
    @Test
    public void pagesThroughAllMatchesAndANewQueryStartsAtPageOne() throws Exception {
        Activity search = searchScreen(Browsing.home(), 0);
        RecyclerView list = search.findViewById(R.id.searchBook__recyclerBook);
        find(search, "history");
        assertEquals(25, Browsing.rows(list));
        Browsing.scrollToEnd(list);
        assertEquals(50, Browsing.rows(list));
        Browsing.scrollToEnd(list);
        assertEquals(51, Browsing.rows(list));
        assertEquals("3", service.lastCall("SearchBook").get("PageIndex"));
        Browsing.scrollToEnd(list);
        assertEquals(51, Browsing.rows(list));
        assertEquals(3, Browsing.calls(service, "SearchBook"));

        find(search, "notes");
        assertEquals("1", service.lastCall("SearchBook").get("PageIndex"));
        assertEquals(25, Browsing.rows(list));
    }

    /** The header menu's search, then the type dialog's item: the search screen shown. */
    private static Activity searchScreen(Activity from, int type) throws Exception {
        Browsing.menu(from, R.id.xml_commonMenu_rltvSearchBook);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(type);
        return AppHost.show(Browsing.started(from));
    }

    private static void find(Activity search, String query) throws InterruptedException {
        ((TextView) search.findViewById(R.id.searchBook_edtSearch)).setText(query);
        search.findViewById(R.id.searchbook_txtSearch).performClick();
        Browsing.settle();
    }
}
