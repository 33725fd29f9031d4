/*
 * Shows the user's Layer conversations once the shared static LayerClientHelper.layerClient is
 * authenticated, and shows a progress loader until then. The list is built in onCreateView if the
 * client is already authenticated, again in onResume if it became authenticated while paused, or
 * by LayerAuthenticationReceiver when the authentication broadcast arrives. The receiver is
 * registered only between onResume and onPause, and only while the client is unauthenticated.
 * Tapping a conversation stores it and sets this fragment as ChatActivity's static
 * chatObjectsListener, so ChatActivity can read the conversation back through getConversation.
 */
package com.zaldara.adviceapp.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.zaldara.adviceapp.ChatActivity;
import com.zaldara.adviceapp.R;
import com.zaldara.adviceapp.chat.ChatObjectsListener;
import com.zaldara.adviceapp.chat.LayerClientHelper;
import com.zaldara.adviceapp.common.AnalyticsHelper;
import com.layer.atlas.AtlasConversationsList;
import com.layer.sdk.messaging.Conversation;
import com.layer.sdk.messaging.Metadata;

import java.util.HashMap;
import java.util.List;

/**
 * Shows the user's Layer conversations. It shows a loader until Layer reports authentication, then
 * builds the list, either at view creation, on resume, or when the "intent_on_authenticated"
 * broadcast arrives.
 */
public class ChatListFragment extends BaseFragment implements ChatObjectsListener
{

    private AtlasConversationsList myConversationList;
    private ProgressBar pbLoader;
    /**
     * Last conversation tapped in the list. getConversation returns it, and it stays null until
     * the first tap.
     */
    private Conversation conversation;
    private Context context;
    private ListView listView;
    private View view;
    /**
     * Tracks whether the receiver is registered with the context, so it is never registered twice
     * or unregistered when it isn't registered. Android's unregisterReceiver throws if the
     * receiver is not registered.
     */
    private boolean isLayerListenerRegistered = false;
    /**
     * Created lazily on first registration and reused for later registrations.
     */
    private LayerAuthenticationReceiver layerAuthenticationReceiver;



    public ChatListFragment()
    {

    }

    public static ChatListFragment newInstance()
    {
        return new ChatListFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View rootView = inflater.inflate(R.layout.fragment_chat_list, container, false);

        context = getActivity();
        view = rootView;

        pbLoader = (ProgressBar) rootView.findViewById(R.id.pbLoader);
        myConversationList = (AtlasConversationsList) view.findViewById(R.id.conversationlist);

        initializeChatList(false);
        refreshViewVisibility(false);

        return rootView;
    }

    /**
     * overrideAuthenticated lets the broadcast receiver build the list without depending on
     * isAuthenticated at that moment. If neither the override nor isAuthenticated is true, nothing
     * is set up and the list keeps its uninitialized state.
     */
    private void initializeChatList(boolean overrideAuthenticated)
    {
        if (overrideAuthenticated || LayerClientHelper.layerClient.isAuthenticated())
        {
            LayerClientHelper helper = new LayerClientHelper(context);
            // Maps participant ids to display names, taken from conversation metadata, so the list
            // can label its rows.
            HashMap<String, String> participants = getParticipantDetails();
            // and set up the participants provider
            myConversationList.init(LayerClientHelper.layerClient,
                    helper.createParticipantsList(participants));

            myConversationList.setClickListener(new AtlasConversationsList.ConversationClickListener()
            {
                @Override
                public void onItemClick(Conversation c)
                {
                    AnalyticsHelper.trackEvent(context, AnalyticsHelper.Category.CHAT, "tapConversation");

                    conversation = c;
                    startMessagesActivity();
                }
            });

            // Lets the list receive Layer change events. onDestroyView removes it again, so the
            // client keeps no reference to a destroyed view.
            LayerClientHelper.layerClient.registerEventListener(myConversationList);
        }
    }

