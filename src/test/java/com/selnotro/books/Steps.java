package com.selnotro.books;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import host.AppHost;

import java.util.Set;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** What a user does on the account and home screens, for the tests of jobs J2-J6 and J17-J19. */
final class Steps {

    static final String USER = "reader@example.com";
    static final String PASSWORD = "secret1";

    private Steps() {
    }

    /** Waits for the screen that an activity starts and shows it. */
    static Activity next(Activity from) throws InterruptedException {
        Intent[] next = new Intent[1];
        AppHost.waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return AppHost.show(next[0]);
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    /** Waits until the newest alert tells the message. */
    static void expectAlert(String message) throws InterruptedException {
        try {
            AppHost.waitUntil(() -> message.equals(AppHost.alertMessage()));
        } catch (AssertionError e) {
            assertEquals(message, AppHost.alertMessage());
        }
    }

    /** From the Login screen: types the user and password and taps Login. */
    static void logIn(Activity login, String user, String password) {
        View root = login.getWindow().getDecorView();
        type(root, R.id.LoginScrn_edtUsername, user);
        type(root, R.id.LoginScrn_edtPassword, password);
        click(root, R.id.LoginScrn_txtLogin);
    }

    /** First start, Login as the registered reader, and Home with its first sync done. */
    static ViewHomePage homeLoggedIn() throws InterruptedException {
        Activity login = AppHost.launch();
        logIn(login, USER, PASSWORD);
        return home(next(login));
    }

    /** Waits until Home's sync thread is done and its page is drawn. */
    static ViewHomePage home(Activity activity) throws InterruptedException {
        ViewHomePage home = (ViewHomePage) activity;
        ViewGroup grid = home.findViewById(R.id.HomePage_GridCategoriesTopNine);
        idle();
        AppHost.waitUntil(() -> grid.getChildCount() > 0);
        return home;
    }

    /** Threads alive before the test began, which idle() does not wait for. */
    private static Set<Thread> before = Set.of();

    static void begin() {
        before = Set.copyOf(Thread.getAllStackTraces().keySet());
    }

    /** Waits until the app's own background threads of this test have ended, then runs what they posted. */
    static void idle() throws InterruptedException {
        AppHost.waitUntil(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.isAlive() && !before.contains(t) && t.getName().matches("Thread-\\d+")));
        AppHost.waitUntil(() -> true);
    }

    /** Opens the common menu from the header and taps one of its entries. */
    static Dialog menu(Activity activity, int entry) {
        click(activity.getWindow().getDecorView(), R.id.common_headerbtnCommonMenu);
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(entry).performClick();
        return menu;
    }

    static String menuText(Dialog menu, int id) {
        return ((TextView) menu.findViewById(id)).getText().toString();
    }

    static AlertDialog latestAlert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String pref(Activity activity, String key) {
        return com.selnotro.books.common.CommonUtils.getPreference(activity, key);
    }

    /** Statics the home page sets, which would outlive the test. */
    static void reset() {
        ViewHomePage.allCategories = null;
        ViewHomePage.subCategories = null;
        ViewHomePage.languages = null;
    }
}
