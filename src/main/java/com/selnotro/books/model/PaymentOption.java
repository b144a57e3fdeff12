/*
 * Wraps the Subscription entries read from the SubscriptionType key. The list starts empty, and
 * ResponseParser replaces it wholesale.
 */
package com.selnotro.books.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PaymentOption
{
    @SerializedName("SubscriptionType")
    public ArrayList<Subscription> SubscriptionType =new ArrayList<Subscription>();
}
