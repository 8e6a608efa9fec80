/*
 * Binds ChatActivity's @BindView fields to views found under a root view, and routes clicks on the
 * send button, back button and photo row to ChatActivity.onClick through debouncing listeners. The
 * constructor does all lookups and listener setup. unbind reverses this by nulling the activity's
 * fields, detaching the listeners and dropping its own references, and it may run only once.
 */
package cn.gov.vallenor.app.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.gov.vallenor.app.R;

public class ChatActivity_ViewBinding implements Unbinder {
  private ChatActivity target;

  /**
   * The clickable views are kept so unbind can detach their listeners.
   */
  private View sendBtnView;
  private View backView;
  private View rlPhotoView;

  public ChatActivity_ViewBinding(ChatActivity target) {
    // With no root given, lookups search the whole window through its decor view.
    this(target, target.getWindow().getDecorView());
  }

  public ChatActivity_ViewBinding(final ChatActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws when the id is absent or the view has the wrong type, and the
    // message names the field.
    target.titleText = Utils.findRequiredViewAsType(source, R.id.chat_account_name, "field 'titleText'", TextView.class);
    target.chatLayout = Utils.findRequiredViewAsType(source, R.id.chat_content_layout, "field 'chatLayout'", LinearLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_chat, "field 'mRecyclerView'", RecyclerView.class);
    target.contentEdit = Utils.findRequiredViewAsType(source, R.id.chat_edit_content, "field 'contentEdit'", EditText.class);
    target.addImage = Utils.findRequiredViewAsType(source, R.id.chat_add_icon, "field 'addImage'", ImageView.class);
    // send_btn is both a field and a click target, so it is looked up once, cast for the field,
    // and given a listener.
    view = Utils.findRequiredView(source, R.id.send_btn, "field 'sendBtn' and method 'onClick'");
    target.sendBtn = Utils.castView(view, R.id.send_btn, "field 'sendBtn'", Button.class);
    sendBtnView = view;
    // The debouncing listener drops extra clicks that arrive before the next frame, so a double
    // tap triggers onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.bottomLayout = Utils.findRequiredViewAsType(source, R.id.bottom_layout, "field 'bottomLayout'", RelativeLayout.class);
    target.addLayout = Utils.findRequiredViewAsType(source, R.id.llAdd, "field 'addLayout'", LinearLayout.class);
    // img_back and rlPhoto only get click handling. No field holds them.
    view = Utils.findRequiredView(source, R.id.img_back, "method 'onClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlPhoto, "method 'onClick'");
    rlPhotoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ChatActivity target = this.target;
    // A second unbind throws, because target was cleared by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleText = null;
    target.chatLayout = null;
    target.mRecyclerView = null;
    target.contentEdit = null;
    target.addImage = null;
    target.sendBtn = null;
    target.bottomLayout = null;
    target.addLayout = null;

    // Detaching the listeners stops the views from keeping a reference to the activity through the
    // click callbacks.
    sendBtnView.setOnClickListener(null);
    sendBtnView = null;
    backView.setOnClickListener(null);
    backView = null;
    rlPhotoView.setOnClickListener(null);
    rlPhotoView = null;
  }
}
