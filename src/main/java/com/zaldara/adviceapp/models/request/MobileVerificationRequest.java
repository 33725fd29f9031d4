/*
 * Request body carrying the mobile number to verify, supplied through the constructor.
 */
package com.zaldara.adviceapp.models.request;

public class MobileVerificationRequest {
    public String  mobileNumber;

    public MobileVerificationRequest(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }
}
