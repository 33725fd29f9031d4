/*
 * Verification reply made of string fields, plus any errors kept as a raw org.json JSONObject.
 */
package com.zaldara.adviceapp.models.response;

import org.json.JSONObject;

public class MobileVerificationResponse {
    public String status;
    public String message;
    public String otp_start;
    public String mobile;
    public String keymatch;
    public JSONObject errors;
}
