/*
 * Adapts the async HTTP handler so subclasses get the body as a String on success, while failures
 * become a message dialog here. A failure body that parses as a JSON object with a "message" key
 * is shown as a server error. Any other body, including a null or non-JSON one, throws inside the
 * try and falls through to a generic message. Status 0 means no response reached the app, so it
 * gets a connectivity hint instead of a code.
 */
package com.zaldara.adviceapp.common;

import android.content.Context;
import android.util.Log;

import com.zaldara.adviceapp.models.response.ErrorResponse;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public abstract class MyHttpResponseHandler extends AsyncHttpResponseHandler {

    private static final String TAG = "MyHttpResponseHandler";
    /**
     * Static, so the throttle is shared by every handler instance in the process.
     */
    private static long lastErrorDialogTime = 0;
    Context context;

    public MyHttpResponseHandler(Context context) {
        this.context = context;
    }

    public abstract void onSuccess(int statusCode, Header[] headers, String response);

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // Decodes with the platform default charset.
        String response = new String(responseBody);
        Log.d(TAG, statusCode + ":" + response);
        // Pass straight back to the implementation
        onSuccess(statusCode, headers, response);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        try {
            String response = new String(responseBody);
            Log.d(TAG, statusCode + ":" + response);
            if (new JSONObject(response).has("message")) {
                // received error formatted message from server
                ErrorResponse errorResponse = new Gson().fromJson(response, ErrorResponse.class);
                // Server-formatted errors skip the two-second throttle below.
                DialogHelper.MessageDialog(context, errorResponse.toString(), "Error");
            } else
                throw new Exception();
        } catch (Exception e) {
            // response object did not match expected error, so show more generic message
            String message = (statusCode == 0) ? "Please check your internet connection and try again"
                    : "Oops.. Something broke. Code: " + statusCode;
            // show at most one generic error dialog every two seconds
            long now = System.currentTimeMillis();
            // Example: a generic dialog shown at 10000 ms blocks the next one until the time
            // passes 12000.
            if (now - lastErrorDialogTime > 2 * 1000) {
                lastErrorDialogTime = now;
                DialogHelper.MessageDialog(context, message, null);
            }
        }
    }
}
