/*
 * Carries the gcmId string, supplied through the constructor, as a request body.
 */
package com.zaldara.adviceapp.models.request;

public class GcmRequest {
    public String gcmId;

    public GcmRequest(String gcmId) {
        this.gcmId = gcmId;
    }
}
