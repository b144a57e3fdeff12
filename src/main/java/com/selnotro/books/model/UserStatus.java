/*
 * Holds a user's status flags as strings from the annotated keys. None of the fields has a
 * default, so each is null when its key is absent.
 */
package com.selnotro.books.model;

import com.google.gson.annotations.SerializedName;

public class UserStatus {

    @SerializedName("Islogin")
    public String Islogin;
    @SerializedName("Role")
    public String Role;
    @SerializedName("IsPro")
    public String IsPro;


    @SerializedName("Likebook")
    public String Likebook;

    @SerializedName("UnLikebook")
    public String UnLikebook;
}
