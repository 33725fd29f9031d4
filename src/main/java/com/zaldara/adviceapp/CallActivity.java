/*
 * Shows an incoming call request built from the Post serialized under the "call_request" extra.
 * The screen closes in one of two ways: the user presses the decline button, or a broadcast with
 * ACTION_REJECT_CALL arrives. In the second case it first toasts the chosen rejection reason. The
 * receiver is registered in onCreate and unregistered in onDestroy, so it hears broadcasts only
 * while this activity exists.
 */
package com.zaldara.adviceapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldara.adviceapp.models.Post;

/**
 * The incoming call request of the "post" push: who asks and the question, until it is declined
 * or the ACTION_REJECT_CALL broadcast closes it with its reason. The call itself has no host.
 */
public class CallActivity extends AppCompatActivity {
    /**
     * Action that rejectReceiver is registered for. Whoever sends it may add an int extra
     * "selection_index" to pick the reason shown.
     */
    public static final String ACTION_REJECT_CALL = "com.zaldara.adviceapp.CallActivity.ACTION_REJECT_CALL";

    /**
     * Looks up the reason by index in the string array, then closes the screen. The registration
     * in onCreate and the unregistration in onDestroy must stay paired.
     */
    private final BroadcastReceiver rejectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // call_rejection_reasons is ordered by Enums.RejectionReason value
            String[] reasons = getResources().getStringArray(R.array.call_rejection_reasons);
            // A missing "selection_index" defaults to 0, which shows the first reason. Index 2,
            // for example, shows the third entry of call_rejection_reasons.
            Toast.makeText(CallActivity.this, reasons[intent.getIntExtra("selection_index", 0)],
                    Toast.LENGTH_LONG).show();
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        // The extra must hold a Post. An anonymity value of 1 replaces the creator name with the
        // anonymous label; any other value shows creatorName.
        Post post = (Post) getIntent().getSerializableExtra("call_request");
        ((TextView) findViewById(R.id.tvName)).setText(
                post.anonymity == 1 ? getString(R.string.anonymous) : post.creatorName);
        ((TextView) findViewById(R.id.tvTitle)).setText(post.title);
        findViewById(R.id.btnDecline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        registerReceiver(rejectReceiver, new IntentFilter(ACTION_REJECT_CALL));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(rejectReceiver);
        super.onDestroy();
    }
}
