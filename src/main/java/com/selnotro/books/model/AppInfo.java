/*
 * Holds one app entry as strings. The Gson annotations map AppDescription, AppImage and AppLink
 * onto Description, Image and Link, and ispanic and panicmessage keep their defaults when their
 * keys are absent.
 */
package com.selnotro.books.model;

import com.google.gson.annotations.SerializedName;

public class AppInfo {
    @SerializedName("AppName")
    public String AppName;

    @SerializedName("AppDescription")
    public String Description;

    @SerializedName("AppImage")
    public String Image;

    @SerializedName("AppLink")
    public String Link;

    @SerializedName("ispanic")
    public String ispanic = "false";

    @SerializedName("panicmessage")
    public String panicmessage = "";
}
