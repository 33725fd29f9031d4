package com.zaldara.adviceapp;

import android.support.v7.app.AppCompatActivity;

public class HomeActivity extends AppCompatActivity {
}
