/*
 * Robolectric tests of the chat tab and the screens it opens. chatWithMessageFromPeer sets the
 * scene every test shares: a new user receives 你好 from a peer over the chat client, then logs in
 * in the app and opens the chat tab. row waits until the top conversation row shows the peer's
 * name and credit, then returns that row. The tests check the tab's header, unread counts and
 * reconnect; opening a conversation and sending in it; and the row's swipe actions for filing a
 * complaint and deleting. findList, findEdit and clickSend find the conversation's message list,
 * input and send button by view type and position.
 */
package com.torvero.liangouhunlian.contact;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;

import com.torvero.liangouhunlian.AppRule;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.ui.MainActivity;
import com.torvero.liangouhunlian.ui.contact.ComplaintActivity;
import com.torvero.liangouhunlian.ui.contact.ConversationActivity;
import com.torvero.liangouhunlian.ui.contact.fragment.ChatListFragment;
import com.torvero.liangouhunlian.ui.fragment.ThirdlyFragment;
import com.torvero.liangouhunlian.ui.mine.MineMessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /** A peer who wrote "你好" to a new user; the new user is logged in and on the chat tab. Returns the peer's nickname. */
    private static ActivityController<MainActivity> chatWithMessageFromPeer(String[] peerName) {
        // The receiver is registered but not yet logged in. Its id comes from a direct login
        // request, because the message has to be addressed to it before the app logs it in.
        String me = AppRule.newPhone();
        AppRule.register(me, "123456");
        String myId = AppRule.post("api/member/login", "phone", me, "password", "123456").getJSONObject("data").getString("id");
        // AppRule.loggedIn returns the peer's phone; while the peer is logged in, the message
        // below goes out from the peer.
        String peer = AppRule.loggedIn();
        // The name the row must show is 用户 plus the phone's characters from index 7, the last four
        // digits of an 11-digit phone. The one-element array carries it back to the caller beside
        // the returned controller.
        peerName[0] = "用户" + peer.substring(7);
        RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, myId, TextMessage.obtain("你好"));
        // Now the receiver logs in, so the app lists the peer's message as unread.
        AppRule.login(me, "123456");
        ActivityController<MainActivity> main = AppRule.start();
        main.get().findViewById(R.id.main_tab_thirdly).performClick();
        AppRule.idle();
        return main;
    }

    private static View row(MainActivity main, String name) {
        // Only the first child is checked, since the peer's conversation is expected at the top.
        ListView list = main.findViewById(R.id.rc_list);
        // The title comes from the chat's own cache at once; the credit shows once users(ids) has answered.
        AppRule.waitFor(() -> list.getChildCount() > 0
                && name.equals(((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString())
                && ((TextView) list.getChildAt(0).findViewById(R.id.tv_level)).getText().length() > 0);
        return list.getChildAt(0);
    }

    /** The chat tab: the user's header, each conversation with the peer's profile, and a reconnect after the chat dropped. */
    @Test
    public void chatListShowsHeaderAndConversations() {
        String[] peer = new String[1];
        MainActivity main = chatWithMessageFromPeer(peer).get();
        // The chat list is a child fragment of ThirdlyFragment, held in main_flyContainer.
        ChatListFragment chat = (ChatListFragment) AppRule.shown(main, ThirdlyFragment.class)
                .getChildFragmentManager().findFragmentById(R.id.main_flyContainer);
        View header = chat.getView().findViewById(R.id.in_head);
        // The header's tv_num shows the unread total, 1 for the peer's single message.
        AppRule.waitFor(() -> "1".equals(((TextView) header.findViewById(R.id.tv_num)).getText().toString()));

        View row = row(main, peer[0]);
        assertEquals("你好", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        // The row's own unread count is also 1, and its credit reads 60 once the users answer has
        // arrived.
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_num)).getText().toString());
        assertEquals("60", ((TextView) row.findViewById(R.id.tv_level)).getText().toString());

        header.performClick();
        // Tapping the header starts MineMessageActivity.
        assertEquals(MineMessageActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Logging the chat client out makes the list show its status bar; onResume reconnects it
        // and hides the bar again.
        RongIMClient.getInstance().logout();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rc_status_bar).getVisibility());
        chat.onResume();
        assertEquals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED,
                RongIM.getInstance().getCurrentConnectionStatus());
        assertEquals(View.GONE, main.findViewById(R.id.rc_status_bar).getVisibility());
    }

    /** Tapping a row opens the conversation screen; a message sent there shows in it and becomes the row's last message; a row without a profile shows none. */
    @Test
    public void conversationSendsAndListFollows() {
        String[] peer = new String[1];
        MainActivity main = chatWithMessageFromPeer(peer).get();
        // Drains every intent started so far, so the next getNextStartedActivity reflects only the
        // row taps below.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // screens opened while logging in
        }
        row(main, peer[0]).findViewById(R.id.cl_main).performLongClick();
        // A long press on the row starts no screen.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        row(main, peer[0]).findViewById(R.id.cl_main).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        ConversationActivity conversation = Robolectric.buildActivity(ConversationActivity.class, open).setup().get();
        // The conversation holds one message so far, the peer's 你好.
        ListView messages = findList(conversation.findViewById(R.id.conversation));
        assertEquals(1, messages.getAdapter().getCount());

        EditText input = findEdit(conversation.findViewById(R.id.conversation));
        input.setText("周末有空吗");
        // The send button is the input's next sibling; after sending, the list holds two messages.
        clickSend(input);
        AppRule.idle();
        assertEquals(2, messages.getAdapter().getCount());
        assertTrue(AppRule.texts(messages).toString().contains("周末有空吗"));

        View row = row(main, peer[0]);
        assertEquals("周末有空吗", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        // Opening the conversation read the message, so the row's unread count is hidden.
        assertEquals(View.GONE, row.findViewById(R.id.tv_num).getVisibility());

        // a chat with an id the server does not know takes the top row: it shows no profile
        RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, "0", TextMessage.obtain("在吗"));
        ListView list = main.findViewById(R.id.rc_list);
        AppRule.waitFor(() -> "在吗".equals(AppRule.text(list.getChildAt(0), R.id.tv_content)));
        // tv_level stays empty because the server has no profile for id 0.
        assertEquals("", AppRule.text(list.getChildAt(0), R.id.tv_level));
    }

    /** Swiping a row: complaint files one against that user (reasons, pictures, text), delete takes the row away. */
    @Test
    public void swipeComplaintAndDelete() throws Exception {
        String[] peer = new String[1];
        MainActivity main = chatWithMessageFromPeer(peer).get();
        // The complaint button sits in the row's swipe menu and starts ComplaintActivity for that
        // user.
        row(main, peer[0]).findViewById(R.id.tv_complaint).performClick();
        ComplaintActivity complaint = Robolectric.buildActivity(ComplaintActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(peer[0], ((TextView) complaint.findViewById(R.id.tv_name)).getText().toString());
        RecyclerView reasons = complaint.findViewById(R.id.r_list);
        // Waits for the five reasons to arrive from the server.
        AppRule.waitFor(() -> reasons.getChildCount() == 5);

        View submit = complaint.findViewById(R.id.tv_complaint);
        submit.performClick();
        // Submitting with no reason ticked gives this toast; with reasons ticked but no text, it
        // gives the next one.
        assertEquals("请选择要投诉的原因", ShadowToast.getTextOfLatestToast());
        // The reasons ticked at positions 1 and 3 are what the stored complaint later reads as
        // option_id 2,4.
        reasons.getChildAt(1).findViewById(R.id.checkbox).performClick();
        reasons.getChildAt(3).findViewById(R.id.checkbox).performClick();
        submit.performClick();
        assertEquals("详细原因不能为空", ShadowToast.getTextOfLatestToast());

        // Camera and storage permissions are granted up front, so picking a picture does not stop
        // at a permission request.
        shadowOf(complaint.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecyclerView pics = complaint.findViewById(R.id.r_list_pic);
        // Each picked picture adds one child to the picture list, so 1 becomes 2 and then 3;
        // deleting the first picture brings it back to 2.
        Steps.pickFromAlbum(complaint, pics.getChildAt(0).findViewById(R.id.iv_icon), Steps.picture("a"));
        AppRule.waitFor(() -> pics.getChildCount() == 2);
        Steps.pickFromAlbum(complaint, pics.getChildAt(1).findViewById(R.id.iv_icon), Steps.picture("b"));
        AppRule.waitFor(() -> pics.getChildCount() == 3);
        pics.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        AppRule.waitFor(() -> pics.getChildCount() == 2);

        ((EditText) complaint.findViewById(R.id.et_content)).setText("发广告");
        submit.performClick();
        AppRule.waitFor(complaint::isFinishing);
        assertEquals("投诉成功，我们会尽快处理", ShadowToast.getTextOfLatestToast());
        // The last complaint the server stored; its photo list holds the one remaining picture.
        com.alibaba.fastjson.JSONObject stored = Steps.lastStored("complaints");
        assertEquals("2,4", stored.getString("option_id"));
        assertEquals("发广告", stored.getString("content"));
        assertEquals(1, stored.getString("photo").split(",").length);

        // The row's delete action empties the conversation list.
        row(main, peer[0]).findViewById(R.id.tv_del).performClick();
        AppRule.idle();
        assertEquals(0, ((ListView) main.findViewById(R.id.rc_list)).getAdapter().getCount());
    }

    /**
     * Depth-first search in child order: returns the first ListView under root, root included, or
     * null if there is none.
     */
    private static ListView findList(View root) {
        if (root instanceof ListView) {
            return (ListView) root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The same depth-first search, for the first EditText.
     */
    private static EditText findEdit(View root) {
        if (root instanceof EditText) {
            return (EditText) root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEdit(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Taps the child at index 1 of the input's parent, where the send button sits in the
     * conversation's input bar.
     */
    private static void clickSend(EditText input) {
        android.view.ViewGroup bar = (android.view.ViewGroup) input.getParent();
        bar.getChildAt(1).performClick();
    }
}
