/*
 * Hosts one ProfileFragment built for the "user_id" long extra; a missing extra is passed as user
 * id 0. The fragment is added only on a fresh start, because a restored one already exists.
 */
package com.zaldara.adviceapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zaldara.adviceapp.fragments.ProfileFragment;

/**
 * Hosts a ProfileFragment for the intent's "user_id".
 */
public class ProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            ProfileFragment fragment = ProfileFragment.newInstance();
            Bundle args = new Bundle();
            args.putLong(ProfileFragment.ARG_USER_ID, getIntent().getLongExtra("user_id", 0));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment).commit();
        }
    }
}
