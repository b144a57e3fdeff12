package com.selnotro.books.common;

import android.content.Context;

import java.io.IOException;

import org.a.a.h;
import org.xmlpull.v1.XmlPullParserException;

public class SoapCalls {

    private static String AppNameSpace = "http://tempuri.org/";

    public static String getNewHomePage(Context context, String UserName) throws IOException, XmlPullParserException {
        String method = "NewHomePage";
        String url = AppNameSpace + method;

        h request = null;
        request = new h(AppNameSpace, method);
        request.b("UserName", UserName);

        return SoapInvoker.invokeSoap(context, request, AppNameSpace, method, url);
    }

    public static String getBookDetail(Context context, String BookID, String UserName) throws IOException, XmlPullParserException {
        String method = "BookDetail";
        String url = AppNameSpace + method;
        h lc = new h(AppNameSpace, method);
        h request = lc;
        lc.b("BookID", BookID);
        request.b("UserName", UserName);

        return SoapInvoker.invokeSoap(context, request, AppNameSpace, method, url);
    }

    public static String getPopularBook(Context context, String BookID) throws IOException, XmlPullParserException {
        String method = "PopularBook";
        String url = AppNameSpace + method;
        h lc = new h(AppNameSpace, method);
        h request = lc;
        lc.b("BookID", BookID);
        return SoapInvoker.invokeSoap(context, request, AppNameSpace, method, url);
    }

    public static String getCategory(Context context, String catId) throws IOException, XmlPullParserException {
        String method = "Category";
        String url = AppNameSpace + method;

        h request = null;
        request = new h(AppNameSpace, method);
        request.b("catId", catId);

        return SoapInvoker.invokeSoap(context, request, AppNameSpace, method, url);
    }

    public static String getCategoryListWithLanguage(Context context, String LanguageId, String CategoryId, String SubCategoryId, int pageIndex, String UserName) throws IOException, XmlPullParserException {
        String method = "CategoryListwithLanguage";
        String url = AppNameSpace + method;
        h lc = new h(AppNameSpace, method);
        h request = lc;
        lc.b("LanguageId", LanguageId);
        request.b("CategoryId", CategoryId);
        request.b("SubCategoryId", SubCategoryId);
        request.b("pageIndex", pageIndex);
        request.b("UserName", UserName);
        return SoapInvoker.invokeSoap(context, request, AppNameSpace, method, url);
    }

    public static String getUpdatedBooks(Context context, String DateTime, String userName) throws IOException, XmlPullParserException {
        String method = "UpdatedBook";
        String url = AppNameSpace + method;

        h request = null;
        request = new h(AppNameSpace, method);
        request.b("DateTime", DateTime);
        request.b("username", userName);

        return SoapInvoker.invokeSoap(context, request, AppNameSpace, method, url);
    }

    public static String logIn(Context context, String Username, String Password) throws IOException, XmlPullParserException {
        String method = "LogIn";
        String url = AppNameSpace + method;

        h request = null;
        request = new h(AppNameSpace, method);
        request.b("Username", Username);
        request.b("Password", Password);

        return SoapInvoker.invokeSoap(context, request, AppNameSpace, method, url);
    }

    public static String registerUser(Context context, String username, String contactEmail, String password, String phone, String country, String state, String city, String address, String instituteorganisation) throws IOException, XmlPullParserException {
        String method = "Registration";
        String url = AppNameSpace + method;

        h request = null;
        request = new h(AppNameSpace, method);
        request.b("username", username);
        request.b("Email", contactEmail);
        request.b("password", password);
        request.b("contactNo", phone);
        request.b("country", country);
        request.b("state", state);
        request.b("city", city);
        request.b("address", address);
        request.b("comment", instituteorganisation);

        return SoapInvoker.invokeSoap(context, request, AppNameSpace, method, url);
    }

    public static String getMyBooks(Context context, String userName) throws IOException, XmlPullParserException {
        String method = "MyBooks";
        String url = AppNameSpace + method;

        h request = null;
        request = new h(AppNameSpace, method);
        request.b("userName", userName);

        return SoapInvoker.invokeSoap(context, request, AppNameSpace, method, url);
    }

    public static String getMyArticles(Context context, String userName) throws IOException, XmlPullParserException {
        String method = "MyArticle";
        String url = AppNameSpace + method;

        h request = null;
        request = new h(AppNameSpace, method);
        request.b("userName", userName);

        return SoapInvoker.invokeSoap(context, request, AppNameSpace, method, url);
    }

    public static String deleteBook(Context context, String UserName, String Bookid) throws IOException, XmlPullParserException {
        String method = "delete";
        String url = AppNameSpace + method;
        h lc = new h(AppNameSpace, method);
        h request = lc;
        lc.b("username", UserName);
        request.b("Bookid", Bookid);

        return SoapInvoker.invokeSoap(context, request, AppNameSpace, method, url);
    }

