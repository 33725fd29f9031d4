/*
 * Schedules and cancels repeating broadcasts to AlarmReceiver. setAlarm and cancelAlarm both build
 * the PendingIntent through getPendingIntent, using the type's ordinal as request code. Because
 * the two PendingIntents match, cancel removes what set scheduled, and setting the same type again
 * replaces the earlier alarm.
 */
package com.zaldara.adviceapp.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.zaldara.adviceapp.receivers.AlarmReceiver;

/**
 * Repeating broadcasts to AlarmReceiver. The online poll repeats within the six minutes after
 * which a stored status expires.
 */
public class Alarms {
    /**
     * 5 minutes, which is 300,000 ms. This is both the delay before the first broadcast and the
     * repeat interval.
     */
    private static final long POLL_ONLINE_INTERVAL = 5 * 60 * 1000;
    private final Context context;

    public enum AlarmType {
        POLL_ONLINE
    }

    public Alarms(Context context) {
        this.context = context;
    }

    public void setAlarm(AlarmType alarmType) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Time is measured since boot, so wall-clock changes do not shift the alarm, and the
        // device is woken to deliver it.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + POLL_ONLINE_INTERVAL, POLL_ONLINE_INTERVAL,
                getPendingIntent(alarmType));
    }

    public void cancelAlarm(AlarmType alarmType) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getPendingIntent(alarmType));
    }

    private PendingIntent getPendingIntent(AlarmType alarmType) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        // Every type gets the POLL_ONLINE action; types differ only in request code.
        intent.setAction(AlarmReceiver.ACTION_POLL_ONLINE);
        return PendingIntent.getBroadcast(context, alarmType.ordinal(), intent, 0);
    }
}