    /**
     * The loader and the list are always shown in opposite states: authenticated shows the list,
     * unauthenticated shows the spinner.
     */
    private void refreshViewVisibility(boolean overrideAuthenticated)
    {
        boolean isAuthenticated = LayerClientHelper.layerClient.isAuthenticated() || overrideAuthenticated;
        pbLoader.setVisibility(isAuthenticated ? View.GONE : View.VISIBLE);
        myConversationList.setVisibility(isAuthenticated ? View.VISIBLE : View.GONE);
    }



    private void startMessagesActivity()
    {
        // Handed over through a static field rather than the intent. ChatActivity calls
        // getConversation on it to find out which conversation to open.
        ChatActivity.chatObjectsListener = this;
        Intent intent = new Intent(context, ChatActivity.class);
        startActivity(intent);
    }


    @Override
    public Conversation getConversation()
    {
        return conversation;
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }


    /**
     * Returns an empty map when the client is not authenticated. For each conversation, both the
     * partner and the creator are added under their ids. A name equal to the anonymous string is
     * written only when that id has no entry yet, and any other name always overwrites. Example:
     * if conversation A gives id 7 the name "Sam" and conversation B gives id 7 the anonymous
     * name, the entry ends as "Sam" in either order.
     */
    public HashMap<String, String> getParticipantDetails()
    {
        HashMap<String, String> participants = new HashMap<>();
        if (LayerClientHelper.layerClient.isAuthenticated())
        {
            List<Conversation> conversations = LayerClientHelper.layerClient.getConversations();
            for (Conversation c : conversations)
            {
                Metadata metadata = c.getMetadata();
                if (!metadata.get("partnerName").toString().equals(getResources().getString(R.string.anonymous)) || !participants.containsKey(metadata.get("partnerId").toString()))
                {
                    participants.put(metadata.get("partnerId").toString(), metadata.get("partnerName").toString());
                }
                if (!metadata.get("creatorName").toString().equals(getResources().getString(R.string.anonymous)) || !participants.containsKey(metadata.get("creatorId").toString()))
                {
                    participants.put(metadata.get("creatorId").toString(), metadata.get("creatorName").toString());
                }
            }
        }
        return participants;
    }



    @Override
    public void onResume()
    {
        super.onResume();
        // Layer may have authenticated while paused, when no receiver was registered.
        if (myConversationList.getVisibility() != View.VISIBLE && LayerClientHelper.layerClient.isAuthenticated())
        {
            initializeChatList(false);
            refreshViewVisibility(false);
        }
        // Runs after the check above, so the receiver is skipped whenever the client is already
        // authenticated.
        registerLayerAuthenticationListener();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        LayerClientHelper.layerClient.unregisterEventListener(myConversationList);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Pairs with the registration in onResume, so no broadcast reaches the fragment while it
        // is paused.
        unregisterLayerAuthenticationListener();
    }

    private void unregisterLayerAuthenticationListener()
    {
        if (isLayerListenerRegistered)
        {
            context.unregisterReceiver(layerAuthenticationReceiver);
            isLayerListenerRegistered = false;
        }
    }

    private void registerLayerAuthenticationListener()
    {
        // Registers only when not yet registered and when there is still an authentication to wait
        // for.
        if (!isLayerListenerRegistered && !LayerClientHelper.layerClient.isAuthenticated())
        {
            if (layerAuthenticationReceiver == null)
            {
                layerAuthenticationReceiver = new LayerAuthenticationReceiver();
            }
            context.registerReceiver(layerAuthenticationReceiver, new IntentFilter(LayerClientHelper.INTENT_ON_AUTHENTICATED));
            isLayerListenerRegistered = true;
        }
    }

    /**
     * Declared as an inner class so it can call the fragment's own methods and reach its fields.
     */
    public class LayerAuthenticationReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals(LayerClientHelper.INTENT_ON_AUTHENTICATED))
            {
                AnalyticsHelper.trackEvent(context, AnalyticsHelper.Category.CHAT, "layerAuthenticated");

                // Unregisters first, so the list is built only once per registration even if the
                // broadcast is sent again.
                unregisterLayerAuthenticationListener();
                // Passes true so the list is built on the strength of the broadcast itself.
                initializeChatList(true);
                refreshViewVisibility(true);
            }
        }
    }

}
