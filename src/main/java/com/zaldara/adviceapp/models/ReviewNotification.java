package com.zaldara.adviceapp.models;

/**
 * Plain holder; ids default to 0 and strings to null.
 */
public class ReviewNotification {
    public long postId;
    public long answerId;
    public String title;
    public String creatorName;
}
