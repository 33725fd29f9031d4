/*
 * Serializable lookup built from a RegisterUser by copying its email, username and fbId
 * references, leaving the other registration fields out.
 */
package com.zaldara.adviceapp.models.request;

import java.io.Serializable;

public class UserExists implements Serializable {
    public String email;
    public String username;
    public String fbId;

    public UserExists(RegisterUser registerUser) {
        this.email = registerUser.email;
        this.username = registerUser.username;
        this.fbId = registerUser.fbId;
    }
}
