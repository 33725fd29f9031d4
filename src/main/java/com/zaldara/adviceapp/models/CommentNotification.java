/*
 * Plain data holder that pairs a post id with a title.
 */
package com.zaldara.adviceapp.models;

public class CommentNotification {
    public long postId;
    public String title;
}
