/*
 * Opens the info dialog of books in the category list and checks its buttons. A free book shows
 * one Open button that starts Book details. A subscription book shows a price button per period;
 * logged out, buying alerts that a login is needed and starts nothing. Logged in, a book bought on
 * the service shows Open in both the list and the dialog. A one-off price opens Payment carrying
 * the book, product, amount and purchase types.
 */
package com.selnotro.books;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import host.AppHost;

import java.time.LocalDateTime;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** J7: a book tapped in a list opens its info dialog: Open, or one price button per subscription. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OpenBookTest extends AppTestCase {

    @Test
    public void freeBookOpensDetailsAndPaidBookNeedsLoginToBuy() throws Exception {
        ViewCategoryWithLanguage screen = Steps.category(Steps.home(), 0);
        RecyclerView list = screen.findViewById(R.id.categorylist_recyclerBook);
        // Each list row shows its price label above the name: Free for a free book, or the amount
        // padded with spaces.
        assertTrue(AppHost.texts(list).startsWith("Free\nتاریخ کے اوراق\n PKR 50 \nوادی سندھ کی تہذیب\n"));

        Steps.tapRow(list, 0);
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("تاریخ کے اوراق\nاحمد علی\nبرصغیر کی تاریخ کا مختصر جائزہ۔\nOpen\n", AppHost.texts(info.getWindow().getDecorView()));
        info.findViewById(R.id.row_bookamt_btnAmount).performClick();
        Intent details = Steps.started(screen);
        assertEquals(ViewBookDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("1001", ViewBookDetails.selectedBook.BookID);

        Steps.tapRow(list, 1);
        Dialog prices = ShadowDialog.getLatestDialog();
        assertEquals("Weekly\nPKR 50\nMonthly\nPKR 150\nYearly\nPKR 1000\n",
                AppHost.texts(prices.findViewById(R.id.dialog_bookinfo_lnrDynamicAmt)));
        ((ViewGroup) prices.findViewById(R.id.dialog_bookinfo_lnrDynamicAmt)).getChildAt(1)
                .findViewById(R.id.row_bookamt_btnAmount).performClick();
        // The alert shows after the click is handled, so the test waits for it before comparing
        // the message and confirming no activity started.
        AppHost.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(screen.getString(R.string.msg_purchasebook_not_loggedin), AppHost.alertMessage());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** Logged in: a bought book opens; a one-off price opens Payment with the subscription's extras. */
    @Test
    public void loggedInBoughtBookOpensAndPriceOpensPayment() throws Exception {
        // The purchase of 1002 is recorded on the service before Home loads, so its list label and
        // dialog read Open instead of prices.
        service.purchase(Steps.USER, "1002", 3, LocalDateTime.now());
        ViewCategoryWithLanguage screen = Steps.category(Steps.homeLoggedIn(), 0);
        RecyclerView list = screen.findViewById(R.id.categorylist_recyclerBook);
        assertTrue(AppHost.texts(list).startsWith("Free\nتاریخ کے اوراق\nOpen\nوادی سندھ کی تہذیب\n"));
        Steps.tapRow(list, 1);
        assertEquals("Open\n", AppHost.texts(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bookinfo_lnrDynamicAmt)));

        // Strip child 1 with the second language narrows the list to one book that has a single
        // price, shown as one Price button.
        Steps.tap(screen, R.id.categorylist_linear_categories, 1);
        screen.findViewById(R.id.CatLng_btnLanguage).performClick();
        Steps.pick(1);
        Steps.settle();
        assertEquals(" PKR 200 \nSongs of the River\n", AppHost.texts(list));
        Steps.tapRow(list, 0);
        Dialog prices = ShadowDialog.getLatestDialog();
        assertEquals("Price\nPKR 200\n", AppHost.texts(prices.findViewById(R.id.dialog_bookinfo_lnrDynamicAmt)));
        prices.findViewById(R.id.row_bookamt_btnAmount).performClick();
        Intent payment = Steps.started(screen);
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        // The extras are joined into one string: book 1005, its product id, amount 200, and the
        // purchase type and subtype values 2 and 0 as the app passes them.
        assertEquals("1005 book1005.full 200 2 0", payment.getStringExtra("BookId") + " " + payment.getStringExtra("ProductId")
                + " " + payment.getStringExtra("Amount") + " " + payment.getStringExtra("purcheshType")
                + " " + payment.getStringExtra("subscriptionSubType"));
        assertEquals("1005", PaymentActivity.selectedBook.BookID);
    }
}
