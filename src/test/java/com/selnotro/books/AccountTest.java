/*
 * Drives the log-in, skip, forgot-password, sign-up and change-password screens through the Steps
 * helper, checking the alerts, the saved preferences, the activities started and the calls the
 * service received. Each test either launches the app through AppHost or starts from a logged-in
 * home. Each bad entry is followed at once by its expected alert, and the accepted entry comes
 * last, so a later step also shows that the earlier ones changed nothing.
 */
package com.selnotro.books;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.selnotro.books.database.ArticleTable;
import com.selnotro.books.database.BookTable;
import com.selnotro.books.model.Article;
import com.selnotro.books.model.Book;
import host.AppHost;

import org.junit.Test;

/** J2 log in, J3 skip, J4 forgot password, J5 sign up, J17 change password, with the stand-in answering. */
public class AccountTest extends AppTestCase {

    @Test
    public void logInRefusesEachBadEntryThenSavesTheUserAndOpensHome() throws Exception {
        Activity login = AppHost.launch();
        // Empty user, empty password, a user name not in address form and a wrong password each
        // end in their own alert, and none of them may save USERNAME.
        Steps.logIn(login, "", Steps.PASSWORD);
        Steps.expectAlert("Please Insert Username.");
        Steps.logIn(login, Steps.USER, "");
        Steps.expectAlert("Please Insert Password.");
        Steps.logIn(login, "reader", Steps.PASSWORD);
        Steps.expectAlert("Enter valid Email address.");
        Steps.logIn(login, Steps.USER, "wrong");
        Steps.expectAlert("Please enter valid username and password.");
        assertNull(Steps.pref("USERNAME"));

        // A book and an article are stored before the good log-in; the asserts after Steps.home
        // require that logging in leaves neither in the local tables.
        Book left = new Book();
        left.BookID = "1004";
        BookTable.insertBook(left);
        Article article = new Article();
        article.ArticleId = "5001";
        ArticleTable.insertArticle(article);
        Steps.logIn(login, Steps.USER, Steps.PASSWORD);
        Activity home = Steps.next(login);
        assertEquals(ViewHomePage.class, home.getClass());
        assertTrue(login.isFinishing());
        assertEquals("true", Steps.pref("ISLOGGEDIN"));
        assertEquals(Steps.USER, Steps.pref("USERNAME"));
        assertEquals("false", Steps.pref("PREF_ISUPGRADE"));
        assertEquals("User", Steps.pref("ROLE"));
        // The password must never be kept in the preferences after a log-in.
        assertNull(Steps.pref("password"));
        Steps.home(home);
        assertNull(BookTable.loadBooksByIds("1004", home));
        assertNull(ArticleTable.getAllArticles());
    }

    @Test
    public void skipOpensHomeLoggedOut() throws Exception {
        Activity login = AppHost.launch();
        Steps.click(login.getWindow().getDecorView(), R.id.LoginScrn_txtSkip);
        Activity home = Steps.next(login);
        assertEquals(ViewHomePage.class, home.getClass());
        // Skipping stores ISLOGGEDIN as "false" rather than leaving it unset.
        assertEquals("false", Steps.pref("ISLOGGEDIN"));
        Steps.home(home);
    }

    @Test
    public void forgotPasswordAsksForTheAddressThenSendsIt() throws Exception {
        Activity login = AppHost.launch();
        // An empty address shows an alert, an unknown address closes the dialog with no alert
        // showing, and the known user gets the sent message, with the service receiving the
        // address in its Emailaddress field.
        forgot(login, "");
        Steps.expectAlert("Please Insert Email.");
        forgot(login, "nobody@example.com");
        Steps.idle();
        assertFalse(Steps.latestAlert().isShowing());
        forgot(login, Steps.USER);
        Steps.expectAlert(login.getString(R.string.msg_forgot_email_sent));
        assertEquals(Steps.USER, service.lastCall("ForgotPass").get("Emailaddress"));
    }

