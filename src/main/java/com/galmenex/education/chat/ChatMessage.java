/*
 * Holds one chat message as a plain bean whose getter and setter pairs give the database keys, so
 * renaming a property changes what is read and written. The nine-argument constructor is for text
 * messages and leaves urlImage null; the ten-argument one takes the url for image and file
 * messages. isMe compares senderId with the current uid from Libs.
 */
package com.galmenex.education.chat;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.galmenex.education.helpers.Libs;

/**
 * A message under "chat/<chatId>/<id>". type is "M" for text, "I" for an image and "F" for a file;
 * for "I" and "F" urlImage holds the download url.
 */
public class ChatMessage {
    private String messageText;
    /**
     * Boxed Long, so a message read without a time has null here rather than 0.
     */
    private Long messageTime;
    private boolean seen;
    private String receiverId, senderId, chatId, id, type, urlImage, requestId;

    /**
     * Empty constructor for the database mapper, which builds the object and then fills it through
     * the setters.
     */
    public ChatMessage() {
    }

    public ChatMessage(String messageText, Long messageTime, boolean seen, String receiverId, String senderId,
                       String chatId, String id, String type, String requestId) {
        // Chains to the full constructor with urlImage null, so both paths set every field in one
        // place.
        this(messageText, messageTime, seen, receiverId, senderId, chatId, id, type, null, requestId);
    }

    public ChatMessage(String messageText, Long messageTime, boolean seen, String receiverId, String senderId,
                       String chatId, String id, String type, String urlImage, String requestId) {
        this.messageText = messageText;
        this.messageTime = messageTime;
        this.seen = seen;
        this.receiverId = receiverId;
        this.senderId = senderId;
        this.chatId = chatId;
        this.id = id;
        this.type = type;
        this.urlImage = urlImage;
        this.requestId = requestId;
    }

    /** True when the signed-in user sent this message. */
    @JsonIgnore
    public boolean isMe() { return Libs.getUid().equals(senderId); }

    public String getMessageText() { return messageText; }
    public void setMessageText(String messageText) { this.messageText = messageText; }
    public Long getMessageTime() { return messageTime; }
    public void setMessageTime(Long messageTime) { this.messageTime = messageTime; }
    public boolean isSeen() { return seen; }
    public void setSeen(boolean seen) { this.seen = seen; }
    public String getReceiverId() { return receiverId; }
    public void setReceiverId(String receiverId) { this.receiverId = receiverId; }
    public String getSenderId() { return senderId; }
    public void setSenderId(String senderId) { this.senderId = senderId; }
    public String getChatId() { return chatId; }
    public void setChatId(String chatId) { this.chatId = chatId; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getUrlImage() { return urlImage; }
    public void setUrlImage(String urlImage) { this.urlImage = urlImage; }
    public String getRequestId() { return requestId; }
    public void setRequestId(String requestId) { this.requestId = requestId; }
}
