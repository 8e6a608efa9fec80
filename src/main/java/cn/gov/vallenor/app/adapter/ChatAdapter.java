/*
 * Shows chat Messages in a RecyclerView, using one of two row layouts chosen by whether this side
 * sent the message. The adapter appends to its own list through addData, which notifies only the
 * inserted range. getData hands out that same live list, so changes made through it need their own
 * notify call. Rows are recycled across messages of different kinds, so each bind resets the time,
 * content, image and status views before it fills them.
 */
package cn.gov.vallenor.app.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import cn.gov.vallenor.app.R;
import cn.gov.vallenor.app.bean.message.ImageMsgBody;
import cn.gov.vallenor.app.bean.message.Message;
import cn.gov.vallenor.app.bean.message.MsgSendStatus;
import cn.gov.vallenor.app.bean.message.MsgType;
import cn.gov.vallenor.app.bean.message.TextMsgBody;

/**
 * 聊天列表适配器：自己发送的靠右，收到的靠左
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ViewHolder> {

    /**
     * View types returned by getItemViewType and read by onCreateViewHolder to pick the send or
     * receive layout.
     */
    public static final int TYPE_SEND = 1;
    public static final int TYPE_RECEIVE = 2;

    private final List<Message> mData;

    public ChatAdapter(List<Message> data) {
        // A null argument becomes an empty ArrayList, so mData is never null; a non-null list is
        // kept as given and must support add and addAll.
        mData = data == null ? new ArrayList<Message>() : data;
    }

    public List<Message> getData() {
        return mData;
    }

    public void addData(Message message) {
        mData.add(message);
        // The new item is always last; for example, adding to 3 items notifies position 3.
        notifyItemInserted(mData.size() - 1);
    }

    public void addData(List<Message> list) {
        if (list == null || list.isEmpty()) {
            // A null or empty list inserts nothing and sends no notification.
            return;
        }
        // Start is read before addAll: with 5 items and 3 added, positions 5 to 7 are notified.
        int start = mData.size();
        mData.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // isSend true gives TYPE_SEND (the send layout); false gives TYPE_RECEIVE.
        return mData.get(position).isSend() ? TYPE_SEND : TYPE_RECEIVE;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_SEND ? R.layout.item_chat_send : R.layout.item_chat_receive;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Message message = mData.get(position);

        // 时间
        String time = message.getSendTime();
        // A null or empty time hides the time row.
        holder.timeText.setVisibility(TextUtils.isEmpty(time) ? View.GONE : View.VISIBLE);
        holder.timeText.setText(time);

        // 复用的条目先取消之前的图片加载
        if (holder.imageLoaded) {
            // Without this clear, a slow load started for this row's earlier message could finish
            // later and draw the wrong picture here.
            Glide.with(holder.image).clear(holder.image);
            holder.imageLoaded = false;
        }
        // The drawable is cleared in every case, so a text row never keeps a picture from its last
        // use.
        holder.image.setImageDrawable(null);

        // 内容
        if (message.getMsgType() == MsgType.TEXT && message.getBody() instanceof TextMsgBody) {
            holder.contentText.setVisibility(View.VISIBLE);
            holder.contentText.setText(((TextMsgBody) message.getBody()).getMessage());
            holder.image.setVisibility(View.GONE);
        } else if (message.getMsgType() == MsgType.IMAGE && message.getBody() instanceof ImageMsgBody) {
            ImageMsgBody body = (ImageMsgBody) message.getBody();
            holder.contentText.setVisibility(View.GONE);
            holder.contentText.setText("");
            holder.image.setVisibility(View.VISIBLE);
            // 本地路径优先，历史消息用 url
            String path = body.getPath();
            // A non-null path wins; url is loaded only when path is null.
            Glide.with(holder.image).load(path != null ? path : body.getUrl()).into(holder.image);
            // Marks the row, so its next bind clears this request first.
            holder.imageLoaded = true;
        } else {
            // 未知类型：空行
            holder.contentText.setVisibility(View.GONE);
            holder.contentText.setText("");
            holder.image.setVisibility(View.GONE);
        }

        // 发送状态
        MsgSendStatus status = message.getSentStatus();
        // A null or DEFAULT status hides both the progress bar and the failure mark.
        holder.sendingBar.setVisibility(status == MsgSendStatus.SENDING ? View.VISIBLE : View.GONE);
        holder.failedView.setVisibility(status == MsgSendStatus.FAILED ? View.VISIBLE : View.GONE);
    }

    /**
     * Looks up the row's views once per inflated row; both layouts need all five ids, or the
     * matching field is null.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView timeText;
        TextView contentText;
        ImageView image;
        ProgressBar sendingBar;
        TextView failedView;
        /**
         * True while a Glide request bound to image may still be live; set on an image bind and
         * cleared at the start of the next bind.
         */
        boolean imageLoaded;

        ViewHolder(View itemView) {
            super(itemView);
            timeText = itemView.findViewById(R.id.item_tv_time);
            contentText = itemView.findViewById(R.id.item_tv_content);
            image = itemView.findViewById(R.id.item_iv_image);
            sendingBar = itemView.findViewById(R.id.item_pb_sending);
            failedView = itemView.findViewById(R.id.item_tv_failed);
        }
    }
}
