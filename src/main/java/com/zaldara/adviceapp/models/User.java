/*
 * Serializable user profile with activity counters and presence fields; getUserStatusText combines
 * online and userStatus into a display label.
 */
package com.zaldara.adviceapp.models;

import java.io.Serializable;

public class User implements Serializable {

    public long userId;
    public String username;
    public int countryId;
    public int avatarId;
    public String yob;
    public String gender;
    public String fbId;
    public int userType;
    public int questionsCount;
    public int answersCount;
    public int acceptedAnswersCount;
    public String createTime;
    public int userStatus;
    public int online;

    /**
     * Returns the numeric id as a decimal string, for example 42 becomes "42".
     */
    public String getUserId() {
        return String.valueOf(this.userId);
    }

    public User() {
    }

    public User(long id, String username, int countryId, int avatarId) {
        this.userId = id;
        this.username = username;
        this.countryId = countryId;
        this.avatarId = avatarId;

    }

    /**
     * Returns "Offline" whenever online is 0, whatever the status. AVAILABLE and BUSY get fixed
     * labels, and any other code indexes UserStatus.values() directly, so 2 gives "Busy_on_call".
     * A code outside 0 to 5 throws ArrayIndexOutOfBoundsException.
     */
    public String getUserStatusText() {
        return (online == 0)
                ? "Offline"
                : (userStatus == Enums.UserStatus.AVAILABLE.getValue())
                ? "Available"
                : (userStatus == Enums.UserStatus.BUSY.getValue())
                ? "Busy"
                : Enums.UserStatus.values()[userStatus].toString();
    }

}
