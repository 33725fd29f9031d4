/*
 * Serializable registration data covering contact details, the otp and keymatch strings,
 * credentials, profile fields and fbId, and UserExists is built from it.
 */
package com.zaldara.adviceapp.models.request;

import java.io.Serializable;

public class RegisterUser implements Serializable {
    public String accessToken;
    public String email;
    public String mobileNumber;
    public String otp;
    public String username;
    public String password;
    public String gender;
    public String yob;
    public int avatarId;
    public int countryId;
    public String fbId;
    public String profileImage;
    public String keymatch;

    /**
     * True when username has at least 4 characters, so "abc" fails and "abcd" passes, and a null
     * username throws NullPointerException.
     */
    public boolean isValidUsername() {
        return this.username.length() >= 4;
    }
}
