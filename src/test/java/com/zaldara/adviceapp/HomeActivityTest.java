/*
 * Robolectric tests of the home screen against a fresh stub server, with a seeded user already
 * signed in. Each test opens HomeActivity and drives it through the drawer list, the tab lists or
 * new intents. It then checks the started intents, titles, stored session and scheduled alarms.
 * Server answers arrive off the main thread, so list taps first wait through TestBackend.waitFor
 * until the adapter holds the seeded number of rows.
 */
package com.zaldara.adviceapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.layer.sdk.messaging.Conversation;
import com.zaldara.adviceapp.adapters.items.Category;
import com.zaldara.adviceapp.chat.LayerClientHelper;
import com.zaldara.adviceapp.common.LocalStorage;
import com.zaldara.adviceapp.common.gcm.GcmHelper;
import com.zaldara.adviceapp.fragments.ProfileFragment;
import com.zaldara.adviceapp.models.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;


@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * Set by open, so the helpers always act on the current test's activity.
     */
    private HomeActivity activity;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        // signIn calls the server and stores the returned session, so the server must already be
        // running with BASE_URL pointing at it.
        TestBackend.signIn("asha", "asha123");
    }

    @After
    public void tearDown() {
        // Runs even when an assertion fails, so the server never outlives its test.
        TestBackend.stop();
    }

    private ActivityController<HomeActivity> open(Intent intent) {
        // setup drives create, start and resume, so the screen's fragments exist by the time this
        // returns.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        activity = controller.get();
        return controller;
    }

    private void tapDrawerItem(int position) {
        ListView lv = (ListView) activity.findViewById(R.id.lvNavigation);
        // A null view is enough for the drawer's item listener. Idling the main looper then runs
        // whatever the click posted, such as a screen change.
        lv.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tapListItem(final ListView lv, int count, int position) throws Exception {
        // Waits until the asynchronous load has filled exactly count rows, so the tapped position
        // is a loaded item.
        TestBackend.waitFor(() -> lv.getAdapter().getCount() == count);
        lv.performItemClick(null, position, position);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void homeShowsTheTabsWithLiveFeedSelectedSetsThePollAlarmAndRegistersPush() throws Exception {
        open(new Intent());
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Chats", tabs.getTabAt(0).getText());
        assertEquals("Live Feed", tabs.getTabAt(1).getText());
        assertEquals("Leaderboard", tabs.getTabAt(2).getText());
        assertNotNull(tabs.getTabAt(2).getIcon());
        assertEquals(1, tabs.getSelectedTabPosition());
        // The next scheduled alarm's PendingIntent must carry the poll_online action, showing that
        // opening home scheduled the poll.
        assertEquals("poll_online", shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent().getAction());
        // Push registration completes asynchronously, so the test waits until a registration id
        // has been stored.
        TestBackend.waitFor(() -> new LocalStorage(activity).get(GcmHelper.PROPERTY_REG_ID) != null);
    }

    @Test
    public void leaderboardListsTheUsersAndATapOpensTheProfile() throws Exception {
        open(new Intent());
        ListView lv = (ListView) activity.findViewById(R.id.lvUsers);
        // The seed holds four users; the third row is tapped, and its id must reach
        // ProfileActivity as user_id.
        tapListItem(lv, 4, 2);
        User user = (User) lv.getAdapter().getItem(2);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(user.userId, started.getLongExtra("user_id", 0));
    }

    @Test
    public void categoriesListTheCategoriesAndATapOpensItsFeed() throws Exception {
        open(new Intent());
        // Drawer position 2 shows the categories list.
        tapDrawerItem(2);
        // Six seeded categories; the second one, Career, must arrive in the started intent as the
        // category extra.
        tapListItem((ListView) activity.findViewById(R.id.lvCategories), 6, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Career", ((Category) started.getSerializableExtra("category")).categoryName);
    }

    @Test
    public void myQuestionsAndTextPagesShowTheirTitleAndContent() throws Exception {
        open(new Intent());
        // Position 1 opens My Questions and position 4 the privacy page, and each sets the
        // activity title.
        tapDrawerItem(1);
        assertEquals("My Questions", activity.getTitle().toString());
        tapDrawerItem(4);
        assertEquals("Privacy Policy", activity.getTitle().toString());
        String text = ((TextView) activity.findViewById(R.id.tvContent)).getText().toString();
        assertTrue(text.startsWith("We keep your username"));
    }

    @Test
    public void logoutClearsTheSessionCancelsTheAlarmAndReturnsToSignIn() throws Exception {
        open(new Intent());
        // Position 7 logs out: the session is cleared, every alarm is cancelled and the start
        // screen is opened.
        tapDrawerItem(7);
        assertFalse(new LocalStorage(activity).isLoggedIn());
        assertEquals(0, alarms().getScheduledAlarms().size());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void extrasOpenTheOwnProfileThePostAndTheConversation() throws Exception {
        // The page extra myProfile puts a ProfileFragment in the content frame on create.
        ActivityController<HomeActivity> controller = open(new Intent().putExtra("page", "myProfile"));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof ProfileFragment);

        // newIntent delivers extras to the running activity; a comment notification for post 4
        // must start PostActivity with that id.
        controller.newIntent(new Intent().putExtra("post_id", 4L).putExtra("from_notification_comment", true));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(4L, started.getLongExtra("post_id", 0));

        new LayerClientHelper(activity).startConversation("1", "A question", "2", "ben");
        // Discards the chat screen that startConversation opened, so the next check sees only the
        // intent caused by newIntent.
        shadowOf(activity).getNextStartedActivity();
        Conversation conversation = ChatActivity.chatObjectsListener.getConversation();
        controller.newIntent(new Intent().putExtra("layer-conversation-id", conversation.getId().toString()));
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), started.getComponent().getClassName());
        // assertSame checks that the very same Conversation object is reopened from its id, not
        // just an equal one.
        assertSame(conversation, ChatActivity.chatObjectsListener.getConversation());
    }
}
