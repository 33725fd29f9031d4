/*
 * One chat message, whose constructor sets the text, chat and sender while leaving messageId and
 * postId at 0 and messageCreateTime null.
 */
package com.zaldara.adviceapp.models.response;

public class ChatMessage {
    public long messageId;
    public long chatId;
    public long senderUserId;
    public String message;
    public String messageCreateTime;
    public long postId;

    public ChatMessage(String message, long chatId, long senderUserId) {
        this.chatId = chatId;
        this.senderUserId = senderUserId;
        this.message = message;
    }
}
