/*
 * Stands in for the HTTP client by answering a few fixed endpoint paths with canned JSON, passed
 * straight to the handler's String onSuccess with status 200 and null headers. The path must match
 * exactly, including the literal placeholder in the delete path. Any other path goes to a shared
 * 404 failure, which builds error JSON and hands it as bytes to onFailure, so the handler's normal
 * error parsing runs. Calls are synchronous: the handler callback finishes before the method
 * returns. The request params are never read, and only get passes the Context on to MockData.
 */
package com.zaldara.adviceapp.common;

import android.content.Context;
import android.util.Log;

import com.zaldara.adviceapp.models.User;
import com.zaldara.adviceapp.models.response.ErrorResponse;
import com.zaldara.adviceapp.models.response.LoginResponse;
import com.google.gson.Gson;

public class MockClient {
    private static final String TAG = "MockClient";

    public static void get(Context ctx, String url, MyHttpResponseHandler handler) {
        // Java string switch compares with equals, so query strings or leading slashes fall
        // through to the default branch.
        switch (url) {
            case "posts":
                handler.onSuccess(200, null, MockData.getFeedItems(ctx));
                break;
            case "categories":
                handler.onSuccess(200, null, MockData.getCategories(ctx));
                break;
            case "users/summary/online":
                handler.onSuccess(200, null, MockData.getCategoriesOnlineSummary(ctx));
                break;
            default:
                onEndPointNotMocked(handler);
                break;
        }
    }

    public static void post(Context ctx, String url, Object params, MyHttpResponseHandler handler) {
        switch (url) {
            case "users/login":
                handler.onSuccess(200, null, getMockLoginResponse());
                break;
            case "users/exists":
                handler.onSuccess(200, null, "No duplicate user");
                break;
            case "preferences":
                handler.onSuccess(200, null, "Added preferences successfully");
                break;
            default:
                onEndPointNotMocked(handler);
                break;
        }

    }

    public static void put(Context ctx, String url, Object params, MyHttpResponseHandler handler) {
        switch (url) {
            case "users/status":
                handler.onSuccess(200, null, "OK");
                break;
            default:
                // As the last branch, it needs no break.
                onEndPointNotMocked(handler);
        }
    }

    public static void delete(Context ctx, String url, MyHttpResponseHandler handler) {
        switch (url) {
            case "answers/:answerId":
                handler.onSuccess(200, null, "Comment Deleted");
                break;
            default:
                onEndPointNotMocked(handler);
        }
    }

    /**
     * Double-brace initialisation creates an anonymous ErrorResponse subclass so code and message
     * can be set inline.
     */
    private static void onEndPointNotMocked(MyHttpResponseHandler handler) {
        ErrorResponse errorResponse = new ErrorResponse() {{
            code = 404;
            message = "MockClient: Endpoint Not Mocked";
        }};
        String response = new Gson().toJson(errorResponse, ErrorResponse.class);
        // Converted to bytes because onFailure takes the raw body, as a real network response
        // would.
        byte[] responseBody = response.getBytes();
        handler.onFailure(404, null, responseBody, null);
    }

    /**
     * Returns a fixed token and user as LoginResponse JSON, serialised against the declared class.
     */
    private static String getMockLoginResponse() {
        LoginResponse loginResponse = new LoginResponse() {{
            clientToken = "blahblah";
            // A plain User: Gson writes an anonymous subclass as null.
            user = new User();
            user.username = "sampleuser";
            user.yob = "1991";
            user.countryId = 233;
            user.userId = 1;
            user.gender = "male";
            user.fbId = null;
            user.online = 1;
            user.userStatus = 0;
        }};
        Log.d(TAG, loginResponse.user.username);
        return new Gson().toJson(loginResponse, LoginResponse.class);
    }
}
