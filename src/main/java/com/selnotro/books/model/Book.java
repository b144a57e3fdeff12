/*
 * Holds one book as plain string fields plus an optional PaymentOption. The annotations map JSON
 * keys such as MaterialId and MaterialTitle onto BookID and BookName. ResponseParser copies fields
 * by hand and each method sets a different subset, so an unset field keeps its default or null.
 */
package com.selnotro.books.model;

import com.google.gson.annotations.SerializedName;

public class Book {

    @SerializedName("MaterialId")
    public String BookID;

    @SerializedName("MaterialTitle")
    public String BookName;

    @SerializedName("AuthorName")
    public String AuthorName;


    @SerializedName("CoverImage")
    public String CoverImage;

    @SerializedName("ShortDescription")
    public String ShortDescription;

    @SerializedName("LikeCount")
    public String TotalLikes;

    @SerializedName("LikeUnlike")
    public String IsLiked;

    @SerializedName("EnglishTitle")
    public String BookName_Eng;

    @SerializedName("ispanic")
    public String ispanic = "false";

    @SerializedName("panicmessage")
    public String panicmessage = "";

    @SerializedName("TotalRecords")
    public String TotalRecords = "";

    /**
     * Left null by ResponseParser unless PurchaseType is "1" or "2". In that case it is built from
     * the nested PaymentOption object.
     */
    @SerializedName("PaymentOption")
    public PaymentOption PaymentOption;

    @SerializedName("ispurchased")
    public String ispurchased ="";

    @SerializedName("PurchaseType")
    public String PurchaseType ="";

    @SerializedName("Amount")
    public String Amount ="";

    @SerializedName("Type")
    public String Type;

    @SerializedName("PaymentDate")
    public String PaymentDate ="";

    @SerializedName("PaymentEndDate")
    public String PaymentEndDate ="";
}
