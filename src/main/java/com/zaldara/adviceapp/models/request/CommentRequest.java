/*
 * Carries the text of a comment in one package-private field set at construction.
 */
package com.zaldara.adviceapp.models.request;

public class CommentRequest {
    String comment;

    public CommentRequest(String comment) {
        this.comment = comment;
    }
}
