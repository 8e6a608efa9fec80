/*
 * Shows a one-to-one chat with the account passed in the intent. The list is fed from three
 * sources: one page of history fetched over HTTP, messages pushed by the MessageManager singleton,
 * and messages the user sends. Each source is turned into a Message and appended to the adapter.
 * Text is sent straight through MessageManager. An image is shown as SENDING, uploaded first, and
 * then only its returned URL is sent to the peer, after which the bubble's status is updated.
 * onCreate must bind the views and create the adapter before history loading and the message
 * listener start adding items.
 */
package cn.gov.vallenor.app.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.gov.vallenor.app.R;
import cn.gov.vallenor.app.adapter.ChatAdapter;
import cn.gov.vallenor.app.base.BaseApplication;
import cn.gov.vallenor.app.bean.FileDataBean;
import cn.gov.vallenor.app.bean.MessageBean;
import cn.gov.vallenor.app.bean.MsgDataBean;
import cn.gov.vallenor.app.bean.message.ImageMsgBody;
import cn.gov.vallenor.app.bean.message.Message;
import cn.gov.vallenor.app.bean.message.MsgSendStatus;
import cn.gov.vallenor.app.bean.message.MsgType;
import cn.gov.vallenor.app.bean.message.TextMsgBody;
import cn.gov.vallenor.app.inter.MyCallback;
import cn.gov.vallenor.app.util.HttpCallBack;
import cn.gov.vallenor.app.util.OKHttpNetManager;
import cn.gov.vallenor.app.util.TimeDealWith;
import cn.gov.vallenor.app.util.ToastUtil;
import cn.gov.vallenor.app.util.VideoRequest;
import cn.gov.vallenor.app.widget.ChatUIHelper;
import cn.gov.vallenor.app.widget.GlideEngine;

