/*
 * Holds one book language, filled from BookLanguageId, Type and TypeInUrdu.
 */
package com.selnotro.books.model;

public class BookLanguage {
    public String id;
    public String Type;
    public String UrduType;
}
