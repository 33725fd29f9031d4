/*
 * Checks that Utilities.getAfterTimestamp reads a post's local date-time string as UTC. The
 * next-page cursor must therefore come out the same whatever the default time zone is.
 */
package com.zaldara.adviceapp.adapters;

import static org.junit.Assert.assertEquals;

import com.zaldara.adviceapp.common.Utilities;

import org.junit.Test;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.TimeZone;

public class FeedItemAdapterTest {

    /** The next page's "after" is the last post's UTC update time in epoch seconds, whatever the zone. */
    @Test
    public void afterIsTheLastPostsUtcSecondInEveryZone() {
        // The default zone is shared by the whole JVM, so it is saved here and put back in
        // finally. Without that, later tests would run in the last zone set.
        TimeZone zone = TimeZone.getDefault();
        try {
            for (String id : new String[] {"UTC", "Asia/Kolkata", "America/New_York", "Australia/Sydney"}) {
                TimeZone.setDefault(TimeZone.getTimeZone(id));
                // A January and a July time put each zone that changes its clocks on both sides of
                // that change.
                for (String time : new String[] {"2026-01-15T06:20:00", "2026-07-15T06:20:00"}) {
                    assertEquals(id + " " + time, LocalDateTime.parse(time).toEpochSecond(ZoneOffset.UTC),
                            Utilities.getAfterTimestamp(time));
                }
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
