/*
 * Base screen for a voice or video call with one peer, identified by accountId and roomNo. All
 * call signalling (invite, accept, reject) is handed as messages to a handler on a private
 * background thread, which calls the VcsServer singleton there. Subclasses post those messages and
 * may schedule timeoutHangup. onDestroy queues a release message that clears pending work and
 * stops the thread, so call messages must be sent before the activity is destroyed.
 */
package cn.gov.vallenor.app.activity;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import cn.gov.vallenor.app.base.BaseApplication;

import com.pellalio.vcs.Models;
import com.pellalio.vcs.RoomClient;
import com.pellalio.vcs.VcsServer;

public class CallActivity extends PermissionActivity {

    protected RoomClient roomClient;

    protected AudioManager audioManager;

    /**
     * Values for msg.what on handler. MSG_CALL_END has no case in handleMessage and is only
     * removed from the queue on release.
     */
    protected final int MSG_CALL_MAKE_VIDEO = 0;
    protected final int MSG_CALL_MAKE_VOICE = 1;
    protected final int MSG_CALL_ANSWER = 2;
    protected final int MSG_CALL_REJECT = 3;
    protected final int MSG_CALL_END = 4;
    protected final int MSG_CALL_RELEASE_HANDLER = 5;
    protected boolean isInComingCall;// 是否为被叫，用于判断角色
    protected String accountId, accountName;// 语音对讲对方用户id,name
    protected String accountNumber;// 语音对讲对方用户number
    /**
     * Room used together with accountId in each invite and confirm sent by handler.
     */
    protected String roomNo;
    protected int streamID = -1;
    protected int videoW = 640;            //视频宽
    protected int videoH = 480;            //视频高
    protected int fps = 20;
    protected int bitRate = 900;
    protected int agc = 10000;
    protected int aec = 12;
    protected int sampleRate = 48000;
    protected boolean hardDecoder = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fetched before super.onCreate, so it is already set while the superclass's onCreate
        // runs.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        super.onCreate(savedInstanceState);
    }

    /**
     * 取消通知
     */
    protected void cancelNotification() {
        // The cancel push goes to accountId, when there is one.
        if (!TextUtils.isEmpty(accountId)) {
            // Sends the current user's name along, so getUserInfoBean() must already hold account
            // data when a call is cancelled.
            BaseApplication.context().sendPush(accountId, BaseApplication.context().getUserInfoBean().getData().getAccount().getName(), "通话已取消", "1");
        }
    }

    /**
     * 打开扬声器
     */
    protected void openSpeakerOn() {
        try {
            // Checks the current state first, so setSpeakerphoneOn is only called when the state
            // actually changes. Any exception is printed and swallowed.
            if (audioManager != null && !audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭扬声器
     */
    protected void closeSpeakerOn() {
        try {
            // Same pattern as openSpeakerOn, but only switches the speaker off when it is on.
            if (audioManager != null && audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放呼出响铃声音
     */
    protected void playOutgoingSounds() {

    }

    /**
     * 播放呼入铃声
     */
    protected void playIncomingSounds() {

    }

    /**
     * 关闭呼入、呼出铃声
     */
    protected void closeIncomingRing() {

    }

    /**
     * Created per activity instance, and it carries all call signalling.
     */
    HandlerThread callHandlerThread = new HandlerThread("callHandlerThread");

    {
        // Field initializers and this block run in textual order, so the thread is started before
        // handler below calls getLooper(). Moving this block below handler would give it a thread
        // that is not running yet.
        callHandlerThread.start();
    }

    protected Handler handler = new Handler(callHandlerThread.getLooper()) {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_CALL_MAKE_VIDEO:
                // Video and voice calls send the same invite. Only the message code differs.
                case MSG_CALL_MAKE_VOICE:
                    VcsServer.getInstance().inviteAcc(roomNo, accountId);
                    break;
                case MSG_CALL_ANSWER:
                    VcsServer.getInstance().inviteConfirm(accountId, roomNo, Models.InviteResponse.IR_Accepted);
                    break;
                case MSG_CALL_REJECT:
                    VcsServer.getInstance().inviteConfirm(accountId, roomNo, Models.InviteResponse.IR_Rejected);
                    // A rejected call also closes the screen. Accepting leaves it open.
                    CallActivity.this.finish();
                    break;

                // Removes a pending timeoutHangup and any queued call messages, then quits the
                // looper. Sends to handler after this point are no longer delivered.
                case MSG_CALL_RELEASE_HANDLER:
                    handler.removeCallbacks(timeoutHangup);
                    handler.removeMessages(MSG_CALL_MAKE_VIDEO);
                    handler.removeMessages(MSG_CALL_MAKE_VOICE);
                    handler.removeMessages(MSG_CALL_ANSWER);
                    handler.removeMessages(MSG_CALL_REJECT);
                    handler.removeMessages(MSG_CALL_END);
                    callHandlerThread.quit();
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * 禁用back键
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * 呼叫超时
     */
    Runnable timeoutHangup = new Runnable() {

        // Call timeout: tells the peer the call was cancelled, then closes the screen.
        @Override
        public void run() {
            cancelNotification();
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        // Queued as a message instead of quitting directly, so call messages already waiting
        // without a delay are still handled before the thread stops.
        handler.sendEmptyMessage(MSG_CALL_RELEASE_HANDLER);
        super.onDestroy();
    }
}
