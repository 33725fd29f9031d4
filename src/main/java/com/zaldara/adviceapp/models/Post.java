/*
 * Describes one post as a feed item, with its counters, creator details and upvote state. Three
 * constructors fill different subsets: post type only, post type and title, or id plus creator
 * fields; none of them sets the inherited feedItemType. getSummary turns the three counters into
 * one display line, and getImageUrl passes imageName to ApiClient.
 */
package com.zaldara.adviceapp.models;

import com.zaldara.adviceapp.common.ApiClient;

import java.io.Serializable;

/**
 * FeedItem is not Serializable, so Java serialization skips feedItemType; on deserialization
 * FeedItem's no-arg constructor runs and the field comes back null.
 */
public class Post extends FeedItem implements Serializable {

    public long postId;
    public String title;
    public int categoryId;
    public long creatorUserId;
    public int creatorUserType;
    public int status;
    public Enums.PostType postType;
    public int anonymity = 0;
    public String createTime;
    public String updateTime;
    public int callsCount = 0;
    public int commentsCount = 0;
    public String imageName;
    /**
     * Read only through isVisible(); any value other than 1 counts as not visible.
     */
    private int isVisible;
    public int upvotesCount = 0;
    public boolean isUpvoted = false;
    public String creatorName;
    public int creatorCountryId;
    public int creatorAvatarId;
    public int review;
    public String userTitle = "";
    public Object gcmResponse;

    public Post(Enums.PostType postType) {
        this.postType = postType;
    }

    public Post(int postId, String title, int categoryId, int status, String creatorName, int creatorCountryId, int creatorAvatarId) {
        this.postId = postId;
        this.title = title;
        this.categoryId = categoryId;
        this.status = status;
        // This constructor stamps a fixed createTime string and leaves postType null.
        this.createTime = "2014-01-20T11:00:11";
        this.creatorName = creatorName;
        this.creatorCountryId = creatorCountryId;
        this.creatorAvatarId = creatorAvatarId;
    }

    public Post(Enums.PostType postType, String title) {
        this.postType = postType;
        this.title = title;
    }

    /**
     * Adds the call, comment and upvote parts in that order, skipping any counter that is zero or
     * negative and adding a plural "s" above one. For example, calls 1, comments 0 and upvotes 3
     * give "1 call  3 upvotes"; all zeros give "".
     */
    public String getSummary() {
        String summary = "";
        if (this.callsCount > 0) {
            summary += this.callsCount + " call";
            if (this.callsCount > 1) {
                summary += "s";
            }
        }

        if (this.commentsCount > 0) {
            // Two spaces separate parts, but only when an earlier part exists, so the line never
            // starts with a separator.
            summary += (summary.equals("")) ? "" : "  ";
            summary += this.commentsCount + " comment";
            if (this.commentsCount > 1) {
                summary += "s";

            }
        }

        if (this.upvotesCount > 0) {
            summary += (summary.equals("")) ? "" : "  ";
            summary += this.upvotesCount + " upvote";
            if (this.upvotesCount > 1) {
                summary += "s";
            }
        }

        return summary;
    }

    public String getImageUrl() {
        return ApiClient.getPostImageUrl(this.imageName);
    }

    public boolean isVisible(){
        return this.isVisible == 1;
    }

    /**
     * Returns this same instance, not a copy.
     */
    public Post getPost(){
        return this;
    }
}
