package com.zaldara.adviceapp.chat;

/**
 * LayerConfig is a class that has the Layer app Id
 */

public class LayerConfig {

    public static final String LAYER_DEV_APPID = "LAYER_APP_ID_PLACEHOLDER";
    public static final String LAYER_GCM_PROJECT_ID = "GCM_SENDER_ID_PLACEHOLDER";

    /**
     * Always returns the development app id that LayerClientHelper.init passes to the client.
     */
    public static String getLayerAppId() {
        return LAYER_DEV_APPID;
    }
}
