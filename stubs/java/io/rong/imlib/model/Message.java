package io.rong.imlib.model;

/**
 * Stand-in for the RongCloud IM library's message (not the real library): one message of a
 * conversation, kept in-process by RongIMClient.
 */
public class Message {

    private Conversation.ConversationType conversationType;
    private String targetId;
    private String senderUserId;
    private MessageContent content;
    private long sentTime;

    public Message(Conversation.ConversationType conversationType, String targetId, String senderUserId,
                   MessageContent content, long sentTime) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.senderUserId = senderUserId;
        this.content = content;
        this.sentTime = sentTime;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    /**
     * The user the sender wrote to.
     */
    public String getTargetId() {
        return targetId;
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
