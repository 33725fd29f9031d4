/*
 * Holds one category's id, name, answer count, question count and preferred flag, and finds its
 * icon as a drawable resource named after the id.
 */
package com.zaldara.adviceapp.adapters.items;

import android.content.Context;

import java.io.Serializable;

public class Category implements Serializable {
    public int categoryId;
    public String categoryName;
    public int answerCount;
    public int questionCount;
    public boolean isPreferred;

    public Category(int categoryId, String categoryName, int answerCount, int questionCount) {
        this.categoryName = categoryName;
        this.answerCount = answerCount;
        this.questionCount = questionCount;
        this.categoryId = categoryId;
    }

    /**
     * Builds the name "category_" plus the id (id 7 gives "category_7") and looks it up among the
     * app's drawables; getIdentifier returns 0 when no such drawable exists.
     */
    public int getCategoryIcon(Context context) {
        String categoryIcon = "category_" + categoryId;
        return context.getResources().getIdentifier(categoryIcon, "drawable", context.getPackageName());
    }
}
