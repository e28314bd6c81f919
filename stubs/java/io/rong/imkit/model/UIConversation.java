package io.rong.imkit.model;

import android.text.Spannable;
import android.text.SpannableString;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

/**
 * Stand-in for the RongCloud IM kit's conversation row (not the real library): what the list
 * shows of one conversation.
 */
public class UIConversation {

    public enum UnreadRemindType {
        REMIND_ONLY, REMIND_WITH_COUNTING
    }

    private Conversation.ConversationType conversationType;
    private String conversationTargetId;
    private String uiConversationTitle;
    private Spannable conversationContent;
    private long uiConversationTime;
    private int unReadMessageCount;

    /**
     * The title is the peer's name from the user info cache, else the title the conversation was
     * opened with, else the peer's id.
     */
    public static UIConversation obtain(Conversation conversation) {
        UIConversation ui = new UIConversation();
        ui.conversationType = conversation.getConversationType();
        ui.conversationTargetId = conversation.getTargetId();
        UserInfo userInfo = RongIM.getInstance().getUserInfo(conversation.getTargetId());
        if (userInfo != null && userInfo.getName() != null) {
            ui.uiConversationTitle = userInfo.getName();
        } else if (conversation.getConversationTitle() != null) {
            ui.uiConversationTitle = conversation.getConversationTitle();
        } else {
            ui.uiConversationTitle = conversation.getTargetId();
        }
        Message latest = conversation.getLatestMessage();
        if (latest != null) {
            if (latest.getContent() instanceof TextMessage) {
                ui.conversationContent = new SpannableString(((TextMessage) latest.getContent()).getContent());
            }
            ui.uiConversationTime = latest.getSentTime();
        }
        ui.unReadMessageCount = conversation.getUnreadMessageCount();
        return ui;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getConversationTargetId() {
        return conversationTargetId;
    }

    public String getUIConversationTitle() {
        return uiConversationTitle;
    }

    public Spannable getConversationContent() {
        return conversationContent;
    }

    public long getUIConversationTime() {
        return uiConversationTime;
    }

    public int getUnReadMessageCount() {
        return unReadMessageCount;
    }

    public void setUnReadMessageCount(int unReadMessageCount) {
        this.unReadMessageCount = unReadMessageCount;
    }

    /** The stand-in's rows show the count as the app's adapter binds it, whatever the type. */
    public void setUnreadType(UnreadRemindType unreadType) {
    }
}
