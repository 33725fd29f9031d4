/*
 * One category entry with an id, a name and an int isPreferred flag.
 */
package com.zaldara.adviceapp.models.response;

public class CategoriesResponse {
    public int categoryId;
    public String categoryName;
    public int isPreferred;
}
