package io.rong.imlib.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the RongCloud IM library's conversation (not the real library). RongIMClient keeps
 * one per user and peer: its messages, the unread count and whether it is on the list.
 */
public class Conversation {

    public enum ConversationType {
        PRIVATE, DISCUSSION;

        /**
         * The name used in the conversation Uri, e.g. "private".
         */
        public String getName() {
            return name().toLowerCase(Locale.US);
        }
    }

    private ConversationType conversationType;
    private String targetId;
    private String conversationTitle;
    private int unreadMessageCount;
    /**
     * False after removeConversation until the next message.
     */
    private boolean listed;
    private final List<Message> messages = new ArrayList<>();

    public Conversation(ConversationType conversationType, String targetId) {
        this.conversationType = conversationType;
        this.targetId = targetId;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getConversationTitle() {
        return conversationTitle;
    }

    public void setConversationTitle(String conversationTitle) {
        this.conversationTitle = conversationTitle;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    public boolean isListed() {
        return listed;
    }

    public void setListed(boolean listed) {
        this.listed = listed;
    }

    /**
     * The live list, oldest first.
     */
    public List<Message> getMessages() {
        return messages;
    }

    public Message getLatestMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public long getSentTime() {
        Message latest = getLatestMessage();
        return latest == null ? 0 : latest.getSentTime();
    }
}
