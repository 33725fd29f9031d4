/*
 * Shows a dialog titled by the caller, with an editable field filled with the existing comment
 * text. When Edit is tapped, it closes itself and passes the caller's opaque object, the EDIT
 * action and the current field text to the ButtonCallbackInterface. The text is not checked, so an
 * empty field is passed on as an empty string. Saving the edited comment is left to whoever
 * implements the callback.
 */
package com.zaldara.adviceapp.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldara.adviceapp.R;
import com.zaldara.adviceapp.common.ButtonCallbackInterface;
import com.zaldara.adviceapp.models.Enums;

import java.util.Random;

public class EditCommentDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private ProgressDialog progressDialog;
    /**
     * Receives the edit result and must be non-null, because onClick calls it without a check.
     */
    ButtonCallbackInterface buttonCallbackInterface;
    String comment, title;
    /**
     * Opaque item passed straight back in the callback, so the caller can tell which comment was
     * edited.
     */
    Object object;

    public EditCommentDialog() {
        super(null);
    }

    @SuppressWarnings("ConstantConditions")
    public EditCommentDialog(Context context, ButtonCallbackInterface buttonCallbackInterface, String title, String comment, Object object) {
        super(context);
        this.comment = comment;
        this.context = context;
        this.title = title;
        this.buttonCallbackInterface = buttonCallbackInterface;
        this.object = object;
    }

    TextView tvDialogTitle;
    EditText etComment;
    Button btnEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit_comment);
        getWindow().setBackgroundDrawableResource(R.drawable.dialog_design);


        tvDialogTitle = (TextView) findViewById(R.id.tvDialogTitle);
        etComment = (EditText) findViewById(R.id.etComment);
        btnEdit = (Button) findViewById(R.id.btnEdit);

        // The title and comment given to the constructor are copied into the views only here, once
        // the layout exists.
        tvDialogTitle.setText(title);
        etComment.setText(comment);

        btnEdit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnEdit) {
            // Dismissing first means the callback runs after the dialog is closed. etComment still
            // holds its text, so reading it afterwards works.
            dismiss();
            // Sends whatever the field holds at tap time, whether it was changed, left as it was,
            // or emptied.
            buttonCallbackInterface.onCompleted(object, Enums.ButtonAction.EDIT, etComment.getText().toString());
        }
    }

    private String generateRandomPostImage() {
        String postImage;
        final int postImageCount = 13;
        Random random = new Random();
        switch (random.nextInt(postImageCount)) {
            case 0: postImage = "calm.png"; break;
            case 1: postImage = "couple_path.png"; break;
            case 2: postImage = "girl_contemplating.png"; break;
            case 3: postImage = "girl_joy.png"; break;
            case 4: postImage = "girl_lonelywalk.png"; break;
            case 5: postImage = "girl_lost.png"; break;
            case 6: postImage = "hands_love.png"; break;
            case 7: postImage = "hands_support.png"; break;
            case 8: postImage = "lonely_rock.png"; break;
            case 9: postImage = "man_confused.png"; break;
            case 10: postImage = "musician_despair.png"; break;
            case 11: postImage = "swing_empty.png"; break;
            case 12: postImage = "umbrella_alone.png"; break;
            default: postImage = "calm.png"; break;
        }
        return postImage;
    }
}
