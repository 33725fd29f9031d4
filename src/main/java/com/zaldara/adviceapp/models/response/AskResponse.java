/*
 * Response to asking a question, with a numeric user id and a string post id.
 */
package com.zaldara.adviceapp.models.response;

public class AskResponse {
    public long userId;
    public String postId;
}
