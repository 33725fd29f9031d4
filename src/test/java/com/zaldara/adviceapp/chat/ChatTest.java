/*
 * Runs the chat screens under Robolectric against TestBackend. A bare AppCompatActivity hosts a
 * ChatListFragment, and MyApp.initChat starts the chat client. The start helper calls
 * LayerClientHelper.startConversation and then builds the ChatActivity from the intent that call
 * launched. Most tests first idle the main looper so the chat sign-in completes before any
 * conversation is made. Assertions read the static LayerClientHelper.layerClient and
 * ChatActivity.chatObjectsListener, so they see whatever the last sign-in and the last built
 * ChatActivity left there.
 */
package com.zaldara.adviceapp.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.layer.atlas.Atlas;
import com.layer.sdk.messaging.Conversation;
import com.layer.sdk.messaging.ConversationOptions;
import com.layer.sdk.messaging.Metadata;
import com.zaldara.adviceapp.ChatActivity;
import com.zaldara.adviceapp.HomeActivity;
import com.zaldara.adviceapp.MyApp;
import com.zaldara.adviceapp.R;
import com.zaldara.adviceapp.TestBackend;
import com.zaldara.adviceapp.common.Utilities;
import com.zaldara.adviceapp.fragments.ChatListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * Kept, not just the activity, so a test can pause and resume the host around the fragment.
     */
    private ActivityController<AppCompatActivity> hostController;
    private AppCompatActivity host;
    private ChatListFragment list;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        TestBackend.signIn("asha", "asha123");
        // The chat store and client are static: each test signs in a client of its own.
        LayerClientHelper.layerClient = null;
        // setup() takes the host through create, start and resume, so the fragment added below
        // joins a resumed activity.
        hostController = Robolectric.buildActivity(AppCompatActivity.class).setup();
        host = hostController.get();
        MyApp.getInstance().initChat();
        list = new ChatListFragment();
        // commitNow adds the fragment at once rather than on a later looper pass, so
        // list.getView() is ready for every test.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    @Test
    public void listShowsTheLoaderUntilChatSignInThenTheConversations() {
        // Before the main looper runs, the chat sign-in has not completed, so the loader shows and
        // the conversation list is hidden; idling lets the pending work run and swaps the two.
        View loader = list.getView().findViewById(R.id.pbLoader);
        View conversations = list.getView().findViewById(R.id.conversationlist);
        assertEquals(View.VISIBLE, loader.getVisibility());
        assertEquals(View.GONE, conversations.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, loader.getVisibility());
        assertEquals(View.VISIBLE, conversations.getVisibility());
        String title = "Title " + System.nanoTime();
        start(title, "2", "ben");
        assertEquals(title, ((TextView) row(android.R.id.text1)).getText().toString());

        // A removed list no longer follows the chat client's changes.
        ListView rows = (ListView) ((ViewGroup) conversations).getChildAt(0);
        host.getSupportFragmentManager().beginTransaction().remove(list).commitNow();
        // The count is taken after removal and must not change after a new conversation and an
        // idle pass, which shows the removed fragment stopped updating its adapter.
        int shown = rows.getAdapter().getCount();
        start(title + " 2", "2", "ben");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, rows.getAdapter().getCount());
    }

    @Test
    public void chatSignInWhileTheListIsPausedShowsItOnResume() {
        // Pausing before the idle lets the sign-in complete while the fragment is paused. After
        // resume the list must already be visible, with no further idle.
        hostController.pause();
        shadowOf(Looper.getMainLooper()).idle();
        hostController.resume();
        assertEquals(View.VISIBLE, list.getView().findViewById(R.id.conversationlist).getVisibility());
        String title = "Title " + System.nanoTime();
        start(title, "2", "ben");
        assertEquals(title, ((TextView) row(android.R.id.text1)).getText().toString());
    }

    @Test
    public void startConversationReusesOnlyTheOneWithTheSameTitle() {
        shadowOf(Looper.getMainLooper()).idle();
        String title = "Title " + System.nanoTime();
        // A conversation of the pair without title metadata, as one made elsewhere.
        Metadata untitled = Metadata.newInstance();
        untitled.put("creatorId", "1");
        untitled.put("creatorName", "asha");
        untitled.put("partnerId", "3");
        untitled.put("partnerName", "chen");
        // distinct(false) makes a new conversation with partner "3" even if one exists.
        // startConversation must not reuse it just because the participants match.
        LayerClientHelper.layerClient.newConversation(new ConversationOptions().distinct(false), Arrays.asList("3"))
                .putMetadata(untitled, false);
        // This count already includes the untitled conversation. The first start adds one, the
        // repeat with the same title reuses it, and the new title adds one more, hence before + 2.
        int before = LayerClientHelper.layerClient.getConversationsWithParticipants("3").size();
        ChatActivity chat = start(title, "3", "chen");
        assertEquals(title, chat.getTitle().toString());
        // chatObjectsListener is static and follows the most recently built ChatActivity, so it is
        // read straight after each start.
        Conversation first = ChatActivity.chatObjectsListener.getConversation();
        start(title, "3", "chen");
        assertEquals(first, ChatActivity.chatObjectsListener.getConversation());
        start(title + " again", "3", "chen");
        assertEquals(before + 2, LayerClientHelper.layerClient.getConversationsWithParticipants("3").size());
    }

    @Test
    public void sentMessageShowsInTheChatAndInTheList() {
        shadowOf(Looper.getMainLooper()).idle();
        ChatActivity chat = start("Title " + System.nanoTime(), "2", "ben");
        send(chat, "hello ben");
        // A successful send is expected to clear the input box.
        assertEquals("", ((EditText) chat.findViewById(R.id.etMessage)).getText().toString());
        LinearLayout message = message(chat, 0);
        assertEquals("hello ben", ((TextView) message.findViewById(R.id.tvMessage)).getText().toString());
        // Masking with HORIZONTAL_GRAVITY_MASK drops the vertical bits, so only left or right is
        // compared; the sender's own message sits on the right.
        assertEquals(Gravity.RIGHT, message.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        // The list row's second line is expected to show the newest message of the conversation.
        assertEquals("hello ben", ((TextView) row(android.R.id.text2)).getText().toString());
    }

    @Test
    public void thePartnerRepliesAfterTheStarterLogsOut() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        String title = "Title " + System.nanoTime();
        send(start(title, "2", "ben"), "hello ben");
        // After logout the partner signs in and initChat starts a chat client for that session;
        // the idle lets its sign-in complete.
        Utilities.logout(host);
        TestBackend.signIn("ben", "ben12345");
        MyApp.getInstance().initChat();
        shadowOf(Looper.getMainLooper()).idle();
        // The same title is used as the first conversation, so the partner lands in it and sees
        // the earlier message.
        ChatActivity chat = start(title, "1", "asha");
        send(chat, "hi asha");
        assertEquals("hi asha", ((TextView) message(chat, 1).findViewById(R.id.tvMessage)).getText().toString());
        // For the partner, position 0 is the other user's earlier message on the left and position
        // 1 the own reply on the right.
        assertEquals(Gravity.LEFT, message(chat, 0).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(Gravity.RIGHT, message(chat, 1).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
    }

    @Test
    public void pushShowsOneBubbleWithThePartnersPictureAndItsTapOpensHome() {
        shadowOf(Looper.getMainLooper()).idle();
        start("Title " + System.nanoTime(), "2", "ben");
        String id = ChatActivity.chatObjectsListener.getConversation().getId().toString();
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent("com.layer.sdk.PUSH").putExtra("layer-conversation-id", id)
                .putExtra("layer-push-message", "ben: hi");
        // The same push is sent twice and the test expects a single bubble window, so a repeated
        // push must not add a second one.
        app.sendBroadcast(push);
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Profile");
        // The newest "Profile" log line must end with partner "2"'s picture path, so the bubble
        // loads the partner's picture rather than the signed-in user's.
        assertTrue(logs.get(logs.size() - 1).msg.endsWith("users/2/pic"));
        // The bubble is added as a window rather than into an activity, so it is found through the
        // window manager's shadow.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        View bubble = null;
        int count = 0;
        // Counts every bubble window and keeps one of them to click.
        for (View view : windows.getViews()) {
            count += view.getId() == R.id.llChatBubble ? 1 : 0;
            bubble = view.getId() == R.id.llChatBubble ? view : bubble;
        }
        assertEquals(1, count);
        bubble.performClick();
        // Tapping the bubble must open HomeActivity and hand on the conversation id taken from the
        // push.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(id, opened.getStringExtra("layer-conversation-id"));
    }

    @Test
    public void participantFilterKeepsNamesContainingIt() {
        HashMap<String, String> names = new HashMap<>();
        names.put("1", "asha");
        names.put("2", "ben");
        LayerClientHelper helper = new LayerClientHelper(host);
        // The filter matches by substring, so "sh" keeps only participant "1" out of the two
        // names.
        Map<String, Atlas.Participant> found = helper.createParticipantsList(names)
                .getParticipants("sh", new HashMap<String, Atlas.Participant>());
        assertEquals(Collections.singleton("1"), found.keySet());
        shadowOf(Looper.getMainLooper()).idle();
        start("Title " + System.nanoTime(), "2", "ben");
        Atlas.ParticipantProvider provider = helper.getParticipantProvider(ChatActivity.chatObjectsListener.getConversation());
        // An empty filter returns both people in the conversation, and "be" finds partner "2" by
        // name.
        assertEquals(2, provider.getParticipants("", new HashMap<String, Atlas.Participant>()).size());
        assertEquals("ben", provider.getParticipants("be", new HashMap<String, Atlas.Participant>()).get("2").getFirstName());
    }

    @Test
    public void aRealNameSeenAnywhereWinsOverAnonymous() {
        shadowOf(Looper.getMainLooper()).idle();
        String title = "Title " + System.nanoTime();
        // Partner "2" first appears as Anonymous and then with a name, and partner "3" in the
        // opposite order. getParticipantDetails must keep the real name in both orders and still
        // include creator "1".
        start(title + " 1", "2", "Anonymous");
        start(title + " 2", "2", "ben");
        start(title + " 3", "3", "chen");
        start(title + " 4", "3", "Anonymous");
        HashMap<String, String> names = list.getParticipantDetails();
        assertEquals("ben", names.get("2"));
        assertEquals("chen", names.get("3"));
        assertEquals("asha", names.get("1"));
    }

    /**
     * Always starts as creator "1". getNextStartedActivity removes the launched intent from the
     * queue, so each call builds from its own launch.
     */
    private ChatActivity start(String title, String partnerId, String partnerName) {
        new LayerClientHelper(host).startConversation("1", title, partnerId, partnerName);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    private static void send(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.etMessage)).setText(text);
        chat.findViewById(R.id.btnSend).performClick();
        // Idling after the click lets the send callbacks and list updates run before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static LinearLayout message(ChatActivity chat, int position) {
        RecyclerView messages = (RecyclerView) chat.findViewById(R.id.rvMessages);
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so callers
        // only ask for positions already shown.
        return (LinearLayout) messages.findViewHolderForAdapterPosition(position).itemView;
    }

    // A view of the list's first row, the newest conversation.
    private View row(int id) {
        ListView rows = (ListView) ((ViewGroup) list.getView().findViewById(R.id.conversationlist)).getChildAt(0);
        // getView(0, null, rows) builds a fresh row from the adapter, so the row can be read
        // without a layout pass.
        return rows.getAdapter().getView(0, null, rows).findViewById(id);
    }
}
