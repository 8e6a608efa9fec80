/*
 * Application object that wires messaging at start-up and holds per-process session values.
 * onCreate first sets up the VCS MessageManager and routes its invite packets to onInvitePacket.
 * Then, in the main process only, it initialises the EMClient IM SDK and DemoHelper, and last it
 * stores the application context for the static context() accessor. An incoming call invite opens
 * VoiceCallActivity, and the answer to an invite is sent out as the action.enter.room broadcast.
 * The other fields are in-memory values behind plain accessors, and sendPush forwards to
 * VideoRequest and only logs the outcome.
 */
package cn.gov.vallenor.app.base;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.gov.vallenor.app.DemoHelper;
import cn.gov.vallenor.app.activity.VoiceCallActivity;
import cn.gov.vallenor.app.bean.CommonResult;
import cn.gov.vallenor.app.bean.UserInfoBean;
import cn.gov.vallenor.app.util.HttpCallBack;
import cn.gov.vallenor.app.util.VideoRequest;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;
import com.google.protobuf.InvalidProtocolBufferException;
import com.pellalio.vcs.Models;
import com.pellalio.vcs.Packet;
import com.pellalio.vcs.Register;
import com.pellalio.vcs.util.MessageManager;

import io.dcloud.application.DCloudApplication;

import java.util.Iterator;
import java.util.List;

/**
 * @包名 cn.gov.vallenor.app
 * @名字 BaseApplication
 * @描述 应用类，定义整个app一些全局信息
 */

public class BaseApplication extends DCloudApplication {
    private static final String hosturl = "http://172.19.128.150:8040";
    public static final	String videoCountent = hosturl+"/sc-admin/api/v1/sys/experience/package/reduceAvailableNum";
    public static final	String callNum = hosturl+"/sc-admin/api/v1/sys/experience/package/getDetail";
    public static final	String failureOrder = hosturl+"/sc-admin/api/v1/sys/service/package/updateUseFlag";
    private static final String APP_ID = "";
    /**
     * These start as empty strings rather than null, while sersession and tvid start null.
     */
    private String updateWifi  = "";
    private String userid = "";
    private String username = "";
    private String deviceId = "";
    private String znziUserId = "";
    private String sersession;
    private String tvid;
    /**
     * Assigned only at the end of onCreate, so context() returns null until that line has run.
     */
    private static Context context;
    /** 是否在通话中 */
    public static boolean isMeeting;
    /**
     * Kept in memory only; null until setUserInfoBean is called.
     */
    private UserInfoBean userInfoBean;
    public void onCreate() {
        super.onCreate();
        // The signalling manager and its invite callback are set up before init(), so they are in
        // place in every process, including those where init() returns early.
        MessageManager.getInstance().init(this);
        MessageManager.getInstance().setInviteCallback(this::onInvitePacket);
        init();
        // This runs after init(), so a call such as VideoRequest.getMessageData, which uses
        // context(), made from inside init() would get null.
        context = getApplicationContext();

    }

    private void init(){
        EMOptions options = new EMOptions();
        // set if accept the invitation automatically
        options.setAcceptInvitationAlways(false);

        int pid = android.os.Process.myPid();
        // Looks up this pid among the running processes; only the process named exactly after the
        // package continues, so a process named, for example, the package name plus :remote stops
        // here.
        String processAppName = getAppName(pid);
        // if there is application has remote service, application:onCreate() maybe called twice
        // this check is to make sure SDK will initialized only once
        // return if process name is not application's name since the package has other process
        if (processAppName == null ||!processAppName.equalsIgnoreCase(getPackageName())) {

            Log.e("lzan123", "enter the service process!");
            // Leaving here means neither the IM SDK nor DemoHelper's message listener is set up in
            // this process.
            return;
        }

        // init hxsdk
        EMClient.getInstance().init(this, options);
        // set debugMode
        EMClient.getInstance().setDebugMode(true);

        // setup hxsdk helper
        DemoHelper.getInstance().init(this);
    }

    /**
     * Returns the name of the first running process with this pid, or null when none matches.
     */
    private String getAppName(int pID) {
        String processName = null;
        ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        List l = am.getRunningAppProcesses();
        Iterator i = l.iterator();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
            try {
                if (info.pid == pID) {
                    processName = info.processName;
                    return processName;
                }
            } catch (Exception e) {
            }
        }
        return processName;
    }


    /**
     * 呼叫信令：来电邀请打开来电界面，对方的应答以广播 action.enter.room 告知通话界面
     */
    private void onInvitePacket(Packet packet) {
        try {
            // Only the invite notice and the invite-confirm notice are handled; any other command
            // does nothing.
            if (packet.getCommand() == Models.Command.CMD_REG_Invite_Notify) {
                Register.RegInviteNotify notify = Register.RegInviteNotify.parseFrom(packet.getData());
                Intent intent = new Intent(this, VoiceCallActivity.class);
                // An activity started from the Application context has no calling task, so
                // FLAG_ACTIVITY_NEW_TASK is required.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("accountId", notify.getAccountId());
                intent.putExtra("accountName", notify.getAccountName());
                intent.putExtra("roomNo", notify.getRoomNo());
                intent.putExtra("isComingCall", true);
                startActivity(intent);
            } else if (packet.getCommand() == Models.Command.CMD_REG_Invite_Confirm_Notify) {
                Register.RegInviteConfirm notify = Register.RegInviteConfirm.parseFrom(packet.getData());
                Intent intent = new Intent("action.enter.room");
                // "1" is sent only for IR_Accepted; any other response sends "0".
                intent.putExtra("what", notify.getResponse() == Models.InviteResponse.IR_Accepted ? "1" : "0");
                sendBroadcast(intent);
            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }

    /**
     * Casts the stored application context; returns null before onCreate has assigned it.
     */
    public static synchronized BaseApplication context(){
        return (BaseApplication) context;
    }

    public UserInfoBean getUserInfoBean() {
        return userInfoBean;
    }

    public void setUserInfoBean(UserInfoBean userInfoBean) {
        this.userInfoBean = userInfoBean;
    }

    /**
     * 向 accountId 推送通知
     */
    public void sendPush(String accountId, String title, String content, String type) {
        // The reply body is ignored; only accountId and whether the request succeeded are logged
        // under the push tag.
        VideoRequest.sendPush(this, accountId, title, content, type, new HttpCallBack<CommonResult>() {
            @Override
            public void onSucceed(CommonResult data) {
            }

            @Override
            protected void onComplete(boolean success) {
                Log.d("push", accountId + ": " + success);
            }
        });
    }

    public String getTvid() {
        return tvid;
    }

    public void setTvid(String tvid) {
        this.tvid = tvid;
    }

    public String getSersession() {
        return sersession;
    }

    public void setSersession(String sersession) {
        this.sersession = sersession;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getDeviceId_2(){
        return deviceId;
    }

    public void setDeviceId(String deviceId){
        this.deviceId = deviceId;
    }

    public String getZnziUserId() {
        return znziUserId;
    }

    public void setZnziUserId(String znziUserId) {
        this.znziUserId = znziUserId;
    }

    public String getUpdateWifi() {
        return updateWifi;
    }

    public void setUpdateWifi(String updateWifi) {
        this.updateWifi = updateWifi;
    }


}