    public static String deleteSavedBookAndArticles(Context context, String UserName, String Id, String IsBook) throws IOException, XmlPullParserException {
        String method = "DeleteSavedBookAndArticles";
        String url = AppNameSpace + method;

        h request = null;
        request = new h(AppNameSpace, method);
        request.b("UserName", UserName);
        request.b("Id", Id);
        request.b("IsBook", IsBook);

        return SoapInvoker.invokeSoap(context, request, AppNameSpace, method, url);
    }

    public static String forgotPassword(Context context, String Emailaddress) throws IOException, XmlPullParserException {
        String method = "ForgotPass";
        String url = AppNameSpace + method;

        h request = null;
        request = new h(AppNameSpace, method);
        request.b("Emailaddress", Emailaddress);

        return SoapInvoker.invokeSoap(context, request, AppNameSpace, method, url);
    }

    public static String changePassword(Context context, String Username, String OldPassword, String Newpassword) throws IOException, XmlPullParserException {
        String method = "ChangePassword";
        String url = AppNameSpace + method;

        h request = null;
        request = new h(AppNameSpace, method);
        request.b("Username", Username);
        request.b("OldPassword", OldPassword);
        request.b("Newpassword", Newpassword);

        return SoapInvoker.invokeSoap(context, request, AppNameSpace, method, url);
    }

    public static String likeBook(Context context, String UserName, String bookID, String type, String isLike) throws IOException, XmlPullParserException {
        String method = "Like";
        String url = AppNameSpace + method;
        h lc = new h(AppNameSpace, method);
        h request = lc;
        lc.b("UserName", UserName);
        request.b("bookID", bookID);
        request.b("type", type);
        request.b("isLike", isLike);
        return SoapInvoker.invokeSoap(context, request, AppNameSpace, method, url);
    }

    public static String getMoreApplications(Context context) throws IOException, XmlPullParserException {
        String method = "MoreApplication";
        String url = AppNameSpace + method;

        h request = null;
        request = new h(AppNameSpace, method);

        return SoapInvoker.invokeSoap(context, request, AppNameSpace, method, url);
    }

    public static String getArticleDetail(Context context, String ArticleId, String UserName) throws IOException, XmlPullParserException {
        String method = "ArticleDetail";
        String url = AppNameSpace + method;

        h request = null;
        request = new h(AppNameSpace, method);
        request.b("ArticleId", ArticleId);
        request.b("UserName", UserName);

        return SoapInvoker.invokeSoap(context, request, AppNameSpace, method, url);
    }

    public static String getArticleList(Context context, String LanguageId, String CategoryId, String SubCategoryId, int pageIndex) throws IOException, XmlPullParserException {
        String method = "ArticleList";
        String url = AppNameSpace + method;

        h request = null;
        request = new h(AppNameSpace, method);
        request.b("CategoryId", CategoryId);
        request.b("SubCategoryId", SubCategoryId);
        request.b("Languageid", LanguageId);
        request.b("pageIndex", pageIndex + "");

        return SoapInvoker.invokeSoap(context, request, AppNameSpace, method, url);
    }

    public static String getPopularArticle(Context context, String ArticleId) throws IOException, XmlPullParserException {
        String method = "PopularArticle";
        String url = AppNameSpace + method;

        h request = null;
        request = new h(AppNameSpace, method);
        request.b("ArticleId", ArticleId);

        return SoapInvoker.invokeSoap(context, request, AppNameSpace, method, url);
    }

    public static String searchBook(Context context, String Username, String Password, String Searchkey, String PageIndex, String Type) throws IOException, XmlPullParserException {
        String method = "SearchBook";
        String url = AppNameSpace + method;
        h lc = new h(AppNameSpace, method);
        h request = lc;
        lc.b("UserName", Username);
        request.b("Password", Password);
        lc.b("Searchkey", Searchkey);
        lc.b("PageIndex", PageIndex);
        lc.b("Type", Type);
        return SoapInvoker.invokeSoap(context, request, AppNameSpace, method, url);
    }

    public static String getPayment(Context context, String UserName) throws IOException, XmlPullParserException {
        String method = "Payment";
        String url = AppNameSpace + method;

        h request = null;
        request = new h(AppNameSpace, method);
        request.b("UserName", UserName);

        return SoapInvoker.invokeSoap(context, request, AppNameSpace, method, url);
    }

    public static String confirmPurchaseBook(Context context, String UserName, String BookId, String ProductId, String Amount, String purcheshType, String subscriptionSubType) throws IOException, XmlPullParserException {
        String method = "ConfirmPurcheseBook";
        String url = AppNameSpace + method;
        h lc = new h(AppNameSpace, method);
        h request = lc;
        lc.b("UserName", UserName);
        request.b("BookId", BookId);
        request.b("ProductId", ProductId);
        request.b("Amount", Amount);
        request.b("purcheshType", purcheshType);
        request.b("subscriptionSubType", subscriptionSubType);
        CommonUtils.logMessage("SoapCalls " + "ConfirmPurcheseBook" + request.toString());
        return SoapInvoker.invokeSoap(context, request, AppNameSpace, method, url);
    }
}
