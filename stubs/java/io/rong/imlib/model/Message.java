package io.rong.imlib.model;

/**
 * Stand-in for the RongCloud IM library's message (not the real library): one message of a
 * conversation, kept in-process by RongIMClient.
 */
public class Message {

    private String senderUserId;
    private MessageContent content;
    private long sentTime;

    public Message(String senderUserId, MessageContent content, long sentTime) {
        this.senderUserId = senderUserId;
        this.content = content;
        this.sentTime = sentTime;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public MessageContent getContent() {
        return content;
    }

    public long getSentTime() {
        return sentTime;
    }
}
