package com.zaldara.adviceapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.zaldara.adviceapp.common.Constants;
import com.zaldara.adviceapp.common.LocalStorage;
import com.zaldara.adviceapp.models.response.LoginResponse;
import com.zaldara.adviceapp.stubserver.StubServer;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/**
 * Test helper: a fresh server stand-in from the seed for each test, the app pointed at it, a
 * stored session, and waiting on the main looper for answers.
 */
public class TestBackend {
    public static StubServer server;

    public static void start() throws Exception {
        server = StubServer.start(Paths.get("stubs/server/seed.json"), 0);
        Constants.BASE_URL = "http://127.0.0.1:" + server.port() + "/";
        Constants.FORGOT_PASSWORD_URL = Constants.BASE_URL;
    }

    public static void stop() {
        server.stop();
    }

    /** Signs in on the stand-in and stores the session as the app does. */
    public static LoginResponse signIn(String username, String password) throws Exception {
        String body = "{\"username\":\"" + username + "\",\"password\":\"" + password + "\"}";
        LoginResponse response = new Gson().fromJson(request("POST", "users/login", null, body), LoginResponse.class);
        new LocalStorage(RuntimeEnvironment.getApplication()).saveClient(response);
        return response;
    }

    /** A plain HTTP call to the stand-in, to check what the app changed there. */
    public static String request(String method, String path, String token, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(Constants.BASE_URL + path).openConnection();
        connection.setRequestMethod(method);
        if (token != null) {
            connection.setRequestProperty("Authorization", token);
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(10);
        }
    }
}
