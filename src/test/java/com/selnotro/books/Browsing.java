package com.selnotro.books;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bookservice.BookService;
import host.AppHost;

import java.util.Collections;

import org.robolectric.shadows.ShadowDialog;

/** The user's steps the browsing, search and article tests share. */
final class Browsing {

    static final String USER = "reader@example.com";

    private Browsing() {
    }

    /** First start, login skipped: Home, with the home page loaded. */
    static Activity home() throws Exception {
        Activity login = AppHost.launch();
        login.findViewById(R.id.LoginScrn_txtSkip).performClick();
        return homeFrom(login);
    }

    /** First start, logged in as the catalogue's reader: Home, with the home page loaded. */
    static Activity loggedInHome() throws Exception {
        return logIn(AppHost.launch());
    }

    /** Logs the reader in on the Login screen: Home, with the home page loaded. */
    static Activity logIn(Activity login) throws Exception {
        ((TextView) login.findViewById(R.id.LoginScrn_edtUsername)).setText(USER);
        ((TextView) login.findViewById(R.id.LoginScrn_edtPassword)).setText("secret1");
        login.findViewById(R.id.LoginScrn_txtLogin).performClick();
        return homeFrom(login);
    }

    private static Activity homeFrom(Activity login) throws Exception {
        Activity home = AppHost.show(started(login));
        ViewGroup grid = home.findViewById(R.id.HomePage_GridCategoriesTopNine);
        AppHost.waitUntil(() -> grid.getChildCount() > 0);
        return home;
    }

    /** The intent the activity starts next, once its background work has started it. */
    static Intent started(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        AppHost.waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Home's category tile at the index -> the category screen with its first page shown. */
    static ViewCategoryWithLanguage category(Activity home, int tile) throws Exception {
        ((ViewGroup) home.findViewById(R.id.HomePage_GridCategoriesTopNine)).getChildAt(tile).performClick();
        ViewCategoryWithLanguage screen = (ViewCategoryWithLanguage) AppHost.show(started(home));
        settle();
        return screen;
    }

    /** Clicks the child at the index of a container (a tile, a strip entry) and waits for its load. */
    static void tap(Activity activity, int containerId, int index) throws InterruptedException {
        View child = ((ViewGroup) activity.findViewById(containerId)).getChildAt(index);
        boolean wrapped = !child.hasOnClickListeners() && child instanceof ViewGroup;
        (wrapped ? ((ViewGroup) child).getChildAt(0) : child).performClick();
        settle();
    }

    /** Lets the screen's loads finish: no loading dialog left open. */
    static void settle() throws InterruptedException {
        AppHost.waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return !(d instanceof ProgressDialog && d.isShowing());
        });
    }

    /** Scrolls the list to its end, as a finger does, and waits for what that loads. */
    static void scrollToEnd(RecyclerView list) throws InterruptedException {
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
        for (int i = 0; i < list.getChildCount(); i++) {
            sb.append(((TextView) list.getChildAt(i).findViewById(R.id.row_book_list_txtBookName)).getText()).append('\n');
        }
        return sb.toString();
    }

    /** The row at the adapter position, brought on screen and tapped. */
    static void tapRow(RecyclerView list, int position) throws InterruptedException {
        list.scrollToPosition(position);
        AppHost.waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        AppHost.waitUntil(() -> true);
    }

    /** Opens the header's menu and taps an entry. */
    static void menu(Activity activity, int entryId) throws InterruptedException {
        activity.findViewById(R.id.common_headerbtnCommonMenu).performClick();
        ShadowDialog.getLatestDialog().findViewById(entryId).performClick();
        AppHost.waitUntil(() -> true);
    }

    static int calls(BookService service, String method) {
        return Collections.frequency(service.calls(), method);
    }

    /** Resets the app statics these screens set. */
    static void reset() {
        ViewCategoryWithLanguage.categoryId = -99;
        ViewCategoryWithLanguage.subCategoryId = 0;
        ViewCategoryList_old.selectedCategoryId = -99;
        ViewHomePage.allCategories = null;
        ViewHomePage.languages = null;
        ViewReadArticle.sharedArticle = null;
        ViewBookDetails.selectedBook = null;
        PaymentActivity.selectedBook = null;
        ViewMoreApps.instance = null;
    }
}
