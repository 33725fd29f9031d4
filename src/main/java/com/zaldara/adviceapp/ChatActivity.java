package com.zaldara.adviceapp;

import android.support.v7.app.AppCompatActivity;

import com.zaldara.adviceapp.chat.ChatObjectsListener;

public class ChatActivity extends AppCompatActivity {
    public static ChatObjectsListener chatObjectsListener;
}
