/*
 * Base for post and answer feed entries; the no-argument constructor leaves feedItemType null.
 */
package com.zaldara.adviceapp.models;

public class FeedItem {

    public Enums.FeedItemType feedItemType;

    public FeedItem(Enums.FeedItemType feedItemType) {
        this.feedItemType = feedItemType;
    }

    public FeedItem() {
    }
}
