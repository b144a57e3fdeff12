/*
 * Drives the Go Pro and book-purchase screens, arming a purchase with
 * BillingHelper.setTestPurchase before the tap that starts billing. clearPurchase drops it after
 * each test, so one test's purchase cannot complete the next. Results are read from the
 * preferences PREF_ISUPGRADE, PREF_PURCHASED_BOOK and
 * PREF_PURCHASED_BOOK_BUT_NOT_CONFIRMED_ON_SERVER, and from the calls the service recorded. The
 * last test stops the service so that a bought book stays pending, as a JSON PurchaseRequest,
 * until Home is shown again and confirms it.
 */
package com.selnotro.books;

import static com.selnotro.books.Steps.USER;
import static com.selnotro.books.Steps.expectAlert;
import static com.selnotro.books.Steps.menu;
import static com.selnotro.books.Steps.next;
import static com.selnotro.books.Steps.pref;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import bookservice.BookService;
import host.AppHost;

import com.google.gson.Gson;
import com.selnotro.books.billing.BillingHelper;
import com.selnotro.books.billing.BillingPurchase;
import com.selnotro.books.common.CommonUtils;
import com.selnotro.books.model.PurchaseRequest;

import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J22 Go Pro and J23 buying a book, through the billing stand-in. */
public class PurchaseTest extends AppTestCase {

    @After
    public void clearPurchase() {
        BillingHelper.clearTestPurchase();
    }

    /** Taps Home's paid book 1005 and the price button of its dialog; returns the button's text. */
    private static String tapPrice(ViewHomePage home) {
        ((ViewGroup) home.findViewById(R.id.homepage_girdLayoutEditorsChoice)).getChildAt(2).performClick();
        // The text is read before the click, because the click moves on to the payment screen.
        TextView price = ShadowDialog.getLatestDialog().findViewById(R.id.row_bookamt_btnAmount);
        String text = price.getText().toString();
        price.performClick();
        return text;
    }

    private static boolean purchased(String bookId) {
        // PREF_PURCHASED_BOOK holds comma-separated ids and is null before any purchase. Whole ids
        // are matched, so "1005,1008" contains "1005" but "10050" would not.
        String ids = pref("PREF_PURCHASED_BOOK");
        return ids != null && Arrays.asList(ids.split(",")).contains(bookId);
    }

    @Test
    public void goProWithAPurchaseMakesTheUserPro() throws Exception {
        ViewHomePage home = Steps.homeLoggedIn();
        menu(home, R.id.xml_commonMenu_rltvGotoPro);
        ViewGoToPro goPro = next(home);
        // Before billing, the flag is stored as "false", not null.
        assertEquals("false", pref("PREF_ISUPGRADE"));
        // Arming the purchase before the tap lets the billing flow find the "upgrade" product as
        // bought.
        BillingHelper.setTestPurchase(new BillingPurchase("upgrade"));
        goPro.findViewById(R.id.gotopro_btnGotoPro).performClick();
        assertEquals("true", pref("PREF_ISUPGRADE"));
        expectAlert(goPro.getString(R.string.msg_success_upgraded));
        assertEquals(USER, service.lastCall("Payment").get("UserName"));
    }

    @Test
    public void goProRefusesLoggedOutUnpaidAndAlreadyProUsers() throws Exception {
        ViewHomePage home = Steps.home();
        menu(home, R.id.xml_commonMenu_rltvGotoPro);
        ViewGoToPro goPro = next(home);
        goPro.findViewById(R.id.gotopro_btnGotoPro).performClick();
        // A logged-out user is refused first, before any billing.
        expectAlert(goPro.getString(R.string.msg_gotopro_not_loggedin));

        // This logs in through the preferences alone. With no purchase armed, payment fails and
        // the flag stays "false".
        CommonUtils.savePreference(goPro, "ISLOGGEDIN", "true");
        CommonUtils.savePreference(goPro, "USERNAME", USER);
        goPro.findViewById(R.id.gotopro_btnGotoPro).performClick();
        expectAlert(goPro.getString(R.string.msg_purchase_book_error_on_payment));
        assertEquals("false", pref("PREF_ISUPGRADE"));

        // An already-pro user is turned away too. None of the three taps reached the service's
        // Payment call.
        CommonUtils.savePreference(goPro, "PREF_ISUPGRADE", "true");
        goPro.findViewById(R.id.gotopro_btnGotoPro).performClick();
        expectAlert(goPro.getString(R.string.msg_already_upgraded));
        assertFalse(service.calls().contains("Payment"));
    }

