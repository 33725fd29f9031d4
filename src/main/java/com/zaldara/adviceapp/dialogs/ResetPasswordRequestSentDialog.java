package com.zaldara.adviceapp.dialogs;

import android.app.Dialog;
import android.content.Context;

public class ResetPasswordRequestSentDialog extends Dialog {
    public ResetPasswordRequestSentDialog(Context context) {
        super(context);
    }
}
