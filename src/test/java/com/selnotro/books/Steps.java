/*
 * Acts as the user for the tests and waits for the app's answers: launching and skipping or
 * passing Login to reach Home, tapping tiles, rows, menus and alert items, and reading
 * preferences. Most waits poll through AppHost.waitUntil. idle() also waits for the app's own
 * threads, which needs begin() at the start of each test to record the threads already alive.
 * next() chains started() and AppHost.show, so callers get the new screen shown. reset() clears
 * static fields that the screens set and that would otherwise carry over into later tests.
 */
package com.selnotro.books;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.ads.AdView;
import host.AppHost;

import com.selnotro.books.common.CommonUtils;

import java.time.Duration;
import java.util.Set;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** What a user does in the app, and the waits for what the app does in turn, shared by the tests. */
final class Steps {

    /** The catalogue's registered reader. */
    static final String USER = "reader@example.com";
    static final String PASSWORD = "secret1";

    private Steps() {
    }

    /** The intent the activity starts next, once its background work has started it. */
    static Intent started(Activity from) throws InterruptedException {
        // getNextStartedActivity removes the intent it returns, so the polled value is kept in an
        // array the lambda can write to.
        Intent[] next = new Intent[1];
        AppHost.waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for the screen that an activity starts and shows it. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) throws InterruptedException {
        // The cast is unchecked. A wrong T fails with ClassCastException where the caller assigns
        // the result.
        return (T) AppHost.show(started(from));
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    /** Holds a finger on the view past the long-press time, then lifts it, as a user does. */
    static void longPress(View view) {
        // The down event is sent, then the main looper's clock is advanced past the tap and
        // long-press timeouts so the posted long-press runs. The up event is sent at the new time.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout()));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the newest alert tells the message. */
    static void expectAlert(String message) throws InterruptedException {
        // If the wait gives up with an AssertionError, assertEquals fails again, now showing the
        // alert text actually present.
        try {
            AppHost.waitUntil(() -> message.equals(AppHost.alertMessage()));
        } catch (AssertionError e) {
            assertEquals(message, AppHost.alertMessage());
        }
    }

    static AlertDialog latestAlert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps the newest alert's positive button. */
    static void confirm() {
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Taps an item of the newest alert's list: Books (0) or Articles (1) in the type dialog, a language, a font. */
    static void pick(int item) {
        // clickOnItem taps the item by position in the alert's list.
        shadowOf(latestAlert()).clickOnItem(item);
    }

    /** From the Login screen: types the user and password and taps Login. */
    static void logIn(Activity login, String user, String password) {
        // The decor view lets findViewById reach any view in the window.
        View root = login.getWindow().getDecorView();
        type(root, R.id.LoginScrn_edtUsername, user);
        type(root, R.id.LoginScrn_edtPassword, password);
        click(root, R.id.LoginScrn_txtLogin);
    }

    /** First start, login skipped: Home with its first sync done. */
    static ViewHomePage home() throws InterruptedException {
        Activity login = AppHost.launch();
        // Skip leaves the user logged out. The screen it starts is Home.
        click(login.getWindow().getDecorView(), R.id.LoginScrn_txtSkip);
        return home(next(login));
    }

    /** First start, Login as the registered reader, and Home with its first sync done. */
    static ViewHomePage homeLoggedIn() throws InterruptedException {
        return homeLoggedIn(AppHost.launch());
    }

    /** Logs the registered reader in on the Login screen: Home with its first sync done. */
    static ViewHomePage homeLoggedIn(Activity login) throws InterruptedException {
        logIn(login, USER, PASSWORD);
        return home(next(login));
    }

    /** Waits until Home's sync thread is done and its page is drawn. */
    static ViewHomePage home(Activity activity) throws InterruptedException {
        ViewHomePage home = (ViewHomePage) activity;
        ViewGroup grid = home.findViewById(R.id.HomePage_GridCategoriesTopNine);
        // idle() comes first, so the sync thread has ended before the test waits for the category
        // grid to fill.
        idle();
        AppHost.waitUntil(() -> grid.getChildCount() > 0);
        return home;
    }

    /** Threads alive before the test began, which idle() does not wait for. */
    private static Set<Thread> before = Set.of();

    static void begin() {
        // A copy of the threads alive now. Until this runs, before is empty and every matching
        // thread counts.
        before = Set.copyOf(Thread.getAllStackTraces().keySet());
    }

    /** Waits until the app's own background threads of this test have ended, then runs what they posted. */
    static void idle() throws InterruptedException {
        // "Thread-" followed by a number is Java's default name for a thread created without a
        // name, so the wait covers the unnamed threads the app starts.
        AppHost.waitUntil(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.isAlive() && !before.contains(t) && t.getName().matches("Thread-\\d+")));
        AppHost.waitUntil(() -> true);
    }

    /** Whether the screen shows one ad, and still one after the user leaves it and comes back. */
    static boolean showsOneAd(Activity activity) {
        // The pause and resume check that coming back does not add a second ad: exactly one child,
        // an AdView, must remain.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnResume(activity);
        ViewGroup slot = activity.findViewById(R.id.linear_GoogleAds);
        return slot.getVisibility() == View.VISIBLE && slot.getChildCount() == 1 && slot.getChildAt(0) instanceof AdView;
    }

    /** Opens the common menu from the header, taps one of its entries and runs what it posted. */
    static Dialog menu(Activity activity, int entry) throws InterruptedException {
        click(activity.getWindow().getDecorView(), R.id.common_headerbtnCommonMenu);
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(entry).performClick();
        // A wait whose condition is already true is how these helpers let posted main-thread work
        // run before going on.
        AppHost.waitUntil(() -> true);
        return menu;
    }

    static String menuText(Dialog menu, int id) {
        return ((TextView) menu.findViewById(id)).getText().toString();
    }

    /** The app's preference, or null. */
    static String pref(String key) {
        // The application context reads the same preferences the screens write.
        return CommonUtils.getPreference(RuntimeEnvironment.getApplication(), key);
    }

    /**
     * Taps Home's editors' choice tile (0: 1008, 1: article 5001, 2: paid 1005, 3: 1006); for a
     * free book, taps "Open" in its dialog and waits for the details to load.
     */
    static ViewBookDetails openDetails(ViewHomePage home, int tile) throws InterruptedException {
        ViewGroup editors = home.findViewById(R.id.homepage_girdLayoutEditorsChoice);
        editors.getChildAt(tile).performClick();
        // For a free book the amount button reads "Open". For paid tile 2 this click leads to
        // payment instead, so callers use the other tiles.
        ShadowDialog.getLatestDialog().findViewById(R.id.row_bookamt_btnAmount).performClick();
        ViewBookDetails details = next(home);
        ListView index = details.findViewById(R.id.bookDetails_listIndex);
        // The index adapter is set only once the details have loaded.
        AppHost.waitUntil(() -> index.getAdapter() != null);
        return details;
    }

    /** Home's category tile at the index -> the category screen with its first page shown. */
    static ViewCategoryWithLanguage category(Activity home, int tile) throws InterruptedException {
        ((ViewGroup) home.findViewById(R.id.HomePage_GridCategoriesTopNine)).getChildAt(tile).performClick();
        ViewCategoryWithLanguage screen = next(home);
        settle();
        return screen;
    }

    /** Clicks the child at the index of a container (a tile, a strip entry) and waits for its load. */
    static void tap(Activity activity, int containerId, int index) throws InterruptedException {
        View child = ((ViewGroup) activity.findViewById(containerId)).getChildAt(index);
        // Some tiles carry their listener on their first child rather than on the tile, so the
        // click goes to that child.
        boolean wrapped = !child.hasOnClickListeners() && child instanceof ViewGroup;
        (wrapped ? ((ViewGroup) child).getChildAt(0) : child).performClick();
        settle();
    }

    /** Lets the screen's loads finish: no loading dialog left open. */
    static void settle() throws InterruptedException {
        AppHost.waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Only an open ProgressDialog counts as loading. Other dialogs, and a dismissed
            // progress dialog, let the wait end.
            return !(d instanceof ProgressDialog && d.isShowing());
        });
    }

