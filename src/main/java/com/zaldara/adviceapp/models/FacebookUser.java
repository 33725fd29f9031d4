/*
 * Builds a user record from a JSON object and an access token.
 */
package com.zaldara.adviceapp.models;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookUser {
    public String name;
    public String id;
    public String email;
    public String gender;
    public String yob;
    public String accessToken;

    /**
     * Reads id, email, name and gender in that order; a missing key makes getString throw, and the
     * exception is only logged. The failing field and every field after it, including yob and
     * accessToken, then stay null.
     */
    public FacebookUser(JSONObject jsonObject, String accessToken) {
        try {
            this.id = jsonObject.getString("id");
            this.email = jsonObject.getString("email");
            this.name = jsonObject.getString("name");
            this.gender = jsonObject.getString("gender");
            this.yob = "1991";
            this.accessToken = accessToken;
        } catch (JSONException je) {
            Log.i("FACEBOOK_USER", je.getMessage());
        }
    }
}
