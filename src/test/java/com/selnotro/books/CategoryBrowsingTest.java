package com.selnotro.books;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import bookservice.BookService;
import host.AppHost;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** J11: the category screen, its tiles, language picker and paged list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CategoryBrowsingTest {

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
    public void browsesCategoriesSubcategoriesLanguagesAndArticles() throws Exception {
        ViewCategoryWithLanguage screen = Browsing.category(Browsing.home(), 0);
        RecyclerView list = screen.findViewById(R.id.categorylist_recyclerBook);
        TextView label = screen.findViewById(R.id.categorylist_txtlblcat);
        assertEquals("تاریخ\nقدیم\nجدید\n", AppHost.texts(screen.findViewById(R.id.categorylist_gridCategroy)));
        assertEquals("تاریخ", label.getText().toString());
        assertEquals(25, Browsing.rows(list));
        Map<String, String> call = service.lastCall("CategoryListwithLanguage");
        assertEquals("1 0 1 1", call.get("CategoryId") + " " + call.get("SubCategoryId") + " "
                + call.get("LanguageId") + " " + call.get("pageIndex"));

        Browsing.scrollToEnd(list);
        assertEquals(50, Browsing.rows(list));
        assertEquals("2", service.lastCall("CategoryListwithLanguage").get("pageIndex"));
        Browsing.scrollToEnd(list);
        assertTrue(AppHost.texts(list).contains("جدید تاریخ کے نوٹس 48"));

        Browsing.tap(screen, R.id.categorylist_gridCategroy, 1);
        assertEquals("تاریخ -> قدیم", label.getText().toString());
        assertEquals("11", service.lastCall("CategoryListwithLanguage").get("SubCategoryId"));
        assertEquals("تاریخ کے اوراق\nوادی سندھ کی تہذیب\n", Browsing.names(list));

        screen.findViewById(R.id.CatLng_btnLanguage).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Browsing.settle();
        assertEquals("انگریزی", ((TextView) screen.findViewById(R.id.CatLng_btnLanguage)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txtViewNoSearchFound).getVisibility());

        Browsing.tap(screen, R.id.categorylist_gridCategroy, 0);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.txtViewNoSearchFound).getVisibility());
        assertEquals("A Short History of Trade\n", Browsing.names(list));

        Browsing.tap(screen, R.id.categorylist_linear_categories, 4);
        assertEquals("Articles", ((TextView) screen.findViewById(R.id.categorylist_txtlblBook)).getText().toString());
        assertEquals("2", service.lastCall("ArticleList").get("Languageid"));
        assertEquals("Why Libraries Matter\n", Browsing.names(list));
        Browsing.tapRow(list, 0);
        Intent read = Browsing.started(screen);
        assertEquals(ViewReadArticle.class.getName(), read.getComponent().getClassName());
        assertEquals("5003", read.getStringExtra("Id"));
        assertEquals("Why Libraries Matter", ViewReadArticle.sharedArticle.ArticleTitle);
    }

    /**
     * The page count is TotalRecords over 25 rounded up: the partial last page loads and no page
     * is asked for past it; a shorter list that replaces a longer one still pages.
     */
    @Test
    public void loadsThePartialLastPageAndNothingAfterIt() throws Exception {
        ViewCategoryWithLanguage screen = Browsing.category(Browsing.home(), 0);
        RecyclerView list = screen.findViewById(R.id.categorylist_recyclerBook);
        Browsing.scrollToEnd(list);
        assertEquals(50, Browsing.rows(list));
        int calls = Browsing.calls(service, "CategoryListwithLanguage");
        Browsing.scrollToEnd(list);
        assertEquals(calls, Browsing.calls(service, "CategoryListwithLanguage"));

        Browsing.tap(screen, R.id.categorylist_gridCategroy, 2);
        assertEquals(25, Browsing.rows(list));
        Browsing.scrollToEnd(list);
        assertEquals(48, Browsing.rows(list));
        Browsing.scrollToEnd(list);
        assertTrue(AppHost.texts(list).contains("جدید تاریخ کے نوٹس 48"));
    }

}
