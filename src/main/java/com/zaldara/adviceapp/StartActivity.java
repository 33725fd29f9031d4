package com.zaldara.adviceapp;

import android.support.v7.app.AppCompatActivity;

public class StartActivity extends AppCompatActivity {
}
