package cn.gov.vallenor.app;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;

import io.dcloud.application.DCloudApplication;

import java.util.Iterator;
import java.util.List;

/**
 * @包名 cn.gov.vallenor.app
 * @名字 MajorApp
 * @描述 应用类，定义整个app一些全局信息
 */

public class MajorApp extends DCloudApplication {
    private static final String hosturl = "http://172.19.128.150:8040";
    public static final	String videoCountent = hosturl+"/sc-admin/api/v1/sys/experience/package/reduceAvailableNum";
    public static final	String callNum = hosturl+"/sc-admin/api/v1/sys/experience/package/getDetail";
    public static final	String failureOrder = hosturl+"/sc-admin/api/v1/sys/service/package/updateUseFlag";
    private static final String APP_ID = "";
    private String updateWifi  = "";
    private String userid = "";
    private String username = "";
    private String deviceId = "";
    private String znziUserId = "";
    private String sersession;
    private String tvid;
    private static Context context;
    public void onCreate() {
        super.onCreate();
        init();
        context = getApplicationContext();

    }

    private void init(){
        EMOptions options = new EMOptions();
        // set if accept the invitation automatically
        options.setAcceptInvitationAlways(false);

        int pid = android.os.Process.myPid();
        String processAppName = getAppName(pid);
        // if there is application has remote service, application:onCreate() maybe called twice
        // this check is to make sure SDK will initialized only once
        // return if process name is not application's name since the package has other process
        if (processAppName == null ||!processAppName.equalsIgnoreCase(getPackageName())) {

            Log.e("lzan123", "enter the service process!");
            return;
        }

        // init hxsdk
        EMClient.getInstance().init(this, options);
        // set debugMode
        EMClient.getInstance().setDebugMode(true);

        // setup hxsdk helper
        DemoHelper.getInstance().init(this);
    }

    private String getAppName(int pID) {
        String processName = null;
        ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        List l = am.getRunningAppProcesses();
        Iterator i = l.iterator();
        this.getPackageManager();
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


    public static synchronized MajorApp context(){
        return (MajorApp) context;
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