    /**
     * Opens the forgot-password dialog, types into its view and presses the positive button; each
     * call opens a new dialog.
     */
    private static void forgot(Activity login, String email) {
        Steps.click(login.getWindow().getDecorView(), R.id.LoginScrn_txtForgotPwd);
        AlertDialog dialog = Steps.latestAlert();
        ((EditText) shadowOf(dialog).getView()).setText(email);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void signUpRefusesEachBadFormThenRegistersOnceAndCloses() throws Exception {
        Activity login = AppHost.launch();
        Steps.click(login.getWindow().getDecorView(), R.id.LoginScrn_txtSignUp);
        Activity signUp = Steps.next(login);
        View form = signUp.getWindow().getDecorView();
        String mandatory = signUp.getString(R.string.msg_signup_mendatory_filed);

        Steps.click(form, R.id.signup_edtSelectCountry);
        Steps.pick(0);
        // Picking item 0 must fill the country field with Afghanistan, the first name in the list.
        assertEquals("Afghanistan", ((EditText) form.findViewById(R.id.signup_edtSelectCountry)).getText().toString());
        // Only the comment is empty here, so the form must count the comment as mandatory.
        fill(form, "Nadia", "nadia@example.com", "pass12", "pass12", "");
        Steps.click(form, R.id.Signup_txtSubmit);
        Steps.expectAlert(mandatory);
        fill(form, "Nadia", "nadia@example", "pass12", "pass12", "Hello");
        Steps.click(form, R.id.Signup_txtSubmit);
        Steps.expectAlert("Enter valid Email address.");
        fill(form, "Nadia", "nadia@example.com", "pass12", "pass13", "Hello");
        Steps.click(form, R.id.Signup_txtSubmit);
        Steps.expectAlert("Password does not match.");
        // After the mismatch the password field must be emptied.
        assertEquals("", ((EditText) form.findViewById(R.id.signup_edtPassword)).getText().toString());

        fill(form, "Nadia", "nadia@example.com", "pass12", "pass12", "Hello");
        Steps.click(form, R.id.Signup_txtSubmit);
        Steps.expectAlert("Congratulations!\n You registered successfully.");
        Steps.confirm();
        AppHost.waitUntil(signUp::isFinishing);
        // The registration request must carry the picked country.
        assertEquals("Afghanistan", service.lastCall("Registration").get("country"));

        Steps.click(login.getWindow().getDecorView(), R.id.LoginScrn_txtSignUp);
        View again = Steps.next(login).getWindow().getDecorView();
        ((EditText) again.findViewById(R.id.signup_edtSelectCountry)).setText("Pakistan");
        // This address differs from the first registration only in letter case and must still be
        // refused as already registered.
        fill(again, "Nadia", "Nadia@example.com", "other1", "other1", "Again");
        Steps.click(again, R.id.Signup_txtSubmit);
        Steps.expectAlert("Email Id already registered.");
    }

    private static void fill(View form, String name, String email, String password, String confirm, String comment) {
        Steps.type(form, R.id.signup_edtName, name);
        Steps.type(form, R.id.signup_edtEmail, email);
        Steps.type(form, R.id.signup_edtPassword, password);
        Steps.type(form, R.id.signup_edtConfirmPwd, confirm);
        // Contact number, state and city get the same valid values in every fill, so the cases
        // differ only in the arguments.
        Steps.type(form, R.id.signup_edtContactNo, "0300 1234567");
        Steps.type(form, R.id.signup_edtState, "Punjab");
        Steps.type(form, R.id.signup_edtCity, "Lahore");
        Steps.type(form, R.id.signup_edtCommment, comment);
    }

    @Test
    public void changePasswordRefusesBadFieldsAndTheWrongOldPassword() throws Exception {
        // Starts from a logged-in home because the change-password entry is reached through the
        // common menu.
        ViewHomePage home = Steps.homeLoggedIn();
        changePassword(home, "", "new123", "new123");
        Steps.expectAlert("Please insert current password.");
        changePassword(home, Steps.PASSWORD, "", "");
        Steps.expectAlert("Please insert new password.");
        changePassword(home, Steps.PASSWORD, "new123", "new124");
        Steps.expectAlert("Password does not match.");
        // A wrong current password and, after one successful change, the old password again are
        // both refused; the last step shows that the first change took effect.
        changePassword(home, "wrong", "new123", "new123");
        Steps.expectAlert(home.getString(R.string.msg_password_Not_change_succefully));
        changePassword(home, Steps.PASSWORD, "new123", "new123");
        Steps.expectAlert(home.getString(R.string.msg_password_change_succefully));
        changePassword(home, Steps.PASSWORD, "new456", "new456");
        Steps.expectAlert(home.getString(R.string.msg_password_Not_change_succefully));
    }

    private static void changePassword(Activity home, String current, String next, String confirm) throws InterruptedException {
        // Each call opens a new dialog from the common menu, so latestAlert returns that dialog.
        Steps.menu(home, R.id.xml_commonMenu_rltvChangePwd);
        AlertDialog dialog = Steps.latestAlert();
        Steps.type(dialog.getWindow().getDecorView(), R.id.changepwd_edtCurrentPwd, current);
        Steps.type(dialog.getWindow().getDecorView(), R.id.changepwd_edtNewPwd, next);
        Steps.type(dialog.getWindow().getDecorView(), R.id.changepwd_edtConfirmPwd, confirm);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
