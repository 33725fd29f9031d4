/*
 * Login result pairing a client token string with the User object.
 */
package com.zaldara.adviceapp.models.response;

import com.zaldara.adviceapp.models.User;

public class LoginResponse {
    public String clientToken;
    public User user;
}
