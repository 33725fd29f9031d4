/*
 * One-button notice that inflates dialog_reset_password_sent; its OK button only dismisses the
 * dialog and reports nothing to whoever opened it.
 */
package com.zaldara.adviceapp.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.zaldara.adviceapp.R;

/**
 * Tells the user that the password reset mail is on its way.
 */
public class ResetPasswordRequestSentDialog extends Dialog {
    public ResetPasswordRequestSentDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_reset_password_sent);
        // The layout must contain btnOk, or findViewById returns null and setting the listener
        // throws.
        findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
