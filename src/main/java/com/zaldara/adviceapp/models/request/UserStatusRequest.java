/*
 * Serializable request carrying one UserStatus value, which AlarmReceiver builds to report the
 * user's status.
 */
package com.zaldara.adviceapp.models.request;

import com.zaldara.adviceapp.models.Enums;

import java.io.Serializable;

public class UserStatusRequest implements Serializable {
    public Enums.UserStatus userStatus;

    public UserStatusRequest(Enums.UserStatus userStatus) {
        this.userStatus = userStatus;
    }
}
