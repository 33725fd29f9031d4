/*
 * Pairs a category id with a count of users, and the constructor sets both.
 */
package com.zaldara.adviceapp.models.response;

public class CategoryOnline {
    public int categoryId;
    public int userCount;

    public CategoryOnline(int categoryId, int userCount) {
        this.categoryId = categoryId;
        this.userCount = userCount;
    }
}
