/*
 * Fluent wiring for a chat input bar: with creates a helper for an activity, and each bind call
 * stores a view, adds a listener and returns the helper for chaining. The add button toggles the
 * extra panel and hides the keyboard when it opens the panel, while a tap on the edit text closes
 * it. The listeners read the stored fields at event time, so the bind calls may come in any order.
 */
package cn.gov.vallenor.app.widget;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

/**
 * 聊天界面底部输入栏辅助类：点击添加按钮切换更多面板，点击输入框收起面板
 */
public class ChatUIHelper {

    private Activity mActivity;
    private EditText mEditText;
    private View mAddLayout;
    private View mAddButton;

    private ChatUIHelper(Activity activity) {
        mActivity = activity;
    }

    public static ChatUIHelper with(Activity activity) {
        return new ChatUIHelper(activity);
    }

    public ChatUIHelper bindContentLayout(View contentLayout) {
        return this;
    }

    public ChatUIHelper bindToSendButton(Button sendButton) {
        return this;
    }

    public ChatUIHelper bindEditText(EditText editText) {
        mEditText = editText;
        // 点击输入框时收起更多面板
        mEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acting only on ACTION_UP closes the panel once per tap rather than on every move
                // event.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    hideAddLayout();
                }
                // Returning false leaves the event to the EditText, so it still takes focus,
                // places the cursor and opens the keyboard.
                return false;
            }
        });
        return this;
    }

    public ChatUIHelper bindBottomLayout(View bottomLayout) {
        return this;
    }

    public ChatUIHelper bindAddLayout(View addLayout) {
        mAddLayout = addLayout;
        return this;
    }

    public ChatUIHelper bindToAddButton(View addButton) {
        mAddButton = addButton;
        mAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before bindAddLayout do nothing.
                if (mAddLayout == null) {
                    return;
                }
                if (mAddLayout.getVisibility() == View.VISIBLE) {
                    mAddLayout.setVisibility(View.GONE);
                } else {
                    // The keyboard is hidden first, so the panel and the keyboard are not on
                    // screen together.
                    hideSoftInput();
                    mAddLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        return this;
    }

    private void hideAddLayout() {
        // Does nothing if the panel is unbound or already gone.
        if (mAddLayout != null && mAddLayout.getVisibility() != View.GONE) {
            mAddLayout.setVisibility(View.GONE);
        }
    }

    private void hideSoftInput() {
        // Without a bound EditText there is no window token to hide the keyboard from, so nothing
        // happens.
        if (mEditText == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        IBinder token = mEditText.getWindowToken();
        if (imm != null) {
            imm.hideSoftInputFromWindow(token, 0);
        }
    }
}
