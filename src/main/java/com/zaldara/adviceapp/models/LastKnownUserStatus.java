/*
 * Caches a user status together with the time it was recorded.
 */
package com.zaldara.adviceapp.models;

public class LastKnownUserStatus {

    /**
     * Six minutes in milliseconds, that is 360000.
     */
    private final int EXPIRE_INTERVAL = 6 * 60 * 1000;
    public long time = System.currentTimeMillis();
    public Enums.UserStatus status;

    public LastKnownUserStatus(Enums.UserStatus status){
        this.status = status;
    }

    /**
     * True once strictly more than six minutes have passed since time, which is set at
     * construction but is public and can be reset.
     */
    public boolean hasExpired(){
        return System.currentTimeMillis() - time > EXPIRE_INTERVAL;
    }
}
