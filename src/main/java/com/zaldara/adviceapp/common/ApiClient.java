/*
 * Static helpers over a single shared AsyncHttpClient. Each call adds Constants.BASE_URL in front
 * of the relative path and reads the client token from LocalStorage at call time. post and put
 * serialize the request object with Gson into a UTF-8 JSON body. upload sends RequestParams
 * instead of JSON. The image URL helpers only build absolute URLs and send nothing.
 */
package com.zaldara.adviceapp.common;

import android.content.Context;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

/**
 * Talks to the backend under Constants.BASE_URL. Request objects go as JSON, and the stored client
 * token goes in the Authorization header of every request.
 */
public class ApiClient {
    private static final String JSON = "application/json";
    /**
     * One client instance serves every request made through these methods.
     */
    private static final AsyncHttpClient client = new AsyncHttpClient();

    public static void get(Context context, String url, MyHttpResponseHandler handler) {
        client.get(context, getAbsoluteUrl(url), getHeaders(context), null, handler);
    }

    public static void post(Context context, String url, Object request, MyHttpResponseHandler handler) {
        client.post(context, getAbsoluteUrl(url), getHeaders(context), toJson(request), JSON, handler);
    }

    public static void put(Context context, String url, Object request, MyHttpResponseHandler handler) {
        client.put(context, getAbsoluteUrl(url), getHeaders(context), toJson(request), JSON, handler);
    }

    public static void delete(Context context, String url, MyHttpResponseHandler handler) {
        client.delete(context, getAbsoluteUrl(url), getHeaders(context), handler);
    }

    public static void upload(Context context, String url, RequestParams params, MyHttpResponseHandler handler) {
        client.post(context, getAbsoluteUrl(url), getHeaders(context), params, null, handler);
    }

    public static String getProfileImageUrl(long userId) {
        // userId 42 gives BASE_URL + "users/42/pic".
        return getAbsoluteUrl("users/" + userId + "/pic");
    }

    public static String getPostImageUrl(String imageName) {
        return getAbsoluteUrl("images/posts/" + imageName);
    }

    /**
     * countryId 7 gives BASE_URL + "images/flags/7.png".
     */
    public static String getFlagUrl(int countryId) {
        return getAbsoluteUrl("images/flags/" + countryId + ".png");
    }

    private static String getAbsoluteUrl(String relativeUrl) {
        // Plain concatenation with no separator added, so relative paths are appended exactly as
        // given.
        return Constants.BASE_URL + relativeUrl;
    }

    private static Header[] getHeaders(Context context) {
        String token = new LocalStorage(context).getClientToken();
        // The token is read on every request, so one saved after login applies to the next call.
        // Without a token no header is sent.
        return token == null ? new Header[0] : new Header[]{new BasicHeader("Authorization", token)};
    }

    private static StringEntity toJson(Object request) {
        // Gson turns the object's fields into JSON, and the body is encoded as UTF-8.
        return new StringEntity(new Gson().toJson(request), "UTF-8");
    }
}
