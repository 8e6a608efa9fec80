/*
 * Mutable chat message model with plain accessors. ChatAdapter reads send for the row side,
 * msgType together with the body's class for the content, sendTime for the time row and sentStatus
 * for the progress and failure marks.
 */
package cn.gov.vallenor.app.bean.message;

/**
 * 聊天消息
 */
public class Message {

    private MsgBody body;
    private MsgType msgType;
    /**
     * Null until set; ChatAdapter then shows neither the sending bar nor the failure mark.
     */
    private MsgSendStatus sentStatus;
    private String sendTime;
    // true 表示自己发送的
    private boolean send;

    public MsgBody getBody() {
        return body;
    }

    public void setBody(MsgBody body) {
        this.body = body;
    }

    public MsgType getMsgType() {
        return msgType;
    }

    public void setMsgType(MsgType msgType) {
        this.msgType = msgType;
    }

    public MsgSendStatus getSentStatus() {
        return sentStatus;
    }

    public void setSentStatus(MsgSendStatus sentStatus) {
        this.sentStatus = sentStatus;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public boolean isSend() {
        return send;
    }

    public void setSend(boolean send) {
        this.send = send;
    }
}
