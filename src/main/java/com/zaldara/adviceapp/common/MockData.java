/*
 * Builds canned JSON payloads for the mock client: categories and online counts sized to the app's
 * categories string-array resource, and a fixed list of five posts. Only the array's length is
 * used, not its strings.
 */
package com.zaldara.adviceapp.common;

import android.content.Context;

import com.zaldara.adviceapp.R;
import com.zaldara.adviceapp.adapters.items.Category;
import com.zaldara.adviceapp.models.Post;
import com.zaldara.adviceapp.models.response.CategoryOnline;
import com.google.gson.Gson;

import java.util.ArrayList;

public class MockData {
    private static final String TAG = "MockClient";

    public static String getCategories(Context ctx) {
        String[] categoryArray = ctx.getResources().getStringArray(R.array.categories);
        ArrayList<Category> categoryObjects = new ArrayList<>();
        Category category;
        for (int i = 0; i < categoryArray.length; i++) {
            // Ids start at 1; the name joins i and then "1", so i = 0 gives "Category 01" and i =
            // 2 gives "Category 21".
            category = new Category(i + 1, "Category " + i + "1", 5, 10);
            categoryObjects.add(category);
        }
        return new Gson().toJson(categoryObjects);
    }

    public static String getCategoriesOnlineSummary(Context ctx) {
        String[] categoryArray = ctx.getResources().getStringArray(R.array.categories);
        CategoryOnline[] categoryObjects = new CategoryOnline[categoryArray.length];
        for (int i = 0; i < categoryArray.length; i++) {
            // Ids start at 1, and the second value cycles 0 to 4 via i % 5.
            CategoryOnline o = new CategoryOnline(i + 1, i % 5);
            categoryObjects[i] = o;
        }
        return new Gson().toJson(categoryObjects, CategoryOnline[].class);
    }

    public static String getFeedItems(Context ctx) {
        Post[] feedItems = new Post[5];
        for (int i = 0; i < 5; i++) {
            // Ids run from 0 to 4, and the last argument cycles 1 to 5.
            Post post = new Post(i, "Test Post " + i, i + 1, 1, "sampleuser", 233, i % 5 + 1);
            feedItems[i] = post;
        }
        return new Gson().toJson(feedItems, Post[].class);
    }
}
