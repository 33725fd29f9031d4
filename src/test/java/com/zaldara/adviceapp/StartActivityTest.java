/*
 * Robolectric tests of the start screen against a fresh stub server per test. They cover the intro
 * pager on a new install, signing in with right and wrong passwords, and the forgot password
 * dialog. They also check the direct jump to home when a session is stored. Sign-in and the reset
 * request go over HTTP, so after each click the tests run the main looper through
 * TestBackend.waitFor until the expected screen or dialog appears.
 */
package com.zaldara.adviceapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldara.adviceapp.common.LocalStorage;
import com.zaldara.adviceapp.dialogs.ForgotPasswordDialog;
import com.zaldara.adviceapp.dialogs.ResetPasswordRequestSentDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    @Before
    public void setUp() throws Exception {
        TestBackend.start();
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    private StartActivity signInScreen() {
        // The intro test builds the activity without this call and gets the pager. After this
        // call, the screen built next has the sign-in fields.
        new LocalStorage(RuntimeEnvironment.getApplication()).isNewUser();
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    private Intent signIn(String username, String password) throws Exception {
        StartActivity activity = signInScreen();
        ((EditText) activity.findViewById(R.id.etUsername)).setText(username);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
        activity.findViewById(R.id.btnSignIn).performClick();
        // Either outcome ends the wait: a started activity on success, an error dialog on failure.
        TestBackend.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null
                || ShadowDialog.getLatestDialog() != null);
        // Returns null when only a dialog appeared; the wrong password test relies on that.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void newInstallShowsTheIntroWhoseLastPageLeadsToSignIn() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        ViewPager viewPager = (ViewPager) activity.findViewById(R.id.viewPager);
        // Four intro pages; the last one, index 3, holds the Get Started button.
        assertEquals(4, viewPager.getAdapter().getCount());
        viewPager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        // The tag follows the android:switcher:<pager id>:<position> form that
        // FragmentPagerAdapter gives its pages, which finds the fragment at index 3.
        activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":3")
                .getView().findViewById(R.id.btnGetStarted).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), intent.getComponent().getClassName());
        // The button restarts StartActivity, and building it from that intent must show the
        // sign-in form.
        StartActivity restarted = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
        assertNotNull(restarted.findViewById(R.id.etUsername));
    }

    @Test
    public void seededUserSignsInAndHomeOpensWithTheSessionStored() throws Exception {
        Intent intent = signIn("asha", "asha123");
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK removes the start screen from the task, so going back from home
        // does not return to it.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        LocalStorage localStorage = new LocalStorage(RuntimeEnvironment.getApplication());
        assertEquals("asha", localStorage.getUser().username);
        assertNotNull(localStorage.getClientToken());
    }

    @Test
    public void wrongPasswordShowsTheServersError() throws Exception {
        // A wrong password starts nothing; the server's message appears in a dialog and no session
        // is stored.
        assertEquals(null, signIn("asha", "wrong"));
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Invalid username or password", message.getText().toString());
        assertFalse(new LocalStorage(RuntimeEnvironment.getApplication()).isLoggedIn());
    }

    @Test
    public void forgotPasswordRefusesAnInvalidEmailAndSendsAValidOne() throws Exception {
        StartActivity activity = signInScreen();
        activity.findViewById(R.id.tvForgotPassword).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ForgotPasswordDialog);
        EditText etEmail = (EditText) dialog.findViewById(R.id.etEmail);
        etEmail.setText("not-an-email");
        dialog.findViewById(R.id.btnSendMail).performClick();
        // An invalid address produces a toast and leaves the dialog open. The short sleep and idle
        // give the toast time to post before its text is read.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Invalid email format.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        etEmail.setText("asha@example.com");
        dialog.findViewById(R.id.btnSendMail).performClick();
        // A valid address is sent to the server, and on its answer the forgot dialog closes and
        // the confirmation dialog opens.
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ResetPasswordRequestSentDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void storedSessionGoesStraightToHome() throws Exception {
        // The session is stored before the activity starts, so it forwards to home and finishes
        // itself at once.
        TestBackend.signIn("ben", "ben12345");
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
