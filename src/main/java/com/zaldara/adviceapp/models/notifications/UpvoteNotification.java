/*
 * Pairs an upvoted post with the username of the user who upvoted it.
 */
package com.zaldara.adviceapp.models.notifications;

import com.zaldara.adviceapp.models.Post;

public class UpvoteNotification {
    public Post post;
    public String upvoterUsername;
}
