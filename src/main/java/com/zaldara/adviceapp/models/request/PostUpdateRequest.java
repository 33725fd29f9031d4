/*
 * Wraps a post's new title in a package-private field set by the constructor.
 */
package com.zaldara.adviceapp.models.request;

public class PostUpdateRequest {
    String title;

    public PostUpdateRequest(String title) {
        this.title = title;
    }
}
