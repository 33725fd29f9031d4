/*
 * Checks ApiClient.get end to end against TestBackend. When signed in, the stored token is sent
 * and the JSON body reaches the handler's onSuccess. When no session exists, the server's error
 * text ends up in an AlertDialog. Requests complete asynchronously, so each test polls with
 * TestBackend.waitFor.
 */
package com.zaldara.adviceapp.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zaldara.adviceapp.TestBackend;
import com.zaldara.adviceapp.models.response.ProfileResponse;

import org.apache.http.Header;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    @Test
    public void requestCarriesTheStoredTokenAndItsJsonReachesTheHandler() throws Exception {
        TestBackend.signIn("asha", "asha123");
        // A one-slot array lets the anonymous handler hand its result back to the test thread.
        final String[] body = new String[1];
        ApiClient.get(activity, "users/me", new MyHttpResponseHandler(activity) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                body[0] = response;
            }
        });
        TestBackend.waitFor(() -> body[0] != null);
        // Parsing the body with Gson proves it is the signed-in user's profile JSON, not just some
        // success body.
        assertEquals("asha", new Gson().fromJson(body[0], ProfileResponse.class).user.username);
    }

    @Test
    public void errorBodyBecomesTheDialogText() throws Exception {
        // There is no signIn here, so no token is stored and the server answers with an error.
        ApiClient.get(activity, "users/me", new MyHttpResponseHandler(activity) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
            }
        });
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        // The dialog's message view must carry the server's error text word for word.
        assertEquals("Invalid client token", message.getText().toString());
        assertTrue(dialog.isShowing());
    }
}
