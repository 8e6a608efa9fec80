/*
 * Holds one eagerly built instance; its init registers the listener of a new MessageSend, and
 * BaseApplication calls it once, after the IM client is set up.
 */
package cn.gov.vallenor.app;

import android.content.Context;

/**
 * 环信 helper: sets up the app-wide IM listener, so that incoming messages reach the pages.
 */
public class DemoHelper {

    private static final DemoHelper instance = new DemoHelper();

    public static DemoHelper getInstance() {
        return instance;
    }

    public void init(Context context) {
        new MessageSend().registerMessageListener();
    }
}
