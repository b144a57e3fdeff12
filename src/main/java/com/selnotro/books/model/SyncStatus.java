/*
 * Holds one sync result. Every value, including counts, dates and flags, is kept as the raw string
 * of its annotated JSON key. Only IsPro, ispanic and panicmessage have defaults, so the other
 * fields are null when their key is absent.
 */
package com.selnotro.books.model;

import com.google.gson.annotations.SerializedName;

public class SyncStatus {

    @SerializedName("Updatedbook")
    public String Updatedbook;

    @SerializedName("Deletedbook")
    public String Deletedbook;

    @SerializedName("SaveBook")
    public String SaveBook;

    @SerializedName("UpdatedArticle")
    public String UpdatedArticle;

    @SerializedName("DeletedArticle")
    public String DeletedArticle;

    @SerializedName("SaveArticle")
    public String SaveArticle;

    @SerializedName("Likebook")
    public String Likebook;
    @SerializedName("BookLikeCount")
    public String BookLikeCount;


    @SerializedName("UnLikebook")
    public String UnLikebook;

    @SerializedName("CurrentDate")
    public String CurrentDate;

    @SerializedName("ExpireBooks")
    public String ExpireBooks;

    @SerializedName("ispanic")
    public String ispanic = "false";

    @SerializedName("panicmessage")
    public String panicmessage = "";

    @SerializedName("IsPro")
    public String IsPro="false";

}
