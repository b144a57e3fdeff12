package com.selnotro.books;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ListView;

import host.AppHost;

import com.selnotro.books.common.CommonUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The steps a user takes through the app, shared by the tests of books, reading and purchases. */
final class AppSteps {

    static final String USER = "reader@example.com";

    private AppSteps() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static String pref(String key) {
        return CommonUtils.getPreference(context(), key);
    }

    /** Starts the app on Home, logged in as the catalogue's reader or not, and waits for its sync. */
    static ViewHomePage home(boolean loggedIn) throws Exception {
        CommonUtils.savePreference(context(), "ISFIRSTTIME", "false");
        if (loggedIn) {
            CommonUtils.savePreference(context(), "ISLOGGEDIN", "true");
            CommonUtils.savePreference(context(), "USERNAME", USER);
        }
        ViewHomePage home = (ViewHomePage) AppHost.launch();
        ViewGroup editors = home.findViewById(R.id.homepage_girdLayoutEditorsChoice);
        AppHost.waitUntil(() -> editors.getChildCount() == 4 && pref("LASTUPDATEDATE") != null);
        return home;
    }

    /** Shows the activity that `from` started last. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) {
        return (T) AppHost.show(shadowOf(from).getNextStartedActivity());
    }

    /**
     * Taps Home's editors' choice tile (0: 1008, 1: article 5001, 2: paid 1005, 3: 1006); for a
     * free book, taps "Open" in its dialog and waits for the details to load.
     */
    static ViewBookDetails openDetails(ViewHomePage home, int tile) throws Exception {
        ViewGroup editors = home.findViewById(R.id.homepage_girdLayoutEditorsChoice);
        editors.getChildAt(tile).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.row_bookamt_btnAmount).performClick();
        ViewBookDetails details = next(home);
        ListView index = details.findViewById(R.id.bookDetails_listIndex);
        AppHost.waitUntil(() -> index.getAdapter() != null);
        return details;
    }

    /** Opens the common menu from the header and taps one of its entries. */
    static void menu(Activity activity, int entry) {
        activity.findViewById(R.id.common_headerbtnCommonMenu).performClick();
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
    }

    /** Picks Books (0) or Articles (1) in the type dialog. */
    static void pickType(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(which);
    }
}
