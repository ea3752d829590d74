// Replacement for the EaseUI kit's chat screen (kit not served): the conversation with the user its
// arguments name ("userId", a chat name; "yl_user_name", shown for that user's messages, "Me" for
// the own ones) as a plain list of its messages ("NAME: text"), a text field and a Send button. A
// text is sent through the chat client (EMClient) and is shown once the chat service took it; an
// empty text (or spaces alone) is not sent. Messages that come while it shows are added. Back
// closes the screen.
package com.hyphenate.easeui.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMChatManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.io.IOException;
import java.util.List;

public class EaseChatFragment extends Fragment {

    private final Handler main = new Handler(Looper.getMainLooper());
    private String userName;
    private String shownName;
    private EMChatManager chat;
    private ScrollView scroll;
    private LinearLayout list;
    private EditText field;

    private final EMMessageListener listener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            main.post(EaseChatFragment.this::show);
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageRead(List<EMMessage> messages) {
        }

        @Override
        public void onMessageDelivered(List<EMMessage> messages) {
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }

        @Override
        public void onMessageRecalled(List<EMMessage> messages) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments() == null ? new Bundle() : getArguments();
        userName = arguments.getString("userId");
        shownName = arguments.getString("yl_user_name", userName);
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        scroll = new ScrollView(getActivity());
        list = new LinearLayout(getActivity());
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(getActivity());
        field = new EditText(getActivity());
        field.setHint("Type a message");
        bar.addView(field, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(getActivity());
        send.setText("Send");
        send.setOnClickListener(view -> send());
        bar.addView(send);
        root.addView(bar);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        chat = EMClient.getInstance().chatManager();
        chat.addMessageListener(listener);
        show();
        new Thread(() -> {
            chat.loadAllConversations();
            main.post(this::show);
        }, "chat screen").start();
    }

    @Override
    public void onStop() {
        super.onStop();
        chat.removeMessageListener(listener);
    }

    /** Lists the conversation's messages as the chat manager holds them. */
    private void show() {
        if (getView() == null || chat == null) {
            return;
        }
        list.removeAllViews();
        for (EMMessage message : chat.getConversation(userName)) {
            TextView row = new TextView(getActivity());
            String who = message.getFrom().equals(userName) ? shownName : "Me";
            row.setText(who + ": " + ((EMTextMessageBody) message.getBody()).getMessage());
            list.addView(row);
        }
        scroll.post(() -> scroll.fullScroll(View.FOCUS_DOWN));
    }

    private void send() {
        final String text = field.getText().toString();
        if (text.trim().isEmpty()) {
            return;
        }
        new Thread(() -> {
            EMMessage sent = null;
            try {
                sent = chat.sendTextMessage(userName, text);
            } catch (IOException e) {
                System.err.println("chat: not sent: " + e.getMessage());
            }
            final boolean taken = sent != null;
            main.post(() -> {
                if (taken && getView() != null) {
                    field.setText("");
                }
                show();
            });
        }, "chat send").start();
    }

    public void onBackPressed() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
