/*
 * Asks for an email address and requests a password reset for it. onClick checks the format with
 * TextUtilities. An invalid address shows a toast and keeps the dialog open. A valid one is stored
 * in the shared request and sent asynchronously through a new client to "password/generate". The
 * Retrofit callback from getCallback closes this dialog on any outcome, and only a successful HTTP
 * response opens the confirmation dialog.
 */
package com.zaldara.adviceapp.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zaldara.adviceapp.R;
import com.zaldara.adviceapp.common.ApiResponse;
import com.zaldara.adviceapp.common.TextUtilities;
import com.zaldara.adviceapp.common.TrycounselClient;
import com.zaldara.adviceapp.models.request.ForgotPasswordRequest;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import android.view.Window;

public class ForgotPasswordDialog extends Dialog implements View.OnClickListener {
    private Context context;

    public ForgotPasswordDialog() {
        super(null);
    }

    /**
     * One request object lives as long as the dialog, so each send overwrites its email with the
     * current field text.
     */
    ForgotPasswordRequest forgotPasswordRequest = new ForgotPasswordRequest();

    @SuppressWarnings("ConstantConditions")
    public ForgotPasswordDialog(Context context) {
        super(context);
        this.context = context;
    }

    EditText etEmail;
    Button btnSendMail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_forgot_password);

        etEmail = (EditText) findViewById(R.id.etEmail);
        btnSendMail = (Button) findViewById(R.id.btnSendMail);
        btnSendMail.setOnClickListener(this);
    }

    public void onClick(View v) {
        if (v.getId() == R.id.btnSendMail) {
            // The text is read once for the check and again for the request. Both reads happen in
            // the same click, so they give the same value.
            if (TextUtilities.isValidEmail(etEmail.getText().toString())) {
                forgotPasswordRequest.email = etEmail.getText().toString();
                TrycounselClient trycounselClient = new TrycounselClient();
                trycounselClient.resetPasswordRequest("password/generate", forgotPasswordRequest, getCallback());
            } else {
                Toast.makeText(context, "Invalid email format.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Any HTTP response reaches onResponse, including error codes. isSuccess is true only for 2xx
     * codes, so a 404, for example, closes the dialog and only logs the message.
     */
    public Callback<ApiResponse> getCallback() {
        return new Callback<ApiResponse>() {
            @Override
            public void onResponse(Response<ApiResponse> response, Retrofit retrofit) {
                dismiss();
                Log.i("FORGOT_PASSWORD_DIALOG", response.message());
                if (response.isSuccess()) {
                    ResetPasswordRequestSentDialog resetPasswordRequestSentDialog = new ResetPasswordRequestSentDialog(context);
                    // Must be called before show(), because show() triggers onCreate and Android
                    // rejects window features requested after content is set.
                    resetPasswordRequestSentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    resetPasswordRequestSentDialog.show();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                dismiss();
                t.printStackTrace();
            }
        };
    }
}
