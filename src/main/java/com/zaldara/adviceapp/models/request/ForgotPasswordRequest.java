/*
 * Request body carrying the email address for a forgotten-password request.
 */
package com.zaldara.adviceapp.models.request;

public class ForgotPasswordRequest {
    public String email;
}
