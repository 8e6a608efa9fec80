package com.hyphenate;

/** Stand-in for the IM SDK (see com.hyphenate.chat.EMClient): a sent message's status callback. */
public interface EMCallBack {

    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
