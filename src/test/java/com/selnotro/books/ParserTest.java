/*
 * Checks how the JSON parsers treat server answers that leave keys out or have the wrong shape.
 * The sync and login answers go through CommonUtils.parseObject and parseList. Home-page answers
 * go through ResponseParser.parseBookList and parseCategories. For those, home() builds the nested
 * form the parser reads: the dataset JSON escaped into a string under NewDataSet. Each assert
 * fixes one outcome: a default value, a null, an empty list or an exception.
 */
package com.selnotro.books;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.selnotro.books.common.CommonUtils;
import com.selnotro.books.model.Book;
import com.selnotro.books.model.SyncStatus;
import com.selnotro.books.model.UserStatus;
import com.selnotro.books.parser.ResponseParser;

import java.util.List;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The error paths of the parsers that log in, the sync and the home page rest on. */
@RunWith(RobolectricTestRunner.class)
public class ParserTest {

    @Test
    public void syncAndLogInAnswersWithKeysLeftOut() throws Exception {
        SyncStatus sync = CommonUtils.parseObject(new SyncStatus(),
                "{\"DocumentElement\":{\"SyncStatus\":{\"Deletedbook\":\"\",\"Likebook\":\"7\",\"UnLikebook\":\"\"}}}");
        // Deletedbook is present but empty, so it stays "". SaveBook and BookLikeCount are absent
        // and come back null.
        assertEquals("", sync.Deletedbook);
        assertNull(sync.SaveBook);
        assertNull(sync.BookLikeCount);
        // IsPro and ispanic are not in the answer either, yet they read "false" rather than null.
        assertEquals("false", sync.IsPro);
        assertEquals("false", sync.ispanic);

        assertTrue(CommonUtils.parseList(new UserStatus(), "{\"DocumentElement\":{\"Item\":[]}}").isEmpty());
        // An empty Item array gives an empty list, but a DocumentElement that is an array instead
        // of an object throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> CommonUtils.parseList(new UserStatus(), "{\"DocumentElement\":[]}"));
    }

    /**
     * Escapes every quote of {"key":[items]} so the dataset travels as a string. For example,
     * home("K", "") gives {"NewDataSet":"{\"K\":[]}"}.
     */
    private static String home(String key, String items) {
        return "{\"NewDataSet\":\"" + ("{\"" + key + "\":[" + items + "]}").replace("\"", "\\\"") + "\"}";
    }

    @Test
    public void homePageItemsNeedTheirKeys() throws Exception {
        // These are the keys every item shares. The trailing comma lets each case append its own
        // last keys.
        String book = "\"MaterialId\":\"7\",\"AuthorName\":\"A\",\"CoverImage\":\"c\",\"MaterialTitle\":\"T\","
                + "\"ShortDescription\":\"S\",\"ispurchased\":\"False\",";
        // A free item (PurchaseType "0") parses without Amount or PaymentOption, which come back
        // null, and without TotalLikes, which becomes "".
        List<Book> free = ResponseParser.parseBookList(home("EditorChoice", "{" + book + "\"PurchaseType\":\"0\"}"), "EditorChoice");
        assertNull(free.get(0).Amount);
        assertNull(free.get(0).PaymentOption);
        assertEquals("", free.get(0).TotalLikes);

        // A paid item (PurchaseType "1") that has Amount but no PaymentOption fails, so paid items
        // need more keys than free ones.
        assertThrows(JSONException.class, () -> ResponseParser.parseBookList(
                home("EditorChoice", "{" + book + "\"PurchaseType\":\"1\",\"Amount\":\"50\"}"), "EditorChoice"));
        // An item with no PurchaseType at all also fails.
        assertThrows(JSONException.class, () -> ResponseParser.parseBookList(home("EditorChoice", "{" + book + "}"), "EditorChoice"));
        assertThrows(JSONException.class, () -> ResponseParser.parseCategories(
                home("TopNineCategory", "{\"CatId\":\"1\",\"CategoryName\":\"H\",\"UrduCategoryName\":\"U\",\"CoverImage\":\"c\"}"), "TopNineCategory"));
        // Asking for a key the dataset does not hold throws instead of returning an empty list.
        assertThrows(JSONException.class, () -> ResponseParser.parseBookList(home("Other", ""), "EditorChoice"));
    }
}
