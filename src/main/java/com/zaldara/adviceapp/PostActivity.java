/*
 * Hosts one PostFragment in the window's content area. The fragment is added only when there is no
 * saved state, because after recreation the fragment manager restores it and another add would
 * duplicate the post.
 */
package com.zaldara.adviceapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zaldara.adviceapp.fragments.PostFragment;

/**
 * Hosts a PostFragment; the intent's extras (post_id, from_notification,
 * from_notification_comment) become its arguments.
 */
public class PostActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            PostFragment fragment = PostFragment.newInstance();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment).commit();
        }
    }
}
