/*
 * Request body whose single flag tells whether the vote is an upvote.
 */
package com.zaldara.adviceapp.models.request;

public class UpvoteRequest {
    public boolean isUpvote;

    public UpvoteRequest(boolean isUpvote) {
        this.isUpvote = isUpvote;
    }
}
