/*
 * Hosts one FeedFragment in the window's content area. The fragment is added only on a fresh
 * start. After recreation the fragment manager restores the existing one, and adding again would
 * stack a second feed on top.
 */
package com.zaldara.adviceapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zaldara.adviceapp.fragments.FeedFragment;

/**
 * Hosts a FeedFragment; the intent's extras (such as "category") become its arguments.
 */
public class FeedActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            FeedFragment fragment = FeedFragment.newInstance();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment).commit();
        }
    }
}
