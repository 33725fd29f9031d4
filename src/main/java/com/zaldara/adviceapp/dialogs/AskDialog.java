/*
 * Collects a question from the user and posts it to the "posts" endpoint through ApiClient.
 * onCreate inflates the layout and binds the views, and onClick does the rest. On submit it builds
 * an AskQuestionRequest, rejects text shorter than ten characters, shows a progress dialog and
 * sends the request. A successful response closes the progress dialog, parses the body with Gson
 * and then closes this dialog and tells the listener. A failure runs the handler's base failure
 * logic and closes only the progress dialog, so the user can edit the question and submit again.
 */
package com.zaldara.adviceapp.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldara.adviceapp.R;
import com.zaldara.adviceapp.common.ApiClient;
import com.zaldara.adviceapp.common.DialogHelper;
import com.zaldara.adviceapp.common.MyHttpResponseHandler;
import com.zaldara.adviceapp.models.Post;
import com.zaldara.adviceapp.models.request.AskQuestionRequest;
import com.google.gson.Gson;

import java.util.Random;

import org.apache.http.Header;

public class AskDialog extends Dialog implements View.OnClickListener {
    private Context context;
    /**
     * Kept as a field because the response callbacks run after onClick has returned and must
     * dismiss the spinner shown for that submit; a later submit replaces it.
     */
    private ProgressDialog progressDialog;
    /**
     * Called once a post succeeds. It is used without a null check, so callers must pass a
     * non-null listener.
     */
    OnQuestionPostedListener onQuestionPostedListener;

    public AskDialog() {
        super(null);
    }

    @SuppressWarnings("ConstantConditions")
    public AskDialog(Context context, OnQuestionPostedListener onQuestionPostedListener) {
        super(context);
        this.context = context;
        this.onQuestionPostedListener = onQuestionPostedListener;
    }

    /**
     * Bound in onCreate, so these are null until the dialog has been shown.
     */
    TextView tvDialogTitle;
    EditText etQuestion;
    CheckBox cbAnonymity;
    Button btnSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ask);
        getWindow().setBackgroundDrawableResource(R.drawable.dialog_design);

        tvDialogTitle = (TextView) findViewById(R.id.tvDialogTitle);
        etQuestion = (EditText) findViewById(R.id.etQuestion);
        cbAnonymity = (CheckBox) findViewById(R.id.cbAnonymity);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSubmit) {
            // Clears any earlier "too short" error so a valid retry does not keep showing the old
            // message.
            etQuestion.setError(null);
            AskQuestionRequest askQuestionRequest = new AskQuestionRequest();
            askQuestionRequest.title = etQuestion.getText().toString();
            askQuestionRequest.notifyMultipleUsers = true;
            // The checkbox maps to an int flag: 1 when checked and 0 otherwise.
            askQuestionRequest.anonymity = cbAnonymity.isChecked() ? 1 : 0;
            // The image is drawn before validation, so every tap, even a rejected one, picks a
            // fresh random image.
            askQuestionRequest.imageName = generateRandomPostImage();
            // Counts the raw, untrimmed text, so spaces count too: "Help me" (7 chars) is rejected
            // and nothing is sent, while "What to do?" (11 chars) passes.
            if (askQuestionRequest.title.length() < 10) {
                etQuestion.setError("Question is too short");
                return;
            }
            askQuestionRequest.categoryId = 4;
            // Shown before the request starts and dismissed in both callbacks.
            progressDialog = DialogHelper.GetProgressDialog(context, R.string.please_wait_posting_question);
            ApiClient.post(context, "posts", askQuestionRequest, new MyHttpResponseHandler(context) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                    progressDialog.dismiss();
                    // Gson maps the JSON response body onto a Post.
                    Post post = new Gson().fromJson(responseBody, Post.class);
                    onPosted(post);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // The base handler's failure handling runs first, and then the spinner is
                    // removed.
                    super.onFailure(statusCode, headers, responseBody, error);
                    progressDialog.dismiss();
                }
            });
        }
    }

    /**
     * Closes the dialog before notifying, so the listener runs with the dialog already dismissed.
     */
    private void onPosted(Post post) {
        dismiss();
        onQuestionPostedListener.onQuestionPosted();
    }

    private String generateRandomPostImage() {
        String postImage;
        final int postImageCount = 13;
        Random random = new Random();
        // nextInt(13) returns 0 to 12, so each of the 13 cases has a 1-in-13 chance. The default
        // branch is there only so postImage is definitely assigned for the compiler.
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

    /**
     * Callback with no arguments: it signals only that posting finished.
     */
    public interface OnQuestionPostedListener {
        public void onQuestionPosted();
    }
}
