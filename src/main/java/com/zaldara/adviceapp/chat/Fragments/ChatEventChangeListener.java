package com.zaldara.adviceapp.chat.Fragments;

import com.layer.sdk.listeners.LayerChangeEventListener;

/**
 * Implements the listener interface without adding any members.
 */
public class ChatEventChangeListener implements LayerChangeEventListener {
}
