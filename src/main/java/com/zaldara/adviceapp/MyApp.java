package com.zaldara.adviceapp;

import android.app.Application;

import com.zaldara.adviceapp.chat.LayerClientHelper;
import com.zaldara.adviceapp.common.LocalStorage;

public class MyApp extends Application {
    private static MyApp instance;

    public static MyApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // A push or a notification may start the process with a stored session and no Home.
        if (new LocalStorage(this).isLoggedIn()) {
            initChat();
        }
    }

    /**
     * Creates the chat client and signs it in, unless a connected one exists. Logout disconnects
     * it, so the next sign-in creates a new one.
     */
    public void initChat() {
        if (LayerClientHelper.layerClient == null || !LayerClientHelper.layerClient.isConnected()) {
            new LayerClientHelper(this).init();
        }
    }
}
