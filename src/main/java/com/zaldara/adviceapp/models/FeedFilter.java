/*
 * Pairs a category with a user as the criteria of a feed filter.
 */
package com.zaldara.adviceapp.models;

import com.zaldara.adviceapp.adapters.items.Category;

public class FeedFilter {
    public Category category;
    public User user;
}
