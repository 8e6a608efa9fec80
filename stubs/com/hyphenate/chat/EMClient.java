package com.hyphenate.chat;

import android.content.Context;

/**
 * Stand-in for the IM SDK (io.hyphenate:hyphenate-chat): its engine is Android-native code that no
 * JVM here loads, and it needs its vendor's cloud. Called members only; the cloud is played by the
 * chat manager's receiveMessages and by whoever reads its sent messages. Its state belongs to the
 * application that initialised it: another application (a new process) starts afresh.
 */
public class EMClient {

    private static final EMClient instance = new EMClient();

    private EMChatManager chatManager = new EMChatManager();
    private Context context;
    private EMOptions options;
    private boolean debugMode;

    public static EMClient getInstance() {
        return instance;
    }

    public void init(Context context, EMOptions options) {
        if (this.context == context) {
            throw new IllegalStateException("EMClient is initialised already");
        }
        this.context = context;
        chatManager = new EMChatManager();
        this.options = options;
    }

    /**
     * Only stored, never read, while the SDK's call switches its debug logging.
     */
    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }
}
