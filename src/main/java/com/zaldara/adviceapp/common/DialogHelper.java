/*
 * Static methods that build and show each of the app's dialogs at once; only GetProgressDialog
 * returns the dialog it shows. Plain messages and confirmations use AlertDialog.Builder, with an
 * optional callback on the positive button. The icon option, comment edit and ask dialogs are
 * custom Dialog classes shown without a title bar. Where a callback is passed, the object the
 * dialog was opened for goes back with the result, so the caller can tell which item the action
 * targets.
 */
package com.zaldara.adviceapp.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;

import com.zaldara.adviceapp.dialogs.AskDialog;
import com.zaldara.adviceapp.dialogs.EditCommentDialog;
import com.zaldara.adviceapp.dialogs.IconOptionDialog;
import com.zaldara.adviceapp.models.DialogOption;
import com.zaldara.adviceapp.models.Enums;

import java.util.ArrayList;

/**
 * Builds and shows the app's dialogs.
 */
public class DialogHelper {

    /**
     * Informational only: OK closes the dialog and nothing is called back.
     */
    public static void MessageDialog(Context context, String message, String title) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * The button runs the callback; Cancel only closes the dialog.
     */
    public static void MessageDialog(Context context, String message, String title, String buttonText,
                                     final CallbackInterface callbackInterface) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Passes null because nothing is collected; the callback only learns that
                        // the button was pressed.
                        callbackInterface.onComplete(null);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * The object is handed to the dialog unchanged, so the chosen option can be reported against
     * that item.
     */
    public static void IconOptionDialog(Context context, ArrayList<DialogOption> dialogOptions,
                                        IconDialogInterface iconDialogInterface, Object object) {
        IconOptionDialog dialog = new IconOptionDialog(context, dialogOptions, iconDialogInterface, object);
        // requestWindowFeature has to come before show, because show creates the content and the
        // feature can no longer be requested after that.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    public static void EditCommentDialog(Context context, ButtonCallbackInterface buttonCallbackInterface,
                                         String title, String comment, Object object) {
        // comment is the editor's starting text and title its heading; object travels with the
        // dialog to the callback.
        EditCommentDialog dialog = new EditCommentDialog(context, buttonCallbackInterface, title, comment, object);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    /**
     * Confirming calls onCompleted(object, DELETE, null); Cancel only closes the dialog.
     */
    public static void DeleteConfirmationDialog(Context context, final ButtonCallbackInterface buttonCallbackInterface,
                                                String message, String title, final Object object) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // object is captured as final, so the confirmation reports the same item
                        // that opened the dialog.
                        buttonCallbackInterface.onCompleted(object, Enums.ButtonAction.DELETE, null);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static ProgressDialog GetProgressDialog(Context context, int messageRes) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(messageRes));
        // Not cancelable: back and outside taps do not close it, so the caller holds the returned
        // dialog and must dismiss it when the work ends.
        progressDialog.setCancelable(false);
        progressDialog.show();
        return progressDialog;
    }

    public static void AskDialog(Context context, AskDialog.OnQuestionPostedListener listener) {
        // The listener is handed to AskDialog unchanged; the helper only creates the dialog,
        // removes its title bar and shows it.
        AskDialog dialog = new AskDialog(context, listener);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }
}
