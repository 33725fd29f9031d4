/*
 * Wraps replacement comment text in a package-private field set by the constructor.
 */
package com.zaldara.adviceapp.models.request;

public class ComentUpdateRequest {
    String comment;

    public ComentUpdateRequest(String comment) {
        this.comment = comment;
    }
}
