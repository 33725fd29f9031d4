/*
 * Wraps the static chat SDK client. init builds and connects the client, authenticates when
 * needed, and broadcasts INTENT_ON_AUTHENTICATED once authenticated. startConversation reuses a
 * conversation between the two users whose title metadata matches, or creates one carrying post,
 * title, creator and partner metadata, then opens ChatActivity with this helper as its
 * conversation source. Participant providers, built either from that metadata or from a supplied
 * id-to-name map, let the chat UI look up users by id and filter them by name.
 */
package com.zaldara.adviceapp.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.zaldara.adviceapp.ChatActivity;
import com.zaldara.adviceapp.R;
import com.zaldara.adviceapp.common.LocalStorage;
import com.zaldara.adviceapp.common.Utilities;
import com.layer.atlas.Atlas;
import com.layer.atlas.AtlasConversationsList;
import com.layer.sdk.LayerClient;
import com.layer.sdk.messaging.Conversation;
import com.layer.sdk.messaging.ConversationOptions;
import com.layer.sdk.messaging.Metadata;
import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LayerClientHelper implements ChatAuthenticationListener, ChatObjectsListener {


    private String TAG = LayerClientHelper.class.getSimpleName();
    public static final String INTENT_ON_AUTHENTICATED = "intent_on_authenticated";
    private AtlasConversationsList myConversationList;
    /**
     * Shared statically and null until init runs; startConversation and ChatBubble both read it.
     */
    public static LayerClient layerClient;
    Context context;
    /**
     * Holds the conversation that startConversation reused or created; getConversation returns it.
     */
    public Conversation conversation;

    public LayerClientHelper(Context context) {
        this.context = context;
    }

    /**
     * Each call replaces the static client with a new instance. When the client is already
     * authenticated, the ready broadcast is sent at once instead of waiting for the registered
     * listener.
     */
    public void init() {
        LayerClient.Options options = new LayerClient.Options();
        options.googleCloudMessagingSenderId(LayerConfig.LAYER_GCM_PROJECT_ID);
        layerClient = LayerClient.newInstance(context, LayerConfig.getLayerAppId(), options);
        layerClient.registerAuthenticationListener(new ChatAuthentication(context, this));
        layerClient.connect();

        if (!layerClient.isAuthenticated()) {
            layerClient.authenticate();
        } else {
            onUserAuthenticated();
        }
    }

    @Override
    public void onUserAuthenticated() {
        Log.i(TAG, "User Authenticated");
        Intent onUserAuthenticatedIntent = new Intent(INTENT_ON_AUTHENTICATED);
        // Any receiver registered for INTENT_ON_AUTHENTICATED learns that chat is ready.
        context.sendBroadcast(onUserAuthenticatedIntent);
    }

    public void startConversation(String postId, String title,
                                  String partnerId, String partnerName) {
        // Without authentication, only a toast appears and nothing opens.
        if (layerClient.isAuthenticated()) {
            LocalStorage localStorage = new LocalStorage(context);
            // Finds conversations that contain both the partner and the local user.
            List<Conversation> conversations = layerClient.getConversationsWithParticipants(partnerId, localStorage.getUser().getUserId());
            if (conversations == null || conversations.size() == 0) {
                createConversation(postId, title, partnerId, partnerName);
            } else {
                boolean checkIfConversationWithTitleExistsFlag = false;
                for (Conversation c : conversations) {
                    // A conversation without "title" metadata never matches; matching is exact and
                    // case-sensitive.
                    if (title.equals(c.getMetadata().get("title"))) {
                        conversation = c;
                        checkIfConversationWithTitleExistsFlag = true;
                        break;
                    }
                }
                if (!checkIfConversationWithTitleExistsFlag) {
                    createConversation(postId, title, partnerId, partnerName);
                }
            }
            // Runs on every authenticated path, after conversation has been set.
            openConversation();
        } else {
            Toast.makeText(context, "Chat provider is not authenticated. Please wait", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Create new conversation in case not already exists.
     */

    private void createConversation(String postId, String title, String partnerId,
                                    String partnerName) {
        Log.i("METADATA", "DONE");
        LocalStorage localStorage = new LocalStorage(context);
        Metadata metadata = Metadata.newInstance();
        metadata.put("postId", postId);
        metadata.put("title", title);
        metadata.put("creatorName", localStorage.getUser().username);
        // getParticipantProvider and ChatBubble.getProfileImageUserId read these metadata keys back,
        // so renaming any of them breaks both.
        metadata.put("creatorId", localStorage.getUser().getUserId());
        metadata.put("partnerName", partnerName);
        metadata.put("partnerId", partnerId);
        // distinct(false) lets several conversations with the same participants exist, one per
        // title; the participant list given holds only the partner id.
        ConversationOptions options = new ConversationOptions().distinct(false);
        conversation = layerClient.newConversation(options, Arrays.asList(partnerId));
        conversation.putMetadata(metadata, false);
    }

    public void openConversation() {
        // The helper is handed to ChatActivity through a static field before the activity starts,
        // so the activity gets the conversation set here.
        ChatActivity.chatObjectsListener = this;
        Intent intent = new Intent(context, ChatActivity.class);
        context.startActivity(intent);
    }

    public Atlas.ParticipantProvider getParticipantProvider(Conversation conversation) {
        // Reads the four id and name keys written by createConversation; a missing key throws when
        // toString is called. If the creator and partner share an id, the partner entry replaces
        // the creator's.
        Metadata metadata = conversation.getMetadata();
        final User creator = new User(metadata.get("creatorId").toString(), metadata.get("creatorName").toString());
        final User partner = new User(metadata.get("partnerId").toString(), metadata.get("partnerName").toString());

        return new Atlas.ParticipantProvider() {
            Map<String, Atlas.Participant> users = new HashMap<>();

            {
                users.put(creator.id, creator);
                users.put(partner.id, partner);
            }

            @Override
            public Map<String, Atlas.Participant> getParticipants(String filter, Map<String, Atlas.Participant> result) {
                for(Map.Entry<String,Atlas.Participant> entry: users.entrySet())
                {
                    // Case-sensitive substring match on the name, so an empty filter matches
                    // everyone. Matches go into the caller's map, and that same map is returned.
                    if((entry.getValue().getFirstName().indexOf(filter)) > -1 ){
                        result.put(entry.getKey(),entry.getValue());
                    }
                }
                return result;
            }

            @Override
            public Atlas.Participant getParticipant(String userId) {
                return users.get(userId);
            }
        };
    }

    @Override
    public Conversation getConversation() {
        return conversation;
    }

    /**
     * Adapts an id and display name to the chat UI participant type, with the name as first name
     * and no last name.
     */
    class User implements Atlas.Participant {
        private String name;
        private String id;

        public User(String id, String name) {
            this.name = name;
            this.id = id;
        }

        @Override
        public String getFirstName() {
            return name;
        }

        @Override
        public String getLastName() {
            return null;
        }



        @Override
        public String getProfileId() {
            return id;
        }

        @Override
        public Drawable getAvatarDrawable() {
            // Starts loading the profile picture, with the default placeholder, into a new
            // ImageView that is not returned, and the method returns null. Long.valueOf throws if
            // the id is not numeric.
            ImageView image = new ImageView(context);
            Picasso.with(context).load(Utilities.getProfileImageUrl(Long.valueOf(id))).placeholder(R.drawable.default_profile).fit().centerCrop().into(image);
            return null;
        }
    }

    /**
     * Copies the id-to-name map into User entries once at creation, so later changes to the map
     * are not seen.
     */
    public Atlas.ParticipantProvider createParticipantsList(final HashMap<String, String> participants) {
        return new Atlas.ParticipantProvider() {
            Map<String, Atlas.Participant> users = new HashMap<>();

            {
                Iterator<Map.Entry<String, String>> it = participants.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, String> pair = it.next();
                    User user = new User(pair.getKey(), pair.getValue());
                    users.put(user.id, user);
                }
            }

            @Override
            public Map<String, Atlas.Participant> getParticipants(String filter, Map<String, Atlas.Participant> result) {
                for(Map.Entry<String,Atlas.Participant> entry: users.entrySet())
                {
                    // Same substring filtering as the metadata-based provider.
                    if((entry.getValue().getFirstName().indexOf(filter)) > -1 ){
                        result.put(entry.getKey(),entry.getValue());
                    }
                }
                return result;
            }

            @Override
            public Atlas.Participant getParticipant(String userId) {
                return users.get(userId);
            }
        };
    }


}
