/*
 * Parses a JSON response string and keeps the string under its "message" key.
 */
package com.zaldara.adviceapp.models.response;

import org.json.JSONException;
import org.json.JSONObject;

public class SuccessResponse {
    public String message;

    public SuccessResponse(String response) {
        try {
            // Bad JSON syntax or a missing "message" key throws JSONException, which falls through
            // to the fallback text below.
            JSONObject responseObj = new JSONObject(response);
            this.message = responseObj.getString("message");
        } catch (JSONException e) {
            // The fallback leaves message non-null even when parsing fails.
            this.message = "Unable to parse";
        }

    }
}