import com.pellalio.vcs.Models;
import com.pellalio.vcs.util.MessageManager;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.style.PictureWindowAnimationStyle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChatActivity extends AppCompatActivity implements View.OnClickListener {

    @BindView(R.id.chat_account_name)
    TextView titleText;
    @BindView(R.id.chat_content_layout)
    LinearLayout chatLayout;
    @BindView(R.id.recycler_chat)
    RecyclerView mRecyclerView;
    @BindView(R.id.chat_edit_content)
    EditText contentEdit;
    @BindView(R.id.chat_add_icon)
    ImageView addImage;
    @BindView(R.id.send_btn)
    Button sendBtn;
    @BindView(R.id.bottom_layout)
    RelativeLayout bottomLayout;
    @BindView(R.id.llAdd)
    LinearLayout addLayout;

    /**
     * accountId is the peer, from the "accountId" extra. myId is the logged-in user, used to tell
     * which history messages were sent by this user.
     */
    private String accountId, myId;
    private ChatAdapter mAdapter;
    /**
     * Collects the converted history items so they reach the adapter in one addData call.
     */
    private List<Message> dataList = new ArrayList<>();

    /**
     * History paging arguments: page 0 with 15 items. Nothing in this class changes them, so only
     * the first page is loaded.
     */
    private int page = 0;
    private int size = 15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // Both ids are read before initData, which needs accountId for the request and myId to
        // mark the sender.
        accountId = getIntent().getStringExtra("accountId");
        myId = BaseApplication.context().getUserInfoBean().getData().getAccount().getId();

        // initView must run first, since initData and messageListener both write to mAdapter.
        initView();
        initData();
        messageListener();
    }

    private void initView() {
        // Must run before titleText or any other bound view is used.
        ButterKnife.bind(this);
        titleText.setText(getIntent().getStringExtra("accountName"));

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        // Starts with no data. Items arrive only through addData.
        mAdapter = new ChatAdapter(null);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The list got shorter, for example when a keyboard or panel opens, so the view
                // scrolls to the newest item. The scroll is posted so it runs after this layout
                // pass. The count check avoids scrolling to position -1 when the list is empty.
                if (bottom < oldBottom) {
                    mRecyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mAdapter.getItemCount() > 0) {
                                mRecyclerView.smoothScrollToPosition(mAdapter.getItemCount() - 1);
                            }
                        }
                    });
                }
            }
        });

        ChatUIHelper.with(this)
                .bindContentLayout(chatLayout)
                .bindToSendButton(sendBtn)
                .bindEditText(contentEdit)
                .bindBottomLayout(bottomLayout)
                .bindAddLayout(addLayout)
                .bindToAddButton(addImage);
    }

    @OnClick({R.id.img_back, R.id.send_btn, R.id.rlPhoto})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.send_btn:
                // Both send and photo need a peer. Without accountId only a toast is shown.
                if (!TextUtils.isEmpty(accountId)) {
                    sendTextMessage(contentEdit.getText().toString().trim());
                    // Cleared after the text has been read and sent.
                    contentEdit.setText("");
                } else {
                    ToastUtil.showShort(this, "无法获取聊天对象");
                }
                break;
            case R.id.rlPhoto:
                if (!TextUtils.isEmpty(accountId)) {
                    openPhotoAlbum();
                } else {
                    ToastUtil.showShort(this, "无法获取聊天对象");
                }
                break;
        }
    }

    /**
     * Sends first, then adds a local bubble. Its status is DEFAULT at once, because no delivery
     * result is tracked for text.
     */
    private void sendTextMessage(String text) {
        MessageManager.getInstance().sendMessage(accountId, text);
        String sendTime = TimeDealWith.getNewChatTime(System.currentTimeMillis());
        Message message = new Message();
        TextMsgBody body = new TextMsgBody();
        body.setMessage(text);
        message.setBody(body);
        message.setMsgType(MsgType.TEXT);
        message.setSentStatus(MsgSendStatus.DEFAULT);
        message.setSendTime(sendTime);
        message.setSend(true);
        mAdapter.addData(message);
        mRecyclerView.smoothScrollToPosition(mAdapter.getItemCount() - 1);
    }

    private void sendImageMessage(String name, String path) {
        String sendTime = TimeDealWith.getNewChatTime(System.currentTimeMillis());
        Message message = new Message();
        ImageMsgBody body = new ImageMsgBody();
        body.setName(name);
        body.setPath(path);
        message.setBody(body);
        message.setMsgType(MsgType.IMAGE);
        // Starts as SENDING. updateSentStatus later sets DEFAULT or FAILED on this same object
        // once the upload ends.
        message.setSentStatus(MsgSendStatus.SENDING);
        message.setSendTime(sendTime);
        message.setSend(true);
        mAdapter.addData(message);
        mRecyclerView.smoothScrollToPosition(mAdapter.getItemCount() - 1);
        //上传文件
        uploadIMFile(name, path, message);
    }

    /**
     * 点击跳转选择图片页面
     */
    private void openPhotoAlbum() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .selectionMode(PictureConfig.SINGLE)
                .synOrAsy(false)//开启同步或异步压缩
                .isCompress(true)//是否压缩
                .minimumCompressSize(100)//图片小于100kb，不压缩
                .setPictureWindowAnimationStyle(PictureWindowAnimationStyle.ofCustomWindowAnimationStyle(R.anim.picture_anim_up_in, R.anim.picture_anim_down_out))//底部进入退出动画
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        // Single selection mode, so the first entry is the chosen image.
                        LocalMedia media = result.get(0);
                        String path = "";
                        // Uses the compressed file when compression happened. Images under 100 kb
                        // are not compressed and keep their real path.
                        if (media.isCompressed()) {
                            path = media.getCompressPath();
                        } else {
                            path = media.getRealPath();
                        }
                        sendImageMessage(media.getFileName(), path);
                    }

                    @Override
                    public void onCancel() {

                    }
                });

    }

    /**
     * url here is a local file path. The Message is passed along so its status can be updated from
     * the upload callback.
     */
    private void uploadIMFile(String name, String url, Message message) {
        File file = new File(url);
        // A missing or empty file is not uploaded. Only a toast is shown, and the bubble keeps its
        // SENDING status.
        if (file.exists() && file.length() > 0) {
            OKHttpNetManager.getInstance().uploadFile("https://chat.example:9000/vcs/chat/upload", file, name, new MyCallback() {
                @Override
                public void onSuccess(String result) {
                    FileDataBean bean = new Gson().fromJson(result, FileDataBean.class);
                    // Code 200 counts as success. The peer receives the server URL from the
                    // response, not the local path.
                    if (bean.getCode() == 200) {
                        //向用户发送图片地址
                        MessageManager.getInstance().sendImage(accountId, bean.getData().getUrl());
                        //更新状态
                        updateSentStatus(message, true);
                    } else {
                        //更新状态
                        updateSentStatus(message, false);
                    }
                }

                @Override
                public void onFailed(Throwable th) {
                    //更新状态
                    updateSentStatus(message, false);
                }
            });
        } else {
            ToastUtil.showShort(this, "文件不存在");
        }
    }

    /**
     * Sets the status on the Message object itself, then scans the adapter to find which row to
     * redraw. Rows are matched by image name and the last match wins. For example, with [text,
     * image "a.jpg", image "b.jpg"], updating "b.jpg" redraws row 2. History images have no name
     * and never match. With no match, index stays 0.
     */
    private void updateSentStatus(Message mMessage, boolean status) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                ImageMsgBody body1 = (ImageMsgBody) mMessage.getBody();
                if (status) {
                    mMessage.setSentStatus(MsgSendStatus.DEFAULT);
                } else {
                    mMessage.setSentStatus(MsgSendStatus.FAILED);
                }
                int index = 0;
                for (int i = 0; i < mAdapter.getData().size(); i++) {
                    Message message = mAdapter.getData().get(i);
                    if (message.getMsgType() == MsgType.IMAGE) {
                        ImageMsgBody body = (ImageMsgBody) message.getBody();
                        if (body1.getName().equals(body.getName())) {
                            index = i;
                        }
                    }
                }
                mAdapter.notifyItemChanged(index);
            }
        });
    }

    /**
     * Converts each history item in the order the server returns it. created_at is in seconds and
     * is multiplied by 1000 for the time formatter. A response code other than 200 adds nothing.
     */
    private void initData() {
        VideoRequest.getMessageData(accountId, page, size, new HttpCallBack<MsgDataBean>() {
            @Override
            public void onSucceed(MsgDataBean data) {
                if (data.getCode() == 200) {
                    for (int i = 0; i < data.getData().getItems().size(); i++) {
                        MessageBean bean = data.getData().getItems().get(i);
                        String sendTime = TimeDealWith.getNewChatTime(bean.getCreated_at() * 1000L);
                        Message message = new Message();
                        // Type 1 becomes text and type 2 becomes an image whose url is the message
                        // field. Any other type is still added, but with no body or type set.
                        if (bean.getType() == 1) {
                            TextMsgBody body = new TextMsgBody();
                            body.setMessage(bean.getMessage());
                            message.setBody(body);
                            message.setMsgType(MsgType.TEXT);
                        } else if (bean.getType() == 2) {
                            ImageMsgBody body = new ImageMsgBody();
                            body.setUrl(bean.getMessage());
                            message.setBody(body);
                            message.setMsgType(MsgType.IMAGE);
                        }
                        message.setSentStatus(MsgSendStatus.DEFAULT);
                        message.setSendTime(sendTime);
                        // Marked as sent by this user when the source id equals myId.
                        message.setSend(bean.getSrc_id().equals(myId));
                        dataList.add(message);
                    }
                    mAdapter.addData(dataList);
                }
            }

            @Override
            protected void onComplete(boolean success) {

            }
        });
    }

    private void messageListener() {
        // Every arriving ImBody is shown as a received text message, whatever its sender, and the
        // list scrolls to it. Its createdAt is also in seconds.
        MessageManager.getInstance().addMessageCallback(new MessageManager.MessageArrivedListener() {
            @Override
            public void messageArrived(Models.ImBody imBody) {
                String sendTime = TimeDealWith.getNewChatTime(imBody.getCreatedAt() * 1000L);
                Message message = new Message();
                TextMsgBody body = new TextMsgBody();
                body.setMessage(imBody.getMessage());
                message.setBody(body);
                message.setMsgType(MsgType.TEXT);
                message.setSentStatus(MsgSendStatus.DEFAULT);
                message.setSendTime(sendTime);
                message.setSend(false);
                mAdapter.addData(message);
                mRecyclerView.smoothScrollToPosition(mAdapter.getItemCount() - 1);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes all callbacks registered on the shared MessageManager, not only the one added by
        // this activity.
        MessageManager.getInstance().removeAllMessageCallback();
    }
}
