/*
 * One purchasable option for a book. ResponseParser requires all four keys in each entry, while
 * Gson leaves any absent field as an empty string.
 */
package com.selnotro.books.model;

import com.google.gson.annotations.SerializedName;

public class Subscription {
    @SerializedName("ProductId")
    public String  ProductId="";

    @SerializedName("BookID")
    public String  BookID="";

    @SerializedName("Amount")
    public String Amount="";

    @SerializedName("SubscriptionSubType")
    public String SubscriptionSubType="";
}
