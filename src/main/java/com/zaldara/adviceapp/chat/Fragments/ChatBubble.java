/*
 * Shows a floating, draggable chat-head overlay through WindowManager when a chat message arrives.
 * The window manager and all views are static and are set up by the constructor, which also stores
 * itself as the instance getInstance returns, so construction must come before createChatBubble.
 * createChatBubble finds the other user's avatar from conversation metadata, adds the bubble
 * window and attaches touch handling: dragging moves the bubble and shows a close target,
 * releasing over the target removes both, and a short tap opens HomeActivity for the conversation.
 * The counter text reads "1" while a bubble is pending and "0" after a tap, and getChatBubbleText
 * reports it.
 */
package com.zaldara.adviceapp.chat.Fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldara.adviceapp.HomeActivity;
import com.zaldara.adviceapp.MyApp;
import com.zaldara.adviceapp.R;
import com.zaldara.adviceapp.chat.LayerClientHelper;
import com.zaldara.adviceapp.common.Constants;
import com.zaldara.adviceapp.common.LocalStorage;
import com.zaldara.adviceapp.common.Utilities;
import com.layer.sdk.messaging.Conversation;
import com.layer.sdk.messaging.Metadata;
import com.makeramen.RoundedImageView;

public class ChatBubble {
    Context context;
    private static WindowManager chatBubbleManager;
    private static RelativeLayout llChatBubble;
    private static RoundedImageView ivChatBubbleThumb, ivChatBubbleClose;
    private static TextView tvChatBubbleText;
    private static View vChatScreenBackground;
    /**
     * Last constructed instance; null until the constructor has run once.
     */
    private static ChatBubble chatBubble;
    /**
     * Time of the last ACTION_DOWN, compared on ACTION_UP to tell a tap from a drag.
     */
    private static long touchStartTime = 0;
    private static LayoutInflater inflater;

    /**
     * Never creates an instance; returns null if none has been constructed.
     */
    public static synchronized ChatBubble getInstance() {
        return chatBubble;
    }


    /**
     * Each construction replaces the static instance and re-inflates the static bubble views,
     * overwriting any references held from an earlier instance.
     */
    public ChatBubble(Context context) {
        this.context = context;
        chatBubble = this;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initChatBubbleManager();
    }

    public void createChatBubble(int text, final Uri conversationId, String message) {
        // A new bubble window is built only when the thumbnail is neither attached to a window nor
        // shown; otherwise only the counter is refreshed.
        if (chatBubbleManager != null && ivChatBubbleThumb != null && ivChatBubbleThumb.getWindowToken() == null && !ivChatBubbleThumb.isShown()) {
            long userId = getProfileImageUserId(conversationId, message);
            tvChatBubbleText.setText(String.valueOf(1));
            // Both views are detached from their current parent before being re-added, since
            // Android refuses to add a view that already has a parent.
            removeViewsFromGroup(ivChatBubbleThumb);
            removeViewsFromGroup(tvChatBubbleText);
            llChatBubble.addView(ivChatBubbleThumb);
            llChatBubble.addView(tvChatBubbleText);
            Utilities.loadUserImage(context, ivChatBubbleThumb, userId);
            // The touch listener captures this same params object, so moves change it in place and
            // updateViewLayout reapplies it.
            final WindowManager.LayoutParams params = getChatBubbleLayoutParams();
            Utilities.playNewChatReceivedSound(context);
            addLayoutToManager(llChatBubble, params);
            llChatBubble.setOnTouchListener(new View.OnTouchListener() {
                private int initialX, initialY;
                private float initialTouchX, initialTouchY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Records the window position and the finger's raw screen position so
                            // later moves are applied as offsets from them.
                            touchStartTime = System.currentTimeMillis();
                            initialX = params.x;
                            initialY = params.y;
                            initialTouchX = event.getRawX();
                            initialTouchY = event.getRawY();
                            break;
                        case MotionEvent.ACTION_UP:
                            // A short touch counts as a click
                            if (System.currentTimeMillis() - touchStartTime < 300) {
                                v.performClick();
                            }
                            destroyChatBubble(params, v);
                            removeLayoutFromManager(ivChatBubbleClose);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Example: bubble at x=0, finger pressed at raw x=50 and moved to raw
                            // x=130 gives params.x = 0 + 80 = 80.
                            params.x = initialX + (int) (event.getRawX() - initialTouchX);
                            params.y = initialY + (int) (event.getRawY() - initialTouchY);
                            // Updates only while the bubble is attached, because updateViewLayout
                            // fails for a view not added to the window manager.
                            if (llChatBubble.isShown() && llChatBubble.getWindowToken() != null) {
                                chatBubbleManager.updateViewLayout(llChatBubble, params);
                            }
                            // Adds the close target on the first move of a drag.
                            manageCloseButton();
                            break;
                        default:
                            // Other actions are not consumed.
                            return false;
                    }
                    return true;
                }
            });

