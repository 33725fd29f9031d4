/*
 * Receives chat SDK change events on a background thread and does nothing with them, as
 * onEventAsync is empty.
 */
package com.zaldara.adviceapp.chat;

import com.layer.sdk.changes.LayerChangeEvent;
import com.layer.sdk.listeners.LayerChangeEventListener;

public class ChatBackgroundEventListener implements LayerChangeEventListener.BackgroundThread{
    @Override
    public void onEventAsync(LayerChangeEvent layerChangeEvent) {
    }
}
