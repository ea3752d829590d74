package com.cyvolio.shortvideo.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cyvolio.shortvideo.common.account.UserSession;
import com.cyvolio.shortvideo.video.AtUser;

import java.util.ArrayList;
import java.util.List;

import cn.sybedor.android.R;

/**
 * The comment bar: a text field and a send button. Sending needs a logged-in user: without one the
 * listener is asked to log in first and the text waits for the answer. The listener sends the
 * comment and reports back; a result of 0 empties the field.
 */
public class CommentInputView extends LinearLayout {

    public interface InputListener {
        /**
         * The user wants to send but is not logged in; answer through the pending input.
         */
        void onInputRequested(PendingInput pendingInput);

        void onSend(String comment, List<AtUser> atUsers, SendResultCallback callback);
    }

    /**
     * A send that waits for a login.
     */
    public interface PendingInput {
        void onLoginResult(boolean loggedIn);
    }

    public interface SendResultCallback {
        /**
         * 0 when the comment was added, any other value when it failed.
         */
        void onResult(int result);

        /**
         * The send was given up; the text stays.
         */
        void onCancel();
    }

    /**
     * Hands back the user picked to be mentioned; a cancelled pick gives 0 and null.
     */
    public interface UserPickCallback {
        void onUserPicked(long userId, String userName);
    }

    private final EditText inputView;
    private final Button sendButton;
    private final List<AtUser> atUsers = new ArrayList<>();
    private InputListener listener;
    private boolean sending;

    public CommentInputView(Context context) {
        this(context, null);
    }

    public CommentInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);

        inputView = new EditText(context);
        inputView.setMaxLines(3);
        addView(inputView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        sendButton = new Button(context);
        sendButton.setText(R.string.comment_send);
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        addView(sendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnCommentInputListener(InputListener listener) {
        this.listener = listener;
    }

    public void setHintText(CharSequence hint) {
        inputView.setHint(hint);
    }

    public void setInputVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    /**
     * Focuses the field and opens the soft keyboard on it.
     */
    public void showKeyboard() {
        inputView.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Told by the owner when the keyboard comes up or goes; the field keeps its focus only while
     * the keyboard is up.
     */
    public void setKeyboardVisible(boolean visible) {
        if (!visible) {
            inputView.clearFocus();
        }
    }

    public void clear() {
        inputView.setText(null);
        atUsers.clear();
    }

    private void send() {
        final String text = inputView.getText().toString().trim();
        if (TextUtils.isEmpty(text) || listener == null || sending) {
            return;
        }
        if (!UserSession.getInstance().isLoggedIn()) {
            listener.onInputRequested(new PendingInput() {
                @Override
                public void onLoginResult(boolean loggedIn) {
                    if (loggedIn) {
                        send();
                    }
                }
            });
            return;
        }
        sending = true;
        sendButton.setEnabled(false);
        listener.onSend(text, new ArrayList<>(atUsers), new SendResultCallback() {
            @Override
            public void onResult(int result) {
                sending = false;
                sendButton.setEnabled(true);
                if (result == 0) {
                    clear();
                }
            }

            @Override
            public void onCancel() {
                sending = false;
                sendButton.setEnabled(true);
            }
        });
    }
}
