package com.zaldara.adviceapp;

import android.support.v7.app.AppCompatActivity;

public class CallActivity extends AppCompatActivity {
}
