/*
 * Opens article 5001 through open(), which goes from Home's Articles category to its first row and
 * waits until the like count is filled in. The tests then check the text, author, like count and
 * icon, the share intent, and the font size and typeface kept in preferences. They also check that
 * the read is reported to the service once: AddedArticleids records it and PopularArticle is
 * called a single time. likes() reads the count label, icon() reads the drawable resource behind
 * the like image, and reported() turns a missing preference into "". The xhdpi qualifier fixes the
 * density at 2, so a font size of 17 becomes 34 pixels.
 */
package com.selnotro.books;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.books.database.ArticleTable;
import com.selnotro.books.model.Article;
import host.AppHost;

import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** J14: the article reader: the article stored, likes, share, font size and typeface, the read reported. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReadArticleTest extends AppTestCase {

    @Test
    public void readsAnArticleSharesItAndKeepsFontChoices() throws Exception {
        // The user is logged out, which is why the like below is refused.
        Activity reader = open(Steps.home());
        TextView text = reader.findViewById(R.id.main_text);
        assertTrue(text.getText().toString().startsWith("روزانہ تھوڑا سا مطالعہ ذہن کو تازہ رکھتا ہے۔"));
        assertEquals("علی حسن", ((TextView) reader.findViewById(R.id.readArticles_txtauthorname)).getText().toString());
        assertEquals("(10)", likes(reader));
        assertEquals(R.drawable.unlike, icon(reader));
        // The article is also stored in ArticleTable with its like count.
        assertEquals("10", ArticleTable.getArticlesByBookIds("5001").get(0).TotalLikes);
        // Commas are stripped so only a single report of 5001 passes. For example, "5001," becomes
        // "5001", while "5001,5001" would not match.
        AppHost.waitUntil(() -> "5001".equals(reported().replace(",", "")));
        assertEquals(1, calls("PopularArticle"));

        reader.findViewById(R.id.readArticles_imglike).performClick();
        AppHost.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(reader.getString(R.string.msg_Like_not_loggedin), AppHost.alertMessage());

        reader.findViewById(R.id.readArticles_imgShare).performClick();
        // The started intent wraps the ACTION_SEND intent in EXTRA_INTENT, as a chooser does.
        Intent send = Steps.started(reader).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("کتاب پڑھنے کے فائدے\nعلی حسن\nhttp://www.books.example/PageList.aspx?BookID=5001&BookTitle=The%20Benefits%20of%20Reading",
                send.getStringExtra(Intent.EXTRA_TEXT));

        // Two steps up and one down leave the size one step above where it started, which is 17.
        reader.findViewById(R.id.readbook_txtFontIncrese).performClick();
        reader.findViewById(R.id.readbook_txtFontIncrese).performClick();
        reader.findViewById(R.id.readbook_txtFontDecrese).performClick();
        assertEquals("17", Steps.pref("FONTSIZE"));
        // The view's pixel size is the stored size times the density: 17 × 2 = 34 here.
        assertEquals(17 * reader.getResources().getDisplayMetrics().density, text.getTextSize(), 0.01);

        Typeface before = text.getTypeface();
        reader.findViewById(R.id.readbook_txtFontChange).performClick();
        // Item 1 of the font dialog stores its font name and gives the text view a new Typeface
        // object.
        Steps.pick(1);
        assertEquals("Noto Nastaliq", Steps.pref("PREF_fonts"));
        assertNotSame(before, text.getTypeface());
    }

    /** Opened again, the article comes from the local table and its read is not reported twice. */
    @Test
    public void reopenedArticleComesFromTheTableAndIsReportedOnce() throws Exception {
        Activity home = Steps.home();
        Activity reader = open(home);
        // The wait lets the report land before the reader finishes, so the second open finds the
        // id already recorded.
        AppHost.waitUntil(() -> reported().contains("5001"));
        // One step up alone gives 17, as the net one step up did in the first test. The reopened
        // reader must show that kept size.
        reader.findViewById(R.id.readbook_txtFontIncrese).performClick();
        reader.finish();

        // The same intent is shown again, so the reader asks for the same article.
        Activity again = AppHost.show(reader.getIntent());
        AppHost.waitUntil(() -> likes(again).length() > 0);
        // The pause gives any late network call time to arrive before the calls are counted.
        Thread.sleep(300);
        assertEquals("(10)", likes(again));
        // ArticleDetail was called once across both opens, so the second open read the article
        // from the table.
        assertEquals(1, calls("ArticleDetail"));
        assertEquals(1, calls("PopularArticle"));
        assertEquals(17 * again.getResources().getDisplayMetrics().density,
                ((TextView) again.findViewById(R.id.main_text)).getTextSize(), 0.01);
    }

    /** Logged in, like and unlike move the icon and the count on the service and in the local table. */
    @Test
    public void likeAndUnlikeChangeIconAndCountsWhenLoggedIn() throws Exception {
        Activity reader = open(Steps.homeLoggedIn());
        reader.findViewById(R.id.readArticles_imglike).performClick();
        AppHost.waitUntil(() -> likes(reader).equals("(11)"));
        assertEquals(R.drawable.like, icon(reader));
        Map<String, String> call = service.lastCall("Like");
        // The Like call's fields are joined into one string. Type "A" marks an article and isLike
        // is "true".
        assertEquals(Steps.USER + " 5001 A true",
                call.get("UserName") + " " + call.get("bookID") + " " + call.get("type") + " " + call.get("isLike"));
        Article stored = ArticleTable.getArticlesByBookIds("5001").get(0);
        // The stored row follows the like: IsLike becomes "true" and the count rises from 10 to
        // 11.
        assertEquals("true 11", stored.IsLike + " " + stored.TotalLikes);

        reader.findViewById(R.id.readArticles_imglike).performClick();
        AppHost.waitUntil(() -> likes(reader).equals("(10)"));
        assertEquals(R.drawable.unlike, icon(reader));
        assertEquals("false", service.lastCall("Like").get("isLike"));
        stored = ArticleTable.getArticlesByBookIds("5001").get(0);
        assertEquals("false 10", stored.IsLike + " " + stored.TotalLikes);
    }

    /** Home's Articles category, its first article tapped: the reader shown with the article loaded. */
    private static Activity open(Activity home) throws Exception {
        // Tile 4 of Home's top categories is the Articles category, and row 0 of its list is
        // article 5001.
        ViewCategoryWithLanguage articles = Steps.category(home, 4);
        Steps.tapRow(articles.findViewById(R.id.categorylist_recyclerBook), 0);
        Activity reader = Steps.next(articles);
        // The like count is filled only after the article has loaded, so a non-empty label means
        // the reader is ready.
        AppHost.waitUntil(() -> likes(reader).length() > 0);
        return reader;
    }

    private static String likes(Activity reader) {
        return ((TextView) reader.findViewById(R.id.readArticles_txtTotalLike)).getText().toString();
    }

    private static int icon(Activity reader) {
        // getCreatedFromResId gives the resource id the drawable was made from, which is compared
        // with R.drawable.like or unlike.
        return shadowOf(((ImageView) reader.findViewById(R.id.readArticles_imglike)).getDrawable()).getCreatedFromResId();
    }

    /** The ids of the articles reported read, "" before the first. */
    private static String reported() {
        String ids = Steps.pref("AddedArticleids");
        return ids == null ? "" : ids;
    }
}
