/*
 * Calls AlarmReceiver.onReceive directly under Robolectric, with a backend that TestBackend starts
 * and stops around each test, and reads the AlarmManager's schedule through its shadow. A boot
 * broadcast must schedule an alarm whose intent carries ACTION_POLL_ONLINE. A poll stores a status
 * of a chosen age in LocalStorage, fires the receiver and waits for the server's users/me to
 * report the expected status. A poll with nobody signed in must leave no alarm scheduled.
 */
package com.zaldara.adviceapp.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.zaldara.adviceapp.TestBackend;
import com.zaldara.adviceapp.common.Alarms;
import com.zaldara.adviceapp.common.LocalStorage;
import com.zaldara.adviceapp.models.Enums.UserStatus;
import com.zaldara.adviceapp.models.LastKnownUserStatus;
import com.zaldara.adviceapp.models.response.ProfileResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the application's AlarmManager, through which the tests see the next scheduled
     * alarm.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    @Test
    public void bootSetsThePollAlarm() {
        new AlarmReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The alarm's operation is a PendingIntent; its shadow gives back the intent it would
        // send.
        Intent poll = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(AlarmReceiver.ACTION_POLL_ONLINE, poll.getAction());
    }

    /** Stores the status as set minutes ago, polls, and waits for the server to hold the reported one. */
    private void poll(String token, UserStatus stored, int minutesAgo, int reported) throws Exception {
        LastKnownUserStatus status = new LastKnownUserStatus(stored);
        // The stored time is in milliseconds, so 7 minutes ago subtracts 7 × 60 × 1000 = 420000.
        status.time -= minutesAgo * 60 * 1000;
        new LocalStorage(app).save("user_status", status);
        // The poll starts from the status just saved; its effect is checked only on the server's
        // side.
        new AlarmReceiver().onReceive(app, new Intent(AlarmReceiver.ACTION_POLL_ONLINE));
        TestBackend.waitFor(() -> {
            try {
                // Fetches the signed-in user's profile each time the condition is checked; request
                // failures are rethrown unchecked so the condition lambda can make this checked
                // call.
                String me = TestBackend.request("GET", "users/me", token, null);
                return new Gson().fromJson(me, ProfileResponse.class).user.userStatus == reported;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void pollReportsTheStatusByItsExpiryRule() throws Exception {
        String token = TestBackend.signIn("chen", "chen1234").clientToken; // BUSY (4) on the server
        // The server status goes 4, then 0, then 2, then 4, so each expected value differs from
        // the one before it and waitFor cannot pass before the new poll lands.
        poll(token, UserStatus.BUSY_ON_CALL, 7, 0); // expired call state: AVAILABLE
        poll(token, UserStatus.BUSY_ON_CALL, 1, 2); // not expired: as stored
        poll(token, UserStatus.BUSY, 7, 4);         // expired, no call state: as stored
    }

    @Test
    public void pollWhileSignedOutCancelsTheAlarm() {
        // Nobody signs in during this test, so the poll finds no session; the alarm set just
        // before must be gone afterwards.
        new Alarms(app).setAlarm(Alarms.AlarmType.POLL_ONLINE);
        new AlarmReceiver().onReceive(app, new Intent(AlarmReceiver.ACTION_POLL_ONLINE));
        assertNull(alarms.getNextScheduledAlarm());
    }
}
