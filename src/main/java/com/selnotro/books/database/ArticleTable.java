/*
 * Caches Article records in a local SQLite table whose columns have book names: the article id is
 * stored as Bookid, the title as BookName, and so on. Every method uses the shared
 * SelnotroApplication.database handle. Methods that take ids accept a comma-separated list whose
 * entries may be in single quotes. splitIds strips these, and placeholders builds a matching "?"
 * list so the ids are bound, not pasted into the SQL.
 */
package com.selnotro.books.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.selnotro.books.SelnotroApplication;
import com.selnotro.books.model.Article;

import java.util.ArrayList;

public class ArticleTable {

    /**
     * Returns null rather than an empty list when the table has no rows. GROUP BY Bookid keeps one
     * row for each id.
     */
    public static ArrayList<Article> getAllArticles() {
        SQLiteDatabase db = SelnotroApplication.database;
        ArrayList<Article> articles = null;
        String query = "select * from Article Group by Bookid";
        Log.i("Cursor", "Bookdetails " + "SelectAll" + query);
        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null && cursor.moveToFirst()) {
            articles = new ArrayList<Article>();
            do {
                Article article = new Article();
                article.ArticleId = cursor.getString(cursor.getColumnIndex("Bookid"));
                article.ArticleTitle = cursor.getString(cursor.getColumnIndex("BookName"));
                article.Author = cursor.getString(cursor.getColumnIndex("AuthorName"));
                article.CoverImage = cursor.getString(cursor.getColumnIndex("CoverImage"));
                article.ShortDescription = cursor.getString(cursor.getColumnIndex("ShortDescription"));
                article.LongDescription = cursor.getString(cursor.getColumnIndex("LongDescription"));
                article.EnglishTitle = cursor.getString(cursor.getColumnIndex("BookName_Eng"));
                article.IsLike = cursor.getString(cursor.getColumnIndex("isLiked"));
                article.TotalLikes = cursor.getString(cursor.getColumnIndex("TotalLikes"));
                articles.add(article);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return articles;
    }

    /**
     * Example: "'12', '15'" splits to 12 and 15, giving IN (?,?) bound to those values. An empty
     * string yields one empty id, which matches no row. Like getAllArticles, this returns null
     * when nothing matches.
     */
    public static ArrayList<Article> getArticlesByBookIds(String bookIds) {
        SQLiteDatabase db = SelnotroApplication.database;
        ArrayList<Article> articles = null;
        String[] ids = splitIds(bookIds);
        String query = "select * from Article where Bookid IN (" + placeholders(ids.length) + ")";
        Log.i("Cursor", "Bookdetails " + "SelectBooksFromBookIds" + query);
        Cursor cursor = db.rawQuery(query, ids);
        if (cursor != null && cursor.moveToFirst()) {
            articles = new ArrayList<Article>();
            do {
                Article article = new Article();
                article.ArticleId = cursor.getString(cursor.getColumnIndex("Bookid"));
                article.ArticleTitle = cursor.getString(cursor.getColumnIndex("BookName"));
                article.Author = cursor.getString(cursor.getColumnIndex("AuthorName"));
                article.CoverImage = cursor.getString(cursor.getColumnIndex("CoverImage"));
                article.ShortDescription = cursor.getString(cursor.getColumnIndex("ShortDescription"));
                article.LongDescription = cursor.getString(cursor.getColumnIndex("LongDescription"));
                article.EnglishTitle = cursor.getString(cursor.getColumnIndex("BookName_Eng"));
                article.IsLike = cursor.getString(cursor.getColumnIndex("isLiked"));
                article.TotalLikes = cursor.getString(cursor.getColumnIndex("TotalLikes"));
                articles.add(article);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return articles;
    }

    /**
     * The transaction wraps a single insert. A failed insert returns -1, which is logged but not
     * reported to the caller.
     */
    public static void insertArticle(Article article) {
        SQLiteDatabase db = SelnotroApplication.database;
        db.beginTransaction();
        ContentValues values = new ContentValues();
        values.put("Bookid", article.ArticleId);
        values.put("BookName", article.ArticleTitle);
        values.put("AuthorName", article.Author);
        values.put("CoverImage", article.CoverImage);
        values.put("ShortDescription", article.ShortDescription);
        values.put("LongDescription", article.LongDescription);
        values.put("BookName_Eng", article.EnglishTitle);
        values.put("isLiked", article.IsLike);
        values.put("TotalLikes", article.TotalLikes);

        long row = db.insert("Article", null, values);
        Log.i("Cursor", "Bookdetails " + "Insert:" + row);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Returns how many rows were deleted.
     */
    public static int deleteAllArticles() {
        return SelnotroApplication.database.delete("Article", null, null);
    }

    public static void deleteArticlesByBookIds(String bookIds) {
        SQLiteDatabase db = SelnotroApplication.database;
        String[] ids = splitIds(bookIds);
        String query = "Delete from Article where Bookid IN (" + placeholders(ids.length) + ")";
        Log.i("Cursor", "Bookdetails " + "SelectBooksFromBookIds" + query);
        db.execSQL(query, ids);
    }

    /**
     * isLiked fills the first bind slot for SET, and the ids follow. For example, "'3','4'" with
     * "true" binds true, 3, 4.
     */
    public static void updateIsLiked(String bookId, String isLiked) {
        SQLiteDatabase db = SelnotroApplication.database;
        String[] ids = splitIds(bookId);
        Object[] args = new Object[ids.length + 1];
        args[0] = isLiked;
        System.arraycopy(ids, 0, args, 1, ids.length);
        db.execSQL("UPDATE Article SET isLiked = ? WHERE Bookid in(" + placeholders(ids.length) + ")", args);
    }

    /**
     * Any value other than a case-insensitive "true" decrements the count. TotalLikes is cast to
     * INTEGER so the arithmetic works on a text column.
     */
    public static void updateTotalLikes(String bookId, String isLiked) {
        String sql;
        if (isLiked.equalsIgnoreCase("true")) {
            sql = "UPDATE Article SET  TotalLikes = Cast(TotalLikes as INTEGER) + 1 WHERE Bookid = ?";
        } else {
            sql = "UPDATE Article SET  TotalLikes = Cast(TotalLikes as INTEGER) - 1 WHERE Bookid = ?";
        }
        SQLiteDatabase db = SelnotroApplication.database;
        // The statement has one placeholder, so bookId must hold exactly one id.
        db.execSQL(sql, splitIds(bookId));
    }

    /**
     * Trims each entry and removes one pair of outer single quotes only when the entry is at least
     * two characters long. So " '7' " becomes 7, and a lone quote is kept as it is.
     */
    private static String[] splitIds(String ids) {
        String[] parts = ids.split(",");
        for (int i = 0; i < parts.length; i++) {
            String id = parts[i].trim();
            if (id.length() >= 2 && id.startsWith("'") && id.endsWith("'")) {
                id = id.substring(1, id.length() - 1);
            }
            parts[i] = id;
        }
        return parts;
    }

    /**
     * A count of 3 gives "?,?,?"; a count of 0 gives an empty string.
     */
    private static String placeholders(int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append(i == 0 ? "?" : ",?");
        }
        return builder.toString();
    }
}
