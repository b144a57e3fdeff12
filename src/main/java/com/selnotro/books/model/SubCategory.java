/*
 * Serves two parsers. parseCategoryList fills only CatId, the two category names and CoverImage,
 * while parseSubCategories fills every field.
 */
package com.selnotro.books.model;

public class SubCategory {
    public String CatId;
    public String CategoryName;
    public String UrduCategoryName;
    public String SubCatId;
    public String SubCatName;
    public String SubUrduCatName;
    public String CoverImage;
}
