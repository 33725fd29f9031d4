/*
 * Checks that PlayerView shows a value of 75 as 1:15 in its duration text.
 */
package com.zaldara.adviceapp.widgets;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.zaldara.adviceapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayerViewTest {

    @Test
    public void showsTheDurationInMinutesAndSeconds() {
        PlayerView playerView = new PlayerView(RuntimeEnvironment.getApplication());
        // 75 = 60 + 15, so the value reads as one minute and 15 seconds.
        playerView.setValue(75);
        TextView duration = (TextView) playerView.findViewById(R.id.tvAnswerDuration);
        assertEquals("1:15", duration.getText().toString());
    }
}