    /** Scrolls the list to its end, as a finger does, and waits for what that loads. */
    static void scrollToEnd(RecyclerView list) throws InterruptedException {
        // The large offset reaches the end whatever the list's length, because RecyclerView stops
        // scrolling at its end.
        list.scrollBy(0, 1000000);
        settle();
    }

    /** How many rows the list holds. */
    static int rows(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    /** The names of the rows on screen, in order. */
    static String names(RecyclerView list) {
        StringBuilder sb = new StringBuilder();
        // Only rows laid out on screen are read, so rows scrolled off are left out.
        for (int i = 0; i < list.getChildCount(); i++) {
            sb.append(((TextView) list.getChildAt(i).findViewById(R.id.row_book_list_txtBookName)).getText()).append('\n');
        }
        return sb.toString();
    }

    /** The row at the adapter position, brought on screen and tapped. */
    static void tapRow(RecyclerView list, int position) throws InterruptedException {
        // A view holder exists only for a laid-out row, so the list is scrolled first and the test
        // waits for it.
        list.scrollToPosition(position);
        AppHost.waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        AppHost.waitUntil(() -> true);
    }

    /** Resets the app statics the screens set, which would outlive the test. */
    static void reset() {
        // These are the values the tests start from.
        ViewCategoryWithLanguage.categoryId = -99;
        ViewCategoryWithLanguage.subCategoryId = 0;
        ViewCategoryList_old.selectedCategoryId = -99;
        ViewHomePage.allCategories = null;
        ViewHomePage.subCategories = null;
        ViewHomePage.languages = null;
        ViewReadArticle.sharedArticle = null;
        ViewBookDetails.selectedBook = null;
        PaymentActivity.selectedBook = null;
        ViewMoreApps.instance = null;
    }
}
