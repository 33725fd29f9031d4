/*
 * Keeps the device's GCM registration ID in LocalStorage and reports it to the backend. The
 * constructor reads the stored ID through getRegistrationId, which treats an ID saved under
 * another versionCode as absent. An empty result starts registerInBackground, which registers with
 * GCM off the main thread, stores the ID with the current versionCode, then posts it to the "gcm"
 * endpoint. The regId and localStorage fields are shared across these steps, and
 * storeRegistrationId relies on localStorage having been set by an earlier getRegistrationId call.
 */
package com.zaldara.adviceapp.common.gcm;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.zaldara.adviceapp.common.ApiClient;
import com.zaldara.adviceapp.common.DebugMessage;
import com.zaldara.adviceapp.common.LocalStorage;
import com.zaldara.adviceapp.common.MyHttpResponseHandler;
import com.zaldara.adviceapp.models.request.GcmRequest;
import com.zaldara.adviceapp.models.response.SuccessResponse;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import org.apache.http.Header;

public class GcmHelper {

    public static final boolean GCM_DEBUG = false;
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Extra key under which GcmIntentService reads the JSON payload of an incoming message.
     */
    public static final String EXTRA_MESSAGE = "message";
    /**
     * LocalStorage key for the saved ID; PROPERTY_APP_VERSION holds the versionCode it was saved
     * under.
     */
    public static final String PROPERTY_REG_ID = "registration_id";
    GoogleCloudMessaging gcm;
    static final String PROPERTY_APP_VERSION = "appVersion";
    String SENDER_ID = "YOUR_GCM_SENDER_ID";

    static final String TAG = "GCMHelper";
    Context context;
    /**
     * Current ID, "" when none is usable; it is written on the background thread by
     * registerInBackground and read by onPostExecute and sendRegistrationIdToBackend.
     */
    String regId;
    LocalStorage localStorage;

    public GcmHelper(Context context) {
        this.context = context;

        gcm = GoogleCloudMessaging.getInstance(context);
        regId = getRegistrationId(context);
        // An empty ID means none is stored or the stored one belongs to another versionCode;
        // either way a fresh registration starts.
        if (regId.isEmpty()) {
            registerInBackground();
        }
    }

    public String getRegistrationId(Context context) {
        localStorage = new LocalStorage(context);
        String registrationId = localStorage.get(PROPERTY_REG_ID);
        if (registrationId == null) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID since the existing
        // regID is not guaranteed to work with the new app version.
        int registeredVersion = localStorage.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        // Integer.MIN_VALUE is the fallback when no version was saved, so such an ID fails this
        // comparison against a real versionCode and is reported as "".
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * A failed lookup of this package is turned into a RuntimeException after a debug message, so
     * callers never receive a fallback value.
     */
    public static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            DebugMessage.show(context, "Could not get package name: " + e);
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Registers the application with GCM servers asynchronously.
     */
    public void registerInBackground() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg;
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }

                    // This is a blocking network call, which is why registration runs in
                    // doInBackground; on success the ID is stored at once with the current
                    // versionCode.
                    regId = gcm.register(SENDER_ID);
                    msg = "Device registered, registration ID=" + regId;
                    storeRegistrationId(context, regId);
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                DebugMessage.show(context, msg, DebugMessage.DebugMode.LOG);
                // After an IOException regId is still empty, and nothing is sent.
                if (!regId.isEmpty()) {
                    sendRegistrationIdToBackend();
                }
            }
        }.execute(null, null, null);
    }

    public void sendRegistrationIdToBackend() {
        // Posts regId wrapped in GcmRequest to the "gcm" endpoint; on success only the message
        // parsed from the response body is logged.
        ApiClient.post(context, "gcm", new GcmRequest(regId), new MyHttpResponseHandler(context) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                Log.d(TAG, new SuccessResponse(responseBody).message);
            }
        });
    }

    /**
     * Stores the registration ID and the app versionCode in local storage.
     *
     * @param context application's context.
     * @param regId registration ID
     */
    public void storeRegistrationId(Context context, String regId) {
        // Saving the versionCode next to the ID lets getRegistrationId discard the ID after an app
        // update, which forces a new registration.
        final int appVersion = getAppVersion(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        localStorage.put(PROPERTY_REG_ID, regId);
        localStorage.putInt(PROPERTY_APP_VERSION, appVersion);
    }
}
