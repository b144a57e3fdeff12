/*
 * Holds one article as string fields, with MaterialId and MaterialTitle mapped onto ArticleId and
 * ArticleTitle. Counts and flags stay text, so TotalLikes starts as "0" and IsLike as "false"
 * until a parsed value replaces them.
 */
package com.selnotro.books.model;

import com.google.gson.annotations.SerializedName;

public class Article {
    @SerializedName("MaterialId")
    public String ArticleId;

    @SerializedName("MaterialTitle")
    public String ArticleTitle;

    @SerializedName("EnglishTitle")
    public String EnglishTitle;

    @SerializedName("Author")
    public String Author;

    @SerializedName("CoverImage")
    public String CoverImage;

    @SerializedName("ShortDescription")
    public String ShortDescription;

    @SerializedName("LongDescription")
    public String LongDescription;

    @SerializedName("LikeCount")
    public String TotalLikes = "0";

    @SerializedName("LikeUnlike")
    public String IsLike = "false";

    @SerializedName("ispanic")
    public String ispanic = "false";

    @SerializedName("panicmessage")
    public String panicmessage = "";

    /**
     * Stays empty unless the TotalRecords key is read. parseBookOrArticleItems fills it, while
     * parseArticles does not.
     */
    @SerializedName("TotalRecords")
    public String TotalRecords = "";
}
