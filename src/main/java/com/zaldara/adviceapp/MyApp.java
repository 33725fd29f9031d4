package com.zaldara.adviceapp;

import android.app.Application;

import com.zaldara.adviceapp.chat.LayerClientHelper;

public class MyApp extends Application {
    private static MyApp instance;

    public static MyApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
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
