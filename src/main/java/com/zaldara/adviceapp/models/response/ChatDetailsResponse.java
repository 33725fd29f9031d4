/*
 * Holds a chat's id, the partner user's id and the chat's messages as an array.
 */
package com.zaldara.adviceapp.models.response;

public class ChatDetailsResponse {
    public long chatId;
    public long partnerUserId;
    public ChatMessage[] messages;
}
