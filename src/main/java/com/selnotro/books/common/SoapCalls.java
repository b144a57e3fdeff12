/*
 * Wraps each remote SOAP operation as a static method that builds a request and returns the
 * server's reply as a string. Every method follows the same steps. It names the operation, builds
 * the SOAPAction as namespace plus operation name, and adds the arguments as named properties. It
 * then hands everything to SoapInvoker, which makes the blocking call and pulls out the result.
 * Network and XML parse failures pass straight to the caller as IOException or
 * XmlPullParserException.
 */
package com.selnotro.books.common;

import android.content.Context;

import java.io.IOException;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class SoapCalls {

    /**
     * Namespace shared by every request; each SOAPAction is this value with the operation name
     * appended.
     */
    private static String AppNameSpace = "http://tempuri.org/";

    /**
     * Sends only UserName to the NewHomePage operation and returns the raw result string for the
     * caller to parse.
     */
    public static String getNewHomePage(Context context, String UserName) throws IOException, XmlPullParserException {
        String method = "NewHomePage";
        String soapAction = AppNameSpace + method;

        SoapObject request = new SoapObject(AppNameSpace, method);
        request.addProperty("UserName", UserName);

        return SoapInvoker.invokeSoap(context, request, AppNameSpace, method, soapAction);
    }

    /**
     * Sends BookID and then UserName to BookDetail. The server sees these exact property names,
     * with the same case.
     */
    public static String getBookDetail(Context context, String BookID, String UserName) throws IOException, XmlPullParserException {
        String method = "BookDetail";
        String soapAction = AppNameSpace + method;
        SoapObject request = new SoapObject(AppNameSpace, method);
        request.addProperty("BookID", BookID);
        request.addProperty("UserName", UserName);

        return SoapInvoker.invokeSoap(context, request, AppNameSpace, method, soapAction);
    }

    /**
     * Sends only a BookID to PopularBook, so no user name is part of this request.
     */
    public static String getPopularBook(Context context, String BookID) throws IOException, XmlPullParserException {
        String method = "PopularBook";
        String soapAction = AppNameSpace + method;
        SoapObject request = new SoapObject(AppNameSpace, method);
        request.addProperty("BookID", BookID);
        return SoapInvoker.invokeSoap(context, request, AppNameSpace, method, soapAction);
    }

    /**
     * The property is named catId here, unlike the CategoryId used by the list operations.
     */
    public static String getCategory(Context context, String catId) throws IOException, XmlPullParserException {
        String method = "Category";
        String soapAction = AppNameSpace + method;

        SoapObject request = new SoapObject(AppNameSpace, method);
        request.addProperty("catId", catId);

        return SoapInvoker.invokeSoap(context, request, AppNameSpace, method, soapAction);
    }

    /**
     * The operation name is CategoryListwithLanguage as spelled here. pageIndex is added as an
     * int, while getArticleList sends its page index as a string.
     */
    public static String getCategoryListWithLanguage(Context context, String LanguageId, String CategoryId, String SubCategoryId, int pageIndex, String UserName) throws IOException, XmlPullParserException {
        String method = "CategoryListwithLanguage";
        String soapAction = AppNameSpace + method;
        SoapObject request = new SoapObject(AppNameSpace, method);
        request.addProperty("LanguageId", LanguageId);
        request.addProperty("CategoryId", CategoryId);
        request.addProperty("SubCategoryId", SubCategoryId);
        request.addProperty("pageIndex", pageIndex);
        request.addProperty("UserName", UserName);
        return SoapInvoker.invokeSoap(context, request, AppNameSpace, method, soapAction);
    }

    /**
     * DateTime goes as the caller's string unchanged, so the caller decides its format. The user
     * property here is spelled username in lowercase.
     */
    public static String getUpdatedBooks(Context context, String DateTime, String userName) throws IOException, XmlPullParserException {
        String method = "UpdatedBook";
        String soapAction = AppNameSpace + method;

        SoapObject request = new SoapObject(AppNameSpace, method);
        request.addProperty("DateTime", DateTime);
        request.addProperty("username", userName);

        return SoapInvoker.invokeSoap(context, request, AppNameSpace, method, soapAction);
    }

    /**
     * Username and Password go as plain properties of the LogIn request.
     */
    public static String logIn(Context context, String Username, String Password) throws IOException, XmlPullParserException {
        String method = "LogIn";
        String soapAction = AppNameSpace + method;

        SoapObject request = new SoapObject(AppNameSpace, method);
        request.addProperty("Username", Username);
        request.addProperty("Password", Password);

        return SoapInvoker.invokeSoap(context, request, AppNameSpace, method, soapAction);
    }

    /**
     * Some arguments map to different property names: contactEmail goes as Email, phone as
     * contactNo and instituteorganisation as comment. The rest keep their own names.
     */
    public static String registerUser(Context context, String username, String contactEmail, String password, String phone, String country, String state, String city, String address, String instituteorganisation) throws IOException, XmlPullParserException {
        String method = "Registration";
        String soapAction = AppNameSpace + method;

        SoapObject request = new SoapObject(AppNameSpace, method);
        request.addProperty("username", username);
        request.addProperty("Email", contactEmail);
        request.addProperty("password", password);
        request.addProperty("contactNo", phone);
        request.addProperty("country", country);
        request.addProperty("state", state);
        request.addProperty("city", city);
        request.addProperty("address", address);
        request.addProperty("comment", instituteorganisation);

        return SoapInvoker.invokeSoap(context, request, AppNameSpace, method, soapAction);
    }

    /**
     * MyBooks and MyArticle both take a single property spelled userName.
     */
    public static String getMyBooks(Context context, String userName) throws IOException, XmlPullParserException {
        String method = "MyBooks";
        String soapAction = AppNameSpace + method;

        SoapObject request = new SoapObject(AppNameSpace, method);
        request.addProperty("userName", userName);

        return SoapInvoker.invokeSoap(context, request, AppNameSpace, method, soapAction);
    }

    /**
     * Same shape as getMyBooks but calls the MyArticle operation.
     */
    public static String getMyArticles(Context context, String userName) throws IOException, XmlPullParserException {
        String method = "MyArticle";
        String soapAction = AppNameSpace + method;

        SoapObject request = new SoapObject(AppNameSpace, method);
        request.addProperty("userName", userName);

        return SoapInvoker.invokeSoap(context, request, AppNameSpace, method, soapAction);
    }

    /**
     * Calls the operation named delete with username and Bookid.
     */
    public static String deleteBook(Context context, String UserName, String Bookid) throws IOException, XmlPullParserException {
        String method = "delete";
        String soapAction = AppNameSpace + method;
        SoapObject request = new SoapObject(AppNameSpace, method);
        request.addProperty("username", UserName);
        request.addProperty("Bookid", Bookid);

        return SoapInvoker.invokeSoap(context, request, AppNameSpace, method, soapAction);
    }

    /**
     * IsBook is passed through as a string, so the caller supplies whatever text value the server
     * expects.
     */
    public static String deleteSavedBookAndArticles(Context context, String UserName, String Id, String IsBook) throws IOException, XmlPullParserException {
        String method = "DeleteSavedBookAndArticles";
        String soapAction = AppNameSpace + method;

        SoapObject request = new SoapObject(AppNameSpace, method);
        request.addProperty("UserName", UserName);
        request.addProperty("Id", Id);
        request.addProperty("IsBook", IsBook);

        return SoapInvoker.invokeSoap(context, request, AppNameSpace, method, soapAction);
    }

    /**
     * Sends only the Emailaddress property to ForgotPass.
     */
    public static String forgotPassword(Context context, String Emailaddress) throws IOException, XmlPullParserException {
        String method = "ForgotPass";
        String soapAction = AppNameSpace + method;

        SoapObject request = new SoapObject(AppNameSpace, method);
        request.addProperty("Emailaddress", Emailaddress);

        return SoapInvoker.invokeSoap(context, request, AppNameSpace, method, soapAction);
    }

    /**
     * Sends the old and new passwords together with Username to ChangePassword.
     */
    public static String changePassword(Context context, String Username, String OldPassword, String Newpassword) throws IOException, XmlPullParserException {
        String method = "ChangePassword";
        String soapAction = AppNameSpace + method;

        SoapObject request = new SoapObject(AppNameSpace, method);
        request.addProperty("Username", Username);
        request.addProperty("OldPassword", OldPassword);
        request.addProperty("Newpassword", Newpassword);

        return SoapInvoker.invokeSoap(context, request, AppNameSpace, method, soapAction);
    }

    /**
     * type and isLike are both sent as strings under the names bookID, type and isLike.
     */
    public static String likeBook(Context context, String UserName, String bookID, String type, String isLike) throws IOException, XmlPullParserException {
        String method = "Like";
        String soapAction = AppNameSpace + method;
        SoapObject request = new SoapObject(AppNameSpace, method);
        request.addProperty("UserName", UserName);
        request.addProperty("bookID", bookID);
        request.addProperty("type", type);
        request.addProperty("isLike", isLike);
        return SoapInvoker.invokeSoap(context, request, AppNameSpace, method, soapAction);
    }

    /**
     * The only request here with no properties; the operation name alone selects what is returned.
     */
    public static String getMoreApplications(Context context) throws IOException, XmlPullParserException {
        String method = "MoreApplication";
        String soapAction = AppNameSpace + method;

        SoapObject request = new SoapObject(AppNameSpace, method);

        return SoapInvoker.invokeSoap(context, request, AppNameSpace, method, soapAction);
    }

    /**
     * Mirrors getBookDetail but uses ArticleId.
     */
    public static String getArticleDetail(Context context, String ArticleId, String UserName) throws IOException, XmlPullParserException {
        String method = "ArticleDetail";
        String soapAction = AppNameSpace + method;

        SoapObject request = new SoapObject(AppNameSpace, method);
        request.addProperty("ArticleId", ArticleId);
        request.addProperty("UserName", UserName);

        return SoapInvoker.invokeSoap(context, request, AppNameSpace, method, soapAction);
    }

    /**
     * The language property is spelled Languageid here. Properties are added in category,
     * subcategory, language, page order.
     */
    public static String getArticleList(Context context, String LanguageId, String CategoryId, String SubCategoryId, int pageIndex) throws IOException, XmlPullParserException {
        String method = "ArticleList";
        String soapAction = AppNameSpace + method;

        SoapObject request = new SoapObject(AppNameSpace, method);
        request.addProperty("CategoryId", CategoryId);
        request.addProperty("SubCategoryId", SubCategoryId);
        request.addProperty("Languageid", LanguageId);
        // The page index is turned into text by concatenation, so page 3 is sent as "3".
        request.addProperty("pageIndex", pageIndex + "");

        return SoapInvoker.invokeSoap(context, request, AppNameSpace, method, soapAction);
    }

    /**
     * Sends only ArticleId to PopularArticle.
     */
    public static String getPopularArticle(Context context, String ArticleId) throws IOException, XmlPullParserException {
        String method = "PopularArticle";
        String soapAction = AppNameSpace + method;

        SoapObject request = new SoapObject(AppNameSpace, method);
        request.addProperty("ArticleId", ArticleId);

        return SoapInvoker.invokeSoap(context, request, AppNameSpace, method, soapAction);
    }

    /**
     * PageIndex arrives as a string already and is sent unchanged. The user name goes under the
     * property UserName.
     */
    public static String searchBook(Context context, String Username, String Password, String Searchkey, String PageIndex, String Type) throws IOException, XmlPullParserException {
        String method = "SearchBook";
        String soapAction = AppNameSpace + method;
        SoapObject request = new SoapObject(AppNameSpace, method);
        request.addProperty("UserName", Username);
        request.addProperty("Password", Password);
        request.addProperty("Searchkey", Searchkey);
        request.addProperty("PageIndex", PageIndex);
        request.addProperty("Type", Type);
        return SoapInvoker.invokeSoap(context, request, AppNameSpace, method, soapAction);
    }

    /**
     * Sends only UserName to the Payment operation.
     */
    public static String getPayment(Context context, String UserName) throws IOException, XmlPullParserException {
        String method = "Payment";
        String soapAction = AppNameSpace + method;

        SoapObject request = new SoapObject(AppNameSpace, method);
        request.addProperty("UserName", UserName);

        return SoapInvoker.invokeSoap(context, request, AppNameSpace, method, soapAction);
    }

    /**
     * The operation name is ConfirmPurcheseBook, and one property is purcheshType; both are
     * spelled as they must reach the server.
     */
    public static String confirmPurchaseBook(Context context, String UserName, String BookId, String ProductId, String Amount, String purcheshType, String subscriptionSubType) throws IOException, XmlPullParserException {
        String method = "ConfirmPurcheseBook";
        String soapAction = AppNameSpace + method;
        SoapObject request = new SoapObject(AppNameSpace, method);
        request.addProperty("UserName", UserName);
        request.addProperty("BookId", BookId);
        request.addProperty("ProductId", ProductId);
        request.addProperty("Amount", Amount);
        request.addProperty("purcheshType", purcheshType);
        request.addProperty("subscriptionSubType", subscriptionSubType);
        // Writes the whole request, with all six values, to the log before sending.
        CommonUtils.logMessage("SoapCalls " + "ConfirmPurcheseBook" + request.toString());
        return SoapInvoker.invokeSoap(context, request, AppNameSpace, method, soapAction);
    }
}