    @Test
    public void aBoughtBookIsConfirmedListedAsPurchasedAndOpened() throws Exception {
        ViewHomePage home = Steps.homeLoggedIn();
        BillingHelper.setTestPurchase(new BillingPurchase("book1005.full"));
        // The tile's dialog shows the book's price, here "PKR 200", before the tap leads to
        // PaymentActivity.
        assertEquals("PKR 200", tapPrice(home));
        PaymentActivity payment = next(home);
        // PaymentActivity opens the details from background work, so the test waits for the
        // started intent before reading it.
        AppHost.waitUntil(() -> shadowOf(payment).peekNextStartedActivity() != null);
        assertEquals(ViewBookDetails.class.getName(), shadowOf(payment).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1005", ViewBookDetails.selectedBook.BookID);
        Map<String, String> confirmed = service.lastCall("ConfirmPurcheseBook");
        assertEquals(USER, confirmed.get("UserName"));
        assertEquals("1005", confirmed.get("BookId"));
        assertEquals("book1005.full", confirmed.get("ProductId"));
        assertEquals("200", confirmed.get("Amount"));
        // These are the purchase and subscription types exactly as the service received them.
        assertEquals("2", confirmed.get("purcheshType"));
        assertEquals("0", confirmed.get("subscriptionSubType"));
        // After a confirmed purchase the pending record is cleared to "". In the unpaid test it is
        // never written and stays null.
        assertEquals("", pref("PREF_PURCHASED_BOOK_BUT_NOT_CONFIRMED_ON_SERVER"));
        assertTrue(purchased("1005"));

        // Home's list still says unpaid; the purchased-book list now gives the "Open" dialog.
        ((ViewGroup) home.findViewById(R.id.homepage_girdLayoutEditorsChoice)).getChildAt(2).performClick();
        TextView open = ShadowDialog.getLatestDialog().findViewById(R.id.row_bookamt_btnAmount);
        assertEquals(home.getString(R.string.Open), open.getText().toString());
    }

    @Test
    public void anUnpaidPurchaseKeepsNothing() throws Exception {
        ViewHomePage home = Steps.homeLoggedIn();
        tapPrice(home);
        PaymentActivity payment = next(home);
        expectAlert(payment.getString(R.string.msg_purchase_book_error_on_payment));
        // No details screen starts, the book is not stored, and nothing is sent for confirmation.
        assertNull(shadowOf(payment).getNextStartedActivity());
        assertFalse(purchased("1005"));
        assertNull(pref("PREF_PURCHASED_BOOK_BUT_NOT_CONFIRMED_ON_SERVER"));
        assertFalse(service.calls().contains("ConfirmPurcheseBook"));
    }

    @Test
    public void aPurchaseTheServiceMissedStaysPendingUntilHomeConfirmsIt() throws Exception {
        ViewHomePage home = Steps.homeLoggedIn();
        BillingHelper.setTestPurchase(new BillingPurchase("book1005.full"));
        // The port is kept before stopping, so the HTTP proxy properties can point requests at an
        // address where nothing listens and the confirmation call fails.
        int port = service.port();
        service.stop();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port)); // nothing answers there now
        tapPrice(home);
        PaymentActivity payment = next(home);
        AppHost.waitUntil(() -> shadowOf(payment).peekNextStartedActivity() != null);
        // The purchase is still kept locally, and the unconfirmed request is stored as JSON with
        // the book, product and user.
        assertTrue(purchased("1005"));
        PurchaseRequest pending = new Gson().fromJson(pref("PREF_PURCHASED_BOOK_BUT_NOT_CONFIRMED_ON_SERVER"), PurchaseRequest.class);
        assertEquals("1005", pending.BookId);
        assertEquals("book1005.full", pending.ProductId);
        assertEquals(USER, pending.UserName);

        // With a new service running, showing Home again sends the pending confirmation. The
        // pending record then reads "" again.
        service = BookService.start();
        AppHost.show(new Intent(home, ViewHomePage.class));
        AppHost.waitUntil(() -> "".equals(pref("PREF_PURCHASED_BOOK_BUT_NOT_CONFIRMED_ON_SERVER")));
        assertEquals("1005", service.lastCall("ConfirmPurcheseBook").get("BookId"));
        assertEquals("0", service.lastCall("ConfirmPurcheseBook").get("subscriptionSubType"));
    }
}
