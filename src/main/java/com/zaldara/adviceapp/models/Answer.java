/*
 * Holds one answer to a post as a feed item: its type, status, comment text, resolver details and
 * upvote state.
 */
package com.zaldara.adviceapp.models;

public class Answer extends FeedItem {
    public long answerId;
    public long postId;
    public String createTime;
    public Enums.AnswerType answerType;
    public String comment;
    public Enums.AnswerStatus answerStatus;
    public long resolverId;
    public String resolverUsername;
    public int resolverCountryId;
    public int resolverAvatarId;
    public int duration;
    public boolean isUpvoted = false;
    public int upvotesCount=0;
    public int resolverUserType;
    public String userTitle = "";
    /**
     * Starts as a fixed hex color string, so it is non-null unless overwritten.
     */
    public String backgroundColor = "#CDA578";


}
