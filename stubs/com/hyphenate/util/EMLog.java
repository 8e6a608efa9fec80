package com.hyphenate.util;

import android.util.Log;

/** Stand-in for the IM SDK (see com.hyphenate.chat.EMClient): its logger. */
public class EMLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