            llChatBubble.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reached through performClick on a short tap: hides the bubble and resets the
                    // counter to 0, then starts HomeActivity in a new task with the conversation
                    // id as the "layer-conversation-id" extra.
                    destroyChatBubble();
                    Intent resultIntent = new Intent(context, HomeActivity.class);
                    resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    resultIntent.putExtra("layer-conversation-id", conversationId.toString());
                    context.startActivity(resultIntent);
                }
            });

            context.startService(new Intent(context, ChatBubble.class));
        } else {
            // A bubble is already showing, so only the counter text is set.
            tvChatBubbleText.setText(String.valueOf(1));

        }
    }

    public void createCloseButton() {
        // Inflated with no parent view, then detached from its own inflated parent so it can be
        // added to the window manager as a separate window.
        View chatBubbleCloseLayout = inflater.inflate(R.layout.item_chat_bubble_close, null);
        ivChatBubbleClose = (RoundedImageView) chatBubbleCloseLayout.findViewById(R.id.ivChatBubbleClose);
        removeViewsFromGroup(ivChatBubbleClose);
    }

    public void createBackground() {
        // Same detach step as createCloseButton, for the full-screen background view.
        View chatBgLayout = inflater.inflate(R.layout.item_chat_bubble_background, null);
        vChatScreenBackground = chatBgLayout.findViewById(R.id.vChatScreenBackground);
        removeViewsFromGroup(vChatScreenBackground);
    }

    private void initChatBubbleManager() {
        // Every other method reads the static window manager and views set here, so this must run
        // first.
        chatBubbleManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        View chatBubbleLayout = inflater.inflate(R.layout.item_chat_bubble, null);
        llChatBubble = (RelativeLayout) chatBubbleLayout.findViewById(R.id.llChatBubble);
        ivChatBubbleThumb = (RoundedImageView) chatBubbleLayout.findViewById(R.id.ivChatBubbleThumb);
        tvChatBubbleText = (TextView) chatBubbleLayout.findViewById(R.id.tvChatBubbleText);
    }

    private WindowManager.LayoutParams getChatBubbleLayoutParams() {
        // A 70 by 70 dp window anchored top-left at x=0, y=100 dp; TYPE_PHONE lets it float above
        // other apps and FLAG_NOT_FOCUSABLE leaves key input to the window underneath.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                convertToDensityPixels(70),
                convertToDensityPixels(70),
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = 0;
        params.y = convertToDensityPixels(100);
        return params;
    }

    private WindowManager.LayoutParams getChatCloseLayoutParams() {
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                convertToDensityPixels(70),
                convertToDensityPixels(70),
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        // Centres the 70 dp target horizontally and puts its top 35 dp below two thirds of the
        // screen height. Example: 1080x1920 at density 3 gives x = 540 - 105 = 435 and y = 1280 +
        // 105 = 1385.
        params.x = chatBubbleManager.getDefaultDisplay().getWidth() / 2 - convertToDensityPixels(35);
        params.y = chatBubbleManager.getDefaultDisplay().getHeight() * 2 / 3 + convertToDensityPixels(35);
        return params;
    }

    private WindowManager.LayoutParams getChatBackgroundLayoutParams() {
        // Transparent window at the top-left corner for the background view.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT - convertToDensityPixels(35),
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSPARENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = 0;
        params.y = 0;
        return params;
    }

    private void addLayoutToManager(View layout, WindowManager.LayoutParams params) {
        try {
            // A null window token means the view is not yet attached, so the view is never added
            // twice; failures are printed and swallowed.
            if (layout.getWindowToken() == null) {
                chatBubbleManager.addView(layout, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void removeLayoutFromManager(View layout) {
        try {
            // removeView throws when the view is not attached; catching it lets callers remove
            // windows that may not be showing.
            chatBubbleManager.removeView(layout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void removeViewsFromGroup(View view) {
        // Assumes the view has a parent; with none, getParent returns null and this throws
        // NullPointerException.
        ViewGroup parentContainer = (ViewGroup) view.getParent();
        parentContainer.removeView(view);
    }

    private void manageCloseButton() {
        try {
            // The close target is created lazily on the first drag and added only once. If the
            // bubble thumbnail is no longer shown, the target is taken away again. Errors are
            // printed and ignored.
            if (ivChatBubbleClose == null) {
                createCloseButton();
            }
            if (ivChatBubbleClose.getWindowToken() == null) {
                chatBubbleManager.addView(ivChatBubbleClose,
                        getChatCloseLayoutParams());
            }

            if (!ivChatBubbleThumb.isShown()) {
                removeLayoutFromManager(ivChatBubbleClose);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Removes the bubble when it is dropped onto the close button area
    private void destroyChatBubble(WindowManager.LayoutParams params, View v) {
        // The drop zone reaches 70 dp either side of the point at half the width and two thirds of
        // the height. Example: 1080x1920 at density 3 accepts x from 330 to 750 and y from 1070 to
        // 1490.
        if ((params.x >= (chatBubbleManager.getDefaultDisplay().getWidth() / 2 - convertToDensityPixels(70)))
                && (params.x <= (chatBubbleManager.getDefaultDisplay().getWidth() / 2
                + convertToDensityPixels(70)))
                && (params.y >= ((chatBubbleManager.getDefaultDisplay().getHeight() * 2 / 3)
                - convertToDensityPixels(70)))
                && (params.y <= ((chatBubbleManager.getDefaultDisplay().getHeight() * 2 / 3)
                + convertToDensityPixels(70)))) {
            removeLayoutFromManager(llChatBubble);
            removeLayoutFromManager(ivChatBubbleClose);
        }
    }

    private int convertToDensityPixels(int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Truncates toward zero: 35 dp at density 2.75 gives 96 px.
        return (int) (dp * density);
    }

    private long getProfileImageUserId(Uri conversationId, String message) {
        // Returns the other participant's id for the avatar, or 0 when no case applies or the
        // other side is anonymous.
        long userId = 0;
        MyApp.getInstance().initChat();
        // The static client is read right after initChat, so it must be non-null by then.
        Conversation conversation = LayerClientHelper.layerClient.getConversation(conversationId);
        if (conversation != null) {
            updateLastMessage(message);
            Metadata metadata = conversation.getMetadata();
            LocalStorage localStorage = new LocalStorage(context);
            // Example: if the local username matches creatorName (ignoring case) and partnerName
            // is not the anonymous string, partnerId is used. A missing metadata key makes
            // toString throw, and a non-numeric id makes parseLong throw.
            if (metadata.get("creatorName").toString().equalsIgnoreCase(localStorage.getUser().username)) {
                if (!metadata.get("partnerName").toString().equals(context.getResources().getString(R.string.anonymous))) {
                    userId = Long.parseLong(metadata.get("partnerId").toString());
                }
            } else if (metadata.get("partnerName").toString().equalsIgnoreCase(localStorage.getUser().username)) {
                if (!metadata.get("creatorName").toString().equals(context.getResources().getString(R.string.anonymous))) {
                    userId = Long.parseLong(metadata.get("creatorId").toString());
                }
            } else if (metadata.get("partnerName").toString().equalsIgnoreCase(
                    context.getResources().getString(R.string.anonymous))) {
                // This point is reached only when the local user is neither side. An anonymous
                // partner falls back to the creator's id, and an anonymous creator falls back to
                // the partner's.
                userId = Long.parseLong(metadata.get("creatorId").toString());
            } else if (metadata.get("creatorName").toString().equalsIgnoreCase(
                    context.getResources().getString(R.string.anonymous))) {
                userId = Long.parseLong(metadata.get("partnerId").toString());
            }
        }
        return userId;
    }


    private void updateLastMessage(String message) {
        if (message != null) {
            try {
                LocalStorage localStorage = new LocalStorage(context);
                // Keeps the text after the first colon, so "Ann: hi" stores " hi". With no colon,
                // indexOf gives -1 and the whole message is stored.
                localStorage.put(Constants.LAST_MESSAGE, message.substring(message.indexOf(":") + 1));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void destroyChatBubble() {
        // The 0 set here is what getChatBubbleText later reports.
        tvChatBubbleText.setText(String.valueOf(0));
        removeLayoutFromManager(llChatBubble);
        removeLayoutFromManager(ivChatBubbleClose);
    }

    public static int getChatBubbleText() {
        // Returns 0 until the bubble views have been created.
        return (tvChatBubbleText != null ? Integer.parseInt(tvChatBubbleText.getText().toString()) : 0);
    }
}
