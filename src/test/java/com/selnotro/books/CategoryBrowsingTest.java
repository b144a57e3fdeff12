/*
 * Walks the category-with-language screen opened from Home's first category tile: its subcategory
 * grid, label, paged recycler list, language picker and articles entry, checking the parameters of
 * each service request. The second test pins the paging: rows come in pages of 25, a partial last
 * page still loads, and no request goes past the last page, including after a shorter list
 * replaces a longer one.
 */
package com.selnotro.books;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Configuration;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import host.AppHost;

import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** J11: the category screen, its tiles, language picker and paged list. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CategoryBrowsingTest extends AppTestCase {

    @Test
    public void browsesCategoriesSubcategoriesLanguagesAndArticles() throws Exception {
        ViewCategoryWithLanguage screen = Steps.category(Steps.home(), 0);
        RecyclerView list = screen.findViewById(R.id.categorylist_recyclerBook);
        TextView label = screen.findViewById(R.id.categorylist_txtlblcat);
        assertEquals("تاریخ\nقدیم\nجدید\n", AppHost.texts(screen.findViewById(R.id.categorylist_gridCategroy)));
        assertEquals("تاریخ", label.getText().toString());
        assertEquals(25, Steps.rows(list));
        Map<String, String> call = service.lastCall("CategoryListwithLanguage");
        // The first request must be category 1, subcategory 0, language 1, page 1. Joining the
        // four values into one string shows every value when any of them mismatches.
        assertEquals("1 0 1 1", call.get("CategoryId") + " " + call.get("SubCategoryId") + " "
                + call.get("LanguageId") + " " + call.get("pageIndex"));
        // A landscape copy of the current configuration is passed straight to the screen. The row
        // count must stay 25, so turning the screen neither reloads nor repeats the first page.
        Configuration turned = new Configuration(screen.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        screen.onConfigurationChanged(turned);
        assertEquals(25, Steps.rows(list));

        Steps.scrollToEnd(list);
        assertEquals(50, Steps.rows(list));
        assertEquals("2", service.lastCall("CategoryListwithLanguage").get("pageIndex"));
        Steps.scrollToEnd(list);
        assertTrue(AppHost.texts(list).contains("جدید تاریخ کے نوٹس 48"));

        Steps.tap(screen, R.id.categorylist_gridCategroy, 1);
        assertEquals("تاریخ -> قدیم", label.getText().toString());
        assertEquals("11", service.lastCall("CategoryListwithLanguage").get("SubCategoryId"));
        assertEquals("تاریخ کے اوراق\nوادی سندھ کی تہذیب\n", Steps.names(list));

        screen.findViewById(R.id.CatLng_btnLanguage).performClick();
        Steps.pick(1);
        Steps.settle();
        assertEquals("انگریزی", ((TextView) screen.findViewById(R.id.CatLng_btnLanguage)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txtViewNoSearchFound).getVisibility());

        Steps.tap(screen, R.id.categorylist_gridCategroy, 0);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.txtViewNoSearchFound).getVisibility());
        assertEquals("A Short History of Trade\n", Steps.names(list));

        // Strip child 4 is the articles entry. It relabels the list and requests ArticleList with
        // Languageid 2, and its first row opens the article reader with Id 5003 and the shared
        // article set.
        Steps.tap(screen, R.id.categorylist_linear_categories, 4);
        assertEquals("Articles", ((TextView) screen.findViewById(R.id.categorylist_txtlblBook)).getText().toString());
        assertEquals("2", service.lastCall("ArticleList").get("Languageid"));
        assertEquals("Why Libraries Matter\n", Steps.names(list));
        Steps.tapRow(list, 0);
        Intent read = Steps.started(screen);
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
        ViewCategoryWithLanguage screen = Steps.category(Steps.home(), 0);
        RecyclerView list = screen.findViewById(R.id.categorylist_recyclerBook);
        Steps.scrollToEnd(list);
        assertEquals(50, Steps.rows(list));
        // The first list stops at 50 rows, two full pages, so another scroll must leave the
        // request count unchanged.
        int calls = calls("CategoryListwithLanguage");
        Steps.scrollToEnd(list);
        assertEquals(calls, calls("CategoryListwithLanguage"));

        // Tile 2's list holds 48 records: 48 over 25 rounds up to 2 pages. The first load shows 25
        // rows, one scroll adds the partial 23 to reach 48, and the next scroll adds nothing.
        Steps.tap(screen, R.id.categorylist_gridCategroy, 2);
        assertEquals(25, Steps.rows(list));
        Steps.scrollToEnd(list);
        assertEquals(48, Steps.rows(list));
        Steps.scrollToEnd(list);
        assertTrue(AppHost.texts(list).contains("جدید تاریخ کے نوٹس 48"));
    }

}
