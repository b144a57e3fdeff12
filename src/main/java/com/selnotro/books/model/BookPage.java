/*
 * Holds one page of a book together with the book's identity, title and like fields, with
 * MaterialId and MaterialTitle mapped onto BookID and BookName. IsBookMarked, PageText and
 * PageTitle carry no annotation, so Gson matches them by their exact field names. IsBookMarked
 * stays "false" when its key is absent.
 */
package com.selnotro.books.model;

import com.google.gson.annotations.SerializedName;

public class BookPage {
    public  String IsBookMarked = "false";

    @SerializedName("MaterialId")
    public String BookID;

    @SerializedName("BooKindex")
    public String BooKindex;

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

    public String PageText;

    public String PageTitle;

    @SerializedName("ispanic")
    public String ispanic = "false";

    @SerializedName("panicmessage")
    public String panicmessage = "";
    }
