/*
 * Carries the fields of a purchase request. The JSON keys come from the annotations and not from
 * the field names, so renaming a field leaves its key unchanged.
 */
package com.selnotro.books.model;

import com.google.gson.annotations.SerializedName;

public class PurchaseRequest {
@SerializedName("ProductId")
    public String ProductId;

    @SerializedName("BookId")
    public String BookId;

    @SerializedName("purcheshType")
    public String purcheshType;

    @SerializedName("subscriptionSubType")
    public String subscriptionSubType;

    @SerializedName("Amount")
    public String Amount;


    @SerializedName("UserName")
    public String UserName;

}
