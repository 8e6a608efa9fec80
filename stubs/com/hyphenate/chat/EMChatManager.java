package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the IM SDK's chat manager (see EMClient): keeps the listeners it is given and the
 * messages it sends, and hands each sent message's status to the message's callback. The IM cloud
 * hands incoming messages to receiveMessages.
 */
public class EMChatManager {

    private final List<EMMessageListener> listeners = new ArrayList<>();
    private final List<EMMessage> sentMessages = new ArrayList<>();

    public void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
    }

    /**
     * Unlike the SDK, which sends over the network and calls back later, this calls back at once
     * and fails only an image whose local file is missing.
     */
    public void sendMessage(EMMessage message) {
        sentMessages.add(message);
        EMImageMessageBody image = message.getBody() instanceof EMImageMessageBody
                ? (EMImageMessageBody) message.getBody() : null;
        if (message.callback == null) {
            return;
        }
        if (image != null && !new File(image.getLocalUrl()).isFile()) {
            message.callback.onError(400, "file not found: " + image.getLocalUrl());
            return;
        }
        message.callback.onProgress(100, "");
        message.callback.onSuccess();
    }

    /** The messages sent so far, oldest first: what the IM cloud receives. */
    public List<EMMessage> getSentMessages() {
        return sentMessages;
    }

    /** The IM cloud's side: hands incoming messages to every listener. */
    public void receiveMessages(List<EMMessage> messages) {
        for (EMMessageListener listener : new ArrayList<>(listeners)) {
            listener.onMessageReceived(messages);
        }
    }
}
