package io.rong.imkit;

/**
 * Stand-in for the RongCloud IM kit's context (not the real library): it holds the behaviour
 * listeners. The app sets none, so the conversation list keeps its own click handling.
 */
public class RongContext {

    private static final RongContext instance = new RongContext();

    private RongIM.ConversationListBehaviorListener conversationListBehaviorListener;

    public static RongContext getInstance() {
        return instance;
    }

    public RongIM.ConversationListBehaviorListener getConversationListBehaviorListener() {
        return conversationListBehaviorListener;
    }
}
