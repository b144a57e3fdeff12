/*
 * Converts JSON response text into lists of book, article, category, language and app-info models,
 * with one static method per response kind and no shared state. Some methods take the array named
 * by key from a top-level NewDataSet value, and others take a fixed-name array from a
 * DocumentElement object. The two BookOrArticle methods read NewDataSet from inside
 * DocumentElement. Fields are copied by hand with Android's org.json, so the models' Gson
 * annotations play no part here. Malformed text or a missing required key throws JSONException out
 * of the method, and no partial list is returned.
 */
package com.selnotro.books.parser;

import android.util.Log;

import com.selnotro.books.model.AppInfo;
import com.selnotro.books.model.Article;
import com.selnotro.books.model.Book;
import com.selnotro.books.model.BookLanguage;
import com.selnotro.books.model.Category;
import com.selnotro.books.model.PaymentOption;
import com.selnotro.books.model.SubCategory;
import com.selnotro.books.model.Subscription;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser {
    /**
     * Builds one Book per element of the array named by key, in array order; an array of three
     * elements gives three Books. LikeCount, EnglishTitle, Type, Amount and the payment dates may
     * be absent. The id, author, cover, title, description, ispurchased and PurchaseType keys must
     * be present. IsLiked is never set here, and ispanic and panicmessage keep their defaults.
     */
    public static ArrayList<Book> parseBookList(String responseData, String key) throws JSONException {
        ArrayList<Book> items = null;
        JSONObject jsonObj = new JSONObject(responseData);
        // NewDataSet is read as text and parsed a second time, so the response may carry the
        // dataset as a JSON-encoded string. A missing NewDataSet throws JSONException.
        String dataSetText = jsonObj.getString("NewDataSet");
        JSONObject dataSet = new JSONObject(dataSetText);
        // getJSONArray throws when key is absent or does not hold an array. An empty array gives
        // an empty list.
        JSONArray jArray = dataSet.getJSONArray(key);
        items = new ArrayList<Book>();
        for (int i = 0; i < jArray.length(); i++) {
            // The cast assumes each element is a JSON object; any other element type throws
            // ClassCastException.
            JSONObject jsobject = (JSONObject) jArray.get(i);
            Book item = new Book();
            item.BookID = jsobject.getString("MaterialId");
            item.AuthorName = jsobject.getString("AuthorName");
            item.CoverImage = jsobject.getString("CoverImage");
            item.BookName = jsobject.getString("MaterialTitle");
            item.ShortDescription = jsobject.getString("ShortDescription");
            // optString returns an empty string for an absent key, so TotalLikes and BookName_Eng
            // come back as text even when missing, unlike Type and Amount.
            item.TotalLikes = jsobject.optString("LikeCount");
           item.BookName_Eng = jsobject.optString("EnglishTitle");
           // opt returns null for an absent key, so Type may be null, and the cast requires a
           // present value to be a JSON string.
           item.Type = (String) jsobject.opt("Type");
            // Both keys are required. A missing ispurchased or PurchaseType aborts the whole
            // parse, which also guarantees PurchaseType is non-null for the check below.
            item.ispurchased = jsobject.getString("ispurchased");
            item.PurchaseType = jsobject.getString("PurchaseType");
            item.Amount = (String) jsobject.opt("Amount");
           item.PaymentDate = jsobject.optString("PaymentDate");
          item.PaymentEndDate = jsobject.optString("PaymentEndDate");
         // Writes an info-level log entry carrying key, once for each element.
         Log.i("JsonError", "Key:" + key);
          // Only PurchaseType "1" or "2" triggers reading PaymentOption. For example, "2" with two
          // SubscriptionType entries gives a PaymentOption holding two Subscriptions, while "0" or
          // "" leaves PaymentOption null.
          if (item.PurchaseType.equalsIgnoreCase("2") || item.PurchaseType.equalsIgnoreCase("1")){
                ArrayList<Subscription> subscriptionTypeArrayList = new ArrayList<Subscription>();
                // For these purchase types, PaymentOption must be an object holding a
                // SubscriptionType array, or the whole call fails.
                JSONObject paymentOption = jsobject.getJSONObject("PaymentOption");
                JSONArray subscriptionArray = paymentOption.getJSONArray("SubscriptionType");
                for (int j = 0; j < subscriptionArray.length(); j++) {
                    JSONObject subData = (JSONObject) subscriptionArray.get(j);
                    Subscription subscriptionType = new Subscription();
                    // All four subscription keys are required; getString hands back a numeric
                    // Amount or ID in its text form.
                    subscriptionType.ProductId = subData.getString("ProductId");
                    subscriptionType.BookID = subData.getString("BookID");
                    subscriptionType.Amount = subData.getString("Amount");
                    subscriptionType.SubscriptionSubType = subData.getString("SubscriptionSubType");
                    subscriptionTypeArrayList.add(subscriptionType);
                }
                // A new PaymentOption is built and its default empty list is replaced by the
                // parsed one, so entries keep the array's order.
                item.PaymentOption = new PaymentOption();
                item.PaymentOption.SubscriptionType = subscriptionTypeArrayList;
          }
            items.add(item);
        }
        return items;
    }

    /**
     * Uses the same NewDataSet and key lookup as parseBookList and maps each element to a
     * Category. Id, CategoryName, UrduCategoryName and CoverImage are all required, so a single
     * incomplete element fails the call.
     */
    public static ArrayList<Category> parseCategories(String responseData, String key) throws JSONException {
        ArrayList<Category> categories = new ArrayList<>();
        JSONObject jsonObj = new JSONObject(responseData);
        String dataSetText = jsonObj.getString("NewDataSet");
        JSONObject dataSet = new JSONObject(dataSetText);
        JSONArray jArray = dataSet.getJSONArray(key);

        for(int i=0 ; i<jArray.length() ; i++){
            JSONObject jsobject = (JSONObject) jArray.get(i);
            Category category = new Category();
            category.Id = jsobject.getString("Id");
            category.CategoryName = jsobject.getString("CategoryName");
            category.UrduCategoryName = jsobject.getString("UrduCategoryName");
            category.CoverImage = jsobject.getString("CoverImage");
            categories.add(category);
        }
        return categories;
    }

    /**
     * Reads the key array into SubCategory objects but fills only CatId, the two category names
     * and CoverImage, so SubCatId and the sub-category names stay null. The parent id comes from a
     * CatId key, whereas parseSubCategories reads it from CategoryId.
     */
    public static ArrayList<SubCategory> parseCategoryList(String responseData, String key) throws JSONException {
        ArrayList<SubCategory> categories = new ArrayList<>();
        JSONObject jsonObj = new JSONObject(responseData);
        String dataSetText = jsonObj.getString("NewDataSet");
        JSONObject dataSet = new JSONObject(dataSetText);
        JSONArray jArray = dataSet.getJSONArray(key);

        for(int i=0 ; i<jArray.length() ; i++){
            JSONObject jsobject = (JSONObject) jArray.get(i);
            SubCategory category = new SubCategory();
            category.CatId = jsobject.getString("CatId");
            category.CategoryName = jsobject.getString("CategoryName");
            category.UrduCategoryName = jsobject.getString("UrduCategoryName");
            category.CoverImage = jsobject.getString("CoverImage");
            categories.add(category);
        }
        return categories;
    }

    /**
     * Fills every SubCategory field. The parent id comes from CategoryId and the sub-category's
     * own id from Id, so swapping these two keys would swap the parent and child ids.
     */
    public static ArrayList<SubCategory> parseSubCategories(String responseData, String key) throws JSONException {
        ArrayList<SubCategory> categories = new ArrayList<>();
        JSONObject jsonObj = new JSONObject(responseData);
        String dataSetText = jsonObj.getString("NewDataSet");
        JSONObject dataSet = new JSONObject(dataSetText);
        JSONArray jArray = dataSet.getJSONArray(key);

        for(int i=0 ; i<jArray.length() ; i++){
            JSONObject jsobject = (JSONObject) jArray.get(i);
            SubCategory category = new SubCategory();
            category.CatId = jsobject.getString("CategoryId");
            category.CategoryName = jsobject.getString("CategoryName");
            category.UrduCategoryName = jsobject.getString("UrduCategoryName");
            category.SubCatId = jsobject.getString("Id");
            category.SubCatName = jsobject.getString("SubCategoryName");
            category.SubUrduCatName = jsobject.getString("SubUrduCategoryName");
            category.CoverImage = jsobject.getString("CoverImage");
            categories.add(category);
        }
        return categories;
    }

    /**
     * Maps each element of the key array to a BookLanguage, taking id from BookLanguageId and
     * UrduType from TypeInUrdu. All three keys are required.
     */
    public static ArrayList<BookLanguage> parseBookLanguages(String responseData, String key) throws JSONException {
        ArrayList<BookLanguage> languages = new ArrayList<>();
        JSONObject jsonObj = new JSONObject(responseData);
        String dataSetText = jsonObj.getString("NewDataSet");
        JSONObject dataSet = new JSONObject(dataSetText);
        JSONArray jArray = dataSet.getJSONArray(key);

        for(int i=0 ; i<jArray.length() ; i++){
            JSONObject jsobject = (JSONObject) jArray.get(i);
            BookLanguage language = new BookLanguage();
            language.id = jsobject.getString("BookLanguageId");
            language.Type = jsobject.getString("Type");
            language.UrduType = jsobject.getString("TypeInUrdu");
            languages.add(language);
        }
        return languages;
    }

    /**
     * Reads the BookMaster array from DocumentElement. The cast requires DocumentElement to be a
     * JSON object, and a string value there throws ClassCastException. The array name is fixed,
     * not taken from key.
     */
    public static ArrayList<Book> parseBookMasters(String responseData, String key) throws JSONException {
        ArrayList<Book> books = null;
        JSONObject jsonObj = new JSONObject(responseData);
        JSONObject documentElement = (JSONObject) jsonObj.get("DocumentElement");
        JSONArray jArray = documentElement.getJSONArray("BookMaster");
        books = new ArrayList<Book>();
        for (int i = 0; i < jArray.length(); i++) {
            JSONObject jsobject = (JSONObject) jArray.get(i);
            Book book = new Book();
            book.BookID = jsobject.getString("MaterialId");
            book.AuthorName = jsobject.getString("AuthorName");
            book.CoverImage = jsobject.getString("CoverImage");
            book.BookName = jsobject.getString("MaterialTitle");
            book.ShortDescription = jsobject.getString("ShortDescription");
            // Unlike in parseBookList, every field read here is required, including LikeCount,
            // LikeUnlike, ispanic and panicmessage, which overwrite the model defaults.
            // PaymentOption stays null and the purchase fields keep their empty defaults.
            book.TotalLikes = jsobject.getString("LikeCount");
            book.BookName_Eng = jsobject.getString("EnglishTitle");
            book.IsLiked = jsobject.getString("LikeUnlike");
            book.ispanic = jsobject.getString("ispanic");
            book.panicmessage = jsobject.getString("panicmessage");
            books.add(book);
        }
        return books;
    }

    /**
     * Uses the same DocumentElement shape, with articles in a fixed MyArticle array. The author
     * comes from an Author key, whereas parseBookOrArticleItems reads AuthorName. Every listed
     * key, including LongDescription, must exist or the call throws.
     */
    public static ArrayList<Article> parseArticles(String responseData, String key) throws JSONException {
        ArrayList<Article> items = null;
        JSONObject jsonObj = new JSONObject(responseData);
        JSONObject documentElement = (JSONObject) jsonObj.get("DocumentElement");
        JSONArray jArray = documentElement.getJSONArray("MyArticle");
        items = new ArrayList<Article>();
        for (int i = 0; i < jArray.length(); i++) {
            JSONObject jsobject = (JSONObject) jArray.get(i);
            Article item = new Article();
            item.ArticleId = jsobject.getString("MaterialId");
            item.ArticleTitle = jsobject.getString("MaterialTitle");
            item.EnglishTitle = jsobject.getString("EnglishTitle");
            item.Author = jsobject.getString("Author");
            item.CoverImage = jsobject.getString("CoverImage");
            item.ShortDescription = jsobject.getString("ShortDescription");
            item.LongDescription = jsobject.getString("LongDescription");
            item.TotalLikes = jsobject.getString("LikeCount");
            item.IsLike = jsobject.getString("LikeUnlike");
            item.ispanic = jsobject.getString("ispanic");
            item.panicmessage = jsobject.getString("panicmessage");
            items.add(item);
        }
        return items;
    }

    /**
     * Reads app entries from the Dictionarymaster array under DocumentElement. AppDescription,
     * AppImage and AppLink land in Description, Image and Link, and ispanic and panicmessage are
     * required here.
     */
    public static ArrayList<AppInfo> parseAppInfos(String responseData, String key) throws JSONException {
        ArrayList<AppInfo> infos = null;
        JSONObject jsonObj = new JSONObject(responseData);
        JSONObject documentElement = (JSONObject) jsonObj.get("DocumentElement");
        JSONArray jArray = documentElement.getJSONArray("Dictionarymaster");
        infos = new ArrayList<AppInfo>();
        for (int i = 0; i < jArray.length(); i++) {
            JSONObject jsobject = (JSONObject) jArray.get(i);
            AppInfo info = new AppInfo();
            info.AppName = jsobject.getString("AppName");
            info.Description = jsobject.getString("AppDescription");
            info.Image = jsobject.getString("AppImage");
            info.Link = jsobject.getString("AppLink");
            info.ispanic = jsobject.getString("ispanic");
            info.panicmessage = jsobject.getString("panicmessage");
            infos.add(info);
        }
        return infos;
    }

    /**
     * Combines both shapes: DocumentElement must be an object whose NewDataSet value is parsed
     * again as text, and the books sit in BookOrArticleArray. Compared with parseBookList, this
     * method requires LikeCount, EnglishTitle, ispanic, panicmessage and TotalRecords, and it
     * never sets Type or IsLiked.
     */
    public static ArrayList<Book> parseBookOrArticleBooks(String responseData, String key) throws JSONException {
        ArrayList<Book> books = null;
        JSONObject jsonObj = new JSONObject(responseData);
        JSONObject obj = (JSONObject) jsonObj.get("DocumentElement");
        String dataSetText = obj.getString("NewDataSet");
        JSONObject dataSet = new JSONObject(dataSetText);
        JSONArray jArray = dataSet.getJSONArray("BookOrArticleArray");
        books = new ArrayList<Book>();
        for (int i = 0; i < jArray.length(); i++) {
            JSONObject jsobject = (JSONObject) jArray.get(i);
           Book book = new Book();
            book.BookID = jsobject.getString("MaterialId");
            book.AuthorName = jsobject.getString("AuthorName");
            book.CoverImage = jsobject.getString("CoverImage");
            book.BookName = jsobject.getString("MaterialTitle");
            book.ShortDescription = jsobject.getString("ShortDescription");
            book.TotalLikes = jsobject.getString("LikeCount");
            book.BookName_Eng = jsobject.getString("EnglishTitle");
            book.ispanic = jsobject.getString("ispanic");
            book.panicmessage = jsobject.getString("panicmessage");
            book.TotalRecords = jsobject.getString("TotalRecords");
            book.ispurchased = jsobject.getString("ispurchased");
            book.PurchaseType = jsobject.getString("PurchaseType");
            book.Amount = (String) jsobject.opt("Amount");
            book.PaymentDate = jsobject.optString("PaymentDate");
           book.PaymentEndDate = jsobject.optString("PaymentEndDate");
            // Follows the same rule as parseBookList: PurchaseType "1" or "2" requires a
            // PaymentOption object with a SubscriptionType array, and any other value leaves
            // PaymentOption null.
            if (book.PurchaseType.equalsIgnoreCase("2") || book.PurchaseType.equalsIgnoreCase("1")) {
                ArrayList<Subscription> subscriptionTypeArrayList = new ArrayList<Subscription>();
                JSONObject paymentOption = jsobject.getJSONObject("PaymentOption");
               JSONArray subscriptionArray = paymentOption.getJSONArray("SubscriptionType");
              for (int j = 0; j < subscriptionArray.length(); j++) {
                    JSONObject subData = (JSONObject) subscriptionArray.get(j);
                    Subscription subscriptionType = new Subscription();
                    subscriptionType.ProductId = subData.getString("ProductId");
                    subscriptionType.BookID = subData.getString("BookID");
                    subscriptionType.Amount = subData.getString("Amount");
                    subscriptionType.SubscriptionSubType = subData.getString("SubscriptionSubType");
                    subscriptionTypeArrayList.add(subscriptionType);
                }
                book.PaymentOption = new PaymentOption();
                book.PaymentOption.SubscriptionType = subscriptionTypeArrayList;
            }
            books.add(book);
        }
        return books;
    }

    /**
     * Reads the same envelope and BookOrArticleArray as parseBookOrArticleBooks but maps each
     * element to an Article. It requires LongDescription and takes the author from AuthorName.
     */
    public static ArrayList<Article> parseBookOrArticleItems(String responseData, String key) throws JSONException {
        ArrayList<Article> items = null;
        JSONObject jsonObj = new JSONObject(responseData);
        JSONObject obj = (JSONObject) jsonObj.get("DocumentElement");
        String dataSetText = obj.getString("NewDataSet");
        JSONObject dataSet = new JSONObject(dataSetText);
        JSONArray jArray = dataSet.getJSONArray("BookOrArticleArray");
        items = new ArrayList<Article>();
        for (int i = 0; i < jArray.length(); i++) {
            JSONObject jsobject = (JSONObject) jArray.get(i);
            Article item = new Article();
            item.ArticleId = jsobject.getString("MaterialId");
            item.ArticleTitle = jsobject.getString("MaterialTitle");
            item.EnglishTitle = jsobject.getString("EnglishTitle");
            item.Author = jsobject.getString("AuthorName");
            item.CoverImage = jsobject.getString("CoverImage");
            item.ShortDescription = jsobject.getString("ShortDescription");
            item.LongDescription = jsobject.getString("LongDescription");
            // LikeUnlike is not read, so IsLike keeps its default "false", while TotalRecords is
            // copied from each element.
            item.TotalLikes = jsobject.getString("LikeCount");
            item.ispanic = jsobject.getString("ispanic");
            item.panicmessage = jsobject.getString("panicmessage");
            item.TotalRecords = jsobject.getString("TotalRecords");
            items.add(item);
        }
        return items;
    }
}
