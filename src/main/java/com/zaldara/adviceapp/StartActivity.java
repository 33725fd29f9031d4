/*
 * Launcher that chooses the first screen from LocalStorage. A stored session is checked before the
 * new-user flag, so a signed-in user never sees the intro. That user goes straight to HomeActivity
 * and this activity finishes without setting a layout. A new user gets an intro pager with one
 * page per title. Everyone else gets the sign-in form, whose button posts the credentials to
 * users/login. On success it stores the LoginResponse and then opens Home with the activity stack
 * cleared.
 */
package com.zaldara.adviceapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.google.gson.Gson;
import com.zaldara.adviceapp.common.ApiClient;
import com.zaldara.adviceapp.common.LocalStorage;
import com.zaldara.adviceapp.common.MyHttpResponseHandler;
import com.zaldara.adviceapp.common.Utilities;
import com.zaldara.adviceapp.dialogs.ForgotPasswordDialog;
import com.zaldara.adviceapp.fragments.IntroFragment;
import com.zaldara.adviceapp.models.IntroFragmentData;
import com.zaldara.adviceapp.models.request.RegisterUser;
import com.zaldara.adviceapp.models.response.LoginResponse;

import org.apache.http.Header;

/**
 * The launcher: the intro pages on the first launch, Home with a stored user, else the sign-in
 * form.
 */
public class StartActivity extends AppCompatActivity {
    /**
     * INTRO_TITLES and INTRO_IMAGES are parallel arrays: index i gives page i's title and image.
     * The page count follows the titles, so the image array needs at least as many entries.
     */
    private static final int[] INTRO_TITLES = {R.string.intro_title_1, R.string.intro_title_2,
            R.string.intro_title_3, R.string.intro_title_4};
    private static final int[] INTRO_IMAGES = {R.drawable.intro_1, R.drawable.intro_2,
            R.drawable.intro_3, R.drawable.intro_4};

    /**
     * Assigned only in the sign-in branch of onCreate. signIn is reachable only from that branch's
     * button, so the fields are set whenever it reads them.
     */
    EditText etUsername;
    EditText etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalStorage localStorage = new LocalStorage(this);
        if (localStorage.isLoggedIn()) {
            goToHome();
        } else if (localStorage.isNewUser()) {
            setContentView(R.layout.activity_intro);
            ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
            viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    // Each page gets its index along with its title text and image resource.
                    return IntroFragment.newInstance(new IntroFragmentData(position,
                            getString(INTRO_TITLES[position]), INTRO_IMAGES[position]));
                }

                @Override
                public int getCount() {
                    return INTRO_TITLES.length;
                }
            });
        } else {
            setContentView(R.layout.activity_start);
            etUsername = (EditText) findViewById(R.id.etUsername);
            etPassword = (EditText) findViewById(R.id.etPassword);
            findViewById(R.id.btnSignIn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    signIn();
                }
            });
            findViewById(R.id.tvForgotPassword).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ForgotPasswordDialog dialog = new ForgotPasswordDialog(StartActivity.this);
                    // The title bar is dropped before show, because window features must be
                    // requested before the dialog builds its content.
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.show();
                }
            });
        }
    }

    private void signIn() {
        RegisterUser registerUser = new RegisterUser();
        // Username and password are sent exactly as typed, with no trimming or empty check here.
        registerUser.username = etUsername.getText().toString();
        registerUser.password = etPassword.getText().toString();
        // ApiClient attaches an Authorization header only when a token is already stored. Before
        // the first login none is stored, so the request goes without one.
        ApiClient.post(this, "users/login", registerUser, new MyHttpResponseHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // The session is saved before goToHome, so Home and every later request find the
                // stored user and token.
                new LocalStorage(StartActivity.this).saveClient(new Gson().fromJson(response, LoginResponse.class));
                goToHome();
            }
        });
    }

    private void goToHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        // With the stack cleared, back from Home does not return here; finish also ends this
        // instance.
        Utilities.setFlagsToClearActivityStack(intent);
        startActivity(intent);
        finish();
    }
}
