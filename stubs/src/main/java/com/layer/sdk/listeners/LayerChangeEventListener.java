// Stand-in for the Layer chat SDK, which no registry serves; it keeps conversations and messages
// in memory in this process.
package com.layer.sdk.listeners;

import com.layer.sdk.changes.LayerChangeEvent;

/**
 * Marker type for change listeners. Only listeners that implement one of the nested interfaces
 * receive events.
 */
public interface LayerChangeEventListener {

    /**
     * Events arrive on a shared background thread.
     */
    interface BackgroundThread extends LayerChangeEventListener {
        void onEventAsync(LayerChangeEvent event);
    }

    /**
     * Events arrive on the main looper.
     */
    interface MainThread extends LayerChangeEventListener {
        void onEventMainThread(LayerChangeEvent event);
    }
}
