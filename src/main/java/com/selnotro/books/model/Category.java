/*
 * Plain holder for one category; parseCategories requires all four fields.
 */
package com.selnotro.books.model;

public class Category {
    public String Id;
    public String CategoryName;
    public String UrduCategoryName;
    public String CoverImage;
}
