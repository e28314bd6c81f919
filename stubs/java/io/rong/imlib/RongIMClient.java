package io.rong.imlib;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the RongCloud IM library's client (not the real library). There is no chat
 * server: conversations and messages are kept in this process, for every user who logs in here. A
 * message sent by one user lands at once in the sender's conversation and in the receiver's, where
 * it counts as unread until the receiver opens the conversation.
 *
 * A token names its user: the server replacement issues "rc-token-&lt;user id&gt;-&lt;random&gt;";
 * any other token is refused.
 */
public class RongIMClient {

    private static final String TOKEN_PREFIX = "rc-token-";

    private static final RongIMClient instance = new RongIMClient();

    private String currentUserId;
    private ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    /**
     * Keyed by owner, type and peer.
     */
    private final Map<String, Conversation> conversations = new HashMap<>();
    private final List<Runnable> changeListeners = new ArrayList<>();

    public static RongIMClient getInstance() {
        return instance;
    }

    /**
     * Answers at once: onSuccess with the token's user id, or onTokenIncorrect for an empty or
     * unknown token.
     */
    public static void connect(String token, ConnectCallback callback) {
        String userId = userIdOf(token);
        if (userId == null) {
            callback.onTokenIncorrect();
            return;
        }
        instance.currentUserId = userId;
        instance.status = ConnectionStatusListener.ConnectionStatus.CONNECTED;
        instance.notifyChanged();
        callback.onSuccess(userId);
    }

    private static String userIdOf(String token) {
        if (token == null || !token.startsWith(TOKEN_PREFIX)) {
            return null;
        }
        String rest = token.substring(TOKEN_PREFIX.length());
        int dash = rest.indexOf('-');
        if (dash <= 0 || dash == rest.length() - 1) {
            return null;
        }
        return rest.substring(0, dash);
    }

    public void logout() {
        currentUserId = null;
        status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
        notifyChanged();
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    /**
     * Null while nobody is connected.
     */
    public String getCurrentUserId() {
        return currentUserId;
    }

    /**
     * The connected user's listed conversations, latest message first.
     */
    public List<Conversation> getConversationList() {
        List<Conversation> list = new ArrayList<>();
        if (currentUserId == null) {
            return list;
        }
        String prefix = currentUserId + "|";
        for (Map.Entry<String, Conversation> entry : conversations.entrySet()) {
            if (entry.getKey().startsWith(prefix) && entry.getValue().isListed()) {
                list.add(entry.getValue());
            }
        }
        Collections.sort(list, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                return Long.compare(b.getSentTime(), a.getSentTime());
            }
        });
        return list;
    }

    /**
     * The connected user's conversation with a peer, made on first use. Null while nobody is
     * connected.
     */
    public Conversation getConversation(Conversation.ConversationType type, String targetId) {
        if (currentUserId == null) {
            return null;
        }
        return conversationOf(currentUserId, type, targetId);
    }

    private Conversation conversationOf(String owner, Conversation.ConversationType type, String targetId) {
        String key = owner + "|" + type.getName() + "|" + targetId;
        Conversation conversation = conversations.get(key);
        if (conversation == null) {
            conversation = new Conversation(type, targetId);
            conversations.put(key, conversation);
        }
        return conversation;
    }

    /**
     * Sends as the connected user; the message lists the conversation on both sides and is unread
     * for the receiver. Returns null while nobody is connected.
     */
    public Message sendMessage(Conversation.ConversationType type, String targetId, MessageContent content) {
        if (currentUserId == null) {
            return null;
        }
        Message message = new Message(currentUserId, content, System.currentTimeMillis());
        Conversation mine = conversationOf(currentUserId, type, targetId);
        mine.getMessages().add(message);
        mine.setListed(true);
        if (!targetId.equals(currentUserId)) {
            Conversation theirs = conversationOf(targetId, type, currentUserId);
            theirs.getMessages().add(message);
            theirs.setListed(true);
            theirs.setUnreadMessageCount(theirs.getUnreadMessageCount() + 1);
        }
        notifyChanged();
        return message;
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        Conversation conversation = getConversation(type, targetId);
        if (conversation != null && conversation.getUnreadMessageCount() > 0) {
            conversation.setUnreadMessageCount(0);
            notifyChanged();
        }
    }

    /**
     * Takes the conversation off the connected user's list; its messages stay, and the next
     * message lists it again. Returns whether it was listed.
     */
    public boolean removeConversation(Conversation.ConversationType type, String targetId) {
        Conversation conversation = getConversation(type, targetId);
        if (conversation == null || !conversation.isListed()) {
            return false;
        }
        conversation.setListed(false);
        conversation.setUnreadMessageCount(0);
        notifyChanged();
        return true;
    }

    /**
     * The listener runs on every change of connection, conversations or messages.
     */
    public void addChangeListener(Runnable listener) {
        changeListeners.add(listener);
    }

    public void removeChangeListener(Runnable listener) {
        changeListeners.remove(listener);
    }

    private void notifyChanged() {
        for (Runnable listener : new ArrayList<>(changeListeners)) {
            listener.run();
        }
    }

    public abstract static class ResultCallback<T> {

        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback extends ResultCallback<String> {

        public abstract void onTokenIncorrect();
    }

    public enum ErrorCode {
        /**
         * The stand-in reports no errors of its own; the callbacks' signature needs a code.
         */
        UNKNOWN("unknown error");

        private final String message;

        ErrorCode(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    public interface ConnectionStatusListener {

        enum ConnectionStatus {
            CONNECTED, DISCONNECTED
        }
    }
}
