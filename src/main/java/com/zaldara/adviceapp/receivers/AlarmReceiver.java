/*
 * Re-arms the POLL_ONLINE alarm after device boot and, on each poll_online broadcast, passes a
 * user status to Utilities.updateUserStatus. A poll first checks login in LocalStorage and cancels
 * the alarm when the user is logged out, then skips when no network is available. The status comes
 * from the stored last-known status, where expired busy states become AVAILABLE.
 */
package com.zaldara.adviceapp.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaldara.adviceapp.common.Alarms;
import com.zaldara.adviceapp.common.LocalStorage;
import com.zaldara.adviceapp.common.Utilities;
import com.zaldara.adviceapp.models.Enums;
import com.zaldara.adviceapp.models.LastKnownUserStatus;
import com.zaldara.adviceapp.models.request.UserStatusRequest;

public class AlarmReceiver extends BroadcastReceiver {

    private static final String ACTION_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";
    /**
     * Set on every onReceive so the private helpers can build LocalStorage and Alarms from it.
     */
    public Context context;
    public static final String ACTION_POLL_ONLINE = "poll_online";

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        String action = intent.getAction();
        if (action.equals(ACTION_BOOT_COMPLETED)) {
            Alarms alarms = new Alarms(context);
            alarms.setAlarm(Alarms.AlarmType.POLL_ONLINE);

        } else if (action.equals(ACTION_POLL_ONLINE)) {
            pollOnlineStatus();
        }
    }

    private void pollOnlineStatus() {
        LocalStorage localStorage = new LocalStorage(context);
        // When the user is logged out, the POLL_ONLINE alarm is cancelled and no status is sent.
        if (! localStorage.isLoggedIn()) {
            Alarms alarms = new Alarms(context);
            alarms.cancelAlarm(Alarms.AlarmType.POLL_ONLINE);
            return;
        }

        if (! Utilities.isNetworkAvailable(context)) {
            return;
        }

        UserStatusRequest userStatusRequest = getUserStatusRequest();
        Utilities.updateUserStatus(context, userStatusRequest.userStatus);
    }

    private UserStatusRequest getUserStatusRequest() {
        LastKnownUserStatus lastKnownUserStatus = new LocalStorage(this.context).getLastKnownUserStatus();
        // Expired busy states, meaning connecting, on call or rating, are reported as AVAILABLE,
        // while other expired states are sent unchanged and are not written back.
        if (lastKnownUserStatus.hasExpired()) {
            switch (lastKnownUserStatus.status) {
                case BUSY_CONNECTING:
                case BUSY_ON_CALL:
                case BUSY_RATING:
                    return new UserStatusRequest(Enums.UserStatus.AVAILABLE);

                default:
                    return new UserStatusRequest(lastKnownUserStatus.status);
            }
        } else {
            // An unexpired status is stored again in LocalStorage before the same value is sent.
            new LocalStorage(this.context).setLastKnownUserStatus(lastKnownUserStatus.status);
            return new UserStatusRequest(lastKnownUserStatus.status);
        }
    }
}
