package com.zaldara.adviceapp.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LayerPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
