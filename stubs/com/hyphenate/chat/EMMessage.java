package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

import java.io.File;

/**
 * Stand-in for the IM SDK's message (see EMClient). Its text is
 * "from:<from>,to:<to>,type:<TXT|IMAGE>,url:<remote url>" for an image, "...,body:<body>" else.
 */
public class EMMessage {

    private final String from;
    private final String to;
    private final EMMessageBody body;
    EMCallBack callback;

    private EMMessage(String from, String to, EMMessageBody body) {
        this.from = from;
        this.to = to;
        this.body = body;
    }

    public static EMMessage createTxtSendMessage(String to, String content) {
        return new EMMessage(null, to, new EMTextMessageBody(content));
    }

    /**
     * sendOriginalImage is ignored; the SDK compresses the image when false.
     */
    public static EMMessage createImageSendMessage(String imagePath, boolean sendOriginalImage, String to) {
        return new EMMessage(null, to, new EMImageMessageBody(new File(imagePath)));
    }

    /** The IM cloud's side: a message that arrives from another user. */
    public static EMMessage createReceiveMessage(String from, EMMessageBody body) {
        return new EMMessage(from, null, body);
    }

    /**
     * Kept but never called, unlike the SDK, which reports send results to it.
     */
    public void setMessageStatusCallback(EMCallBack callback) {
        this.callback = callback;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    @Override
    public String toString() {
        String head = "from:" + from + ",to:" + to;
        if (body instanceof EMImageMessageBody) {
            return head + ",type:IMAGE,url:" + ((EMImageMessageBody) body).getRemoteUrl();
        }
        return head + ",type:TXT,body:" + body;
    }
}
