/*
 * Runs a timed network probe through a RoomClient and reports averaged upload and download results
 * to a NetworkTestImpl. A singleton holds the shared state. One of the init methods binds a
 * client, whose probe text lines go to parseInfo, and registers a connectivity callback that keeps
 * the network flag current. startNetworkTest posts a message so that MyHandler starts the first
 * round, retrying connectivity checks a second apart while offline. Each "none" line from the
 * client then starts the next round while rounds remain, or else lets complete() average the
 * samples, grade them and notify the listener once.
 */
package com.pellalio.vcs.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pellalio.vcs.RoomClient;
import com.pellalio.vcs.VcsServer;
import com.pellalio.vcs.bean.NetInfoBean;
import com.pellalio.vcs.bean.ProbeInfoBean;
import com.pellalio.vcs.impl.NetworkTestImpl;
import com.pellalio.vcs.menu.ProbeNetLevel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NetworkProbeHelper {

    /**
     * Positions of the five space-separated fields in a probe line after its six-character prefix.
     */
    private static final int MISS = 1;
    private static final int LOST = 2;
    private static final int SPEED = 3;
    private static final int DELAY = 4;
    private static final int RECV = 0;
    private final static int TESTING = 10;

    private static NetworkProbeHelper instance;
    private static final String UPLOAD = "upld::";
    private static final String DOWNLOAD = "down::";



    private final MyHandler mHandler;
    //测试轮询 10 秒一次
    private static final int TEST_TIME = 10;
    /**
     * Latest connectivity from the callback. MyHandler reads it before probing, and complete()
     * reads it for the result flags.
     */
    private boolean network = false;
    /**
     * Probe rounds still to run. It is set from the test length, decremented per round, and zeroed
     * to end a test.
     */
    private int testSpeedTimes;
    private int upSpeed;
    private int downSpeed;
    private int mRoomSdkNo;
    /**
     * Consecutive offline checks in the current test; the third one ends the test.
     */
    private int networkErrorCount = 0;
    /**
     * True from startNetworkTest until complete(), stopNetworkTest or a client-less setProbe.
     * complete() does nothing while it is false, so the listener hears at most once per test.
     */
    private boolean isTesting;

    /**
     * True when this helper created its own RoomClient, which release then closes.
     */
    private boolean isWithout = false;
    NetworkChangeListenHelper mNetworkChangeListenHelper;
    /**
     * Parsed samples per direction. Only the init methods and release clear them, so back-to-back
     * tests without a new init average over every sample stored since.
     */
    private final List<ProbeInfoBean> uploadList;
    private final List<ProbeInfoBean> downloadList;
    private RoomClient roomClient;


    //上行
    private long upRecv;
    private int upMiss;
    private int upLost;
    private long averageUpSpeed;
    private int averageUpDelay;
    private int downMiss;
    private int downLost;


    //下行
    private long downRecv;
    private long averageDownSpeed;
    private int averageDownDelay;
    private NetworkTestImpl networkTestListener;

    private NetworkProbeHelper() {
        mHandler = new MyHandler(this);
        uploadList = new ArrayList<>();
        downloadList = new ArrayList<>();
        testSpeedTimes = 0;
        isTesting = false;
    }

    /**
     * Lazily creates the single shared instance, locking only while none exists yet.
     */
    public static NetworkProbeHelper getInstance() {
        if (null == instance) {
            synchronized (NetworkProbeHelper.class) {
                if (null == instance) {
                    instance = new NetworkProbeHelper();
                }
            }
        }
        return instance;
    }

    private static class MyHandler extends Handler {

        private final WeakReference<NetworkProbeHelper> helperWeakReference;

        public MyHandler(NetworkProbeHelper helper) {
            helperWeakReference = new WeakReference<>(helper);
        }

        @Override
        public void handleMessage(Message msg) {
            NetworkProbeHelper helper = helperWeakReference.get();
            // Ignores any message other than TESTING, and any message that arrives after the
            // helper has been collected.
            if (helper != null && msg.what == TESTING) {
                if (helper.network) {
                    helper.networkErrorCount = 0;
                    helper.setProbe(helper.upSpeed, helper.downSpeed, helper.mRoomSdkNo);
                } else {
                    helper.networkErrorCount++;
                    // Checks run one second apart, so the third failed check comes about two
                    // seconds after the first. It completes the test with whatever samples exist.
                    if (helper.networkErrorCount == 3) {
                        helper.testSpeedTimes = 0;
                        helper.complete();
                    } else {
                        helper.mHandler.sendEmptyMessageDelayed(TESTING, 1000);
                    }
                }
            }
        }
    }


    private void registerNetworkListener(Context context) {
        // A repeated init call reuses a callback that is still registered instead of adding
        // another.
        if (mNetworkChangeListenHelper != null &&
                mNetworkChangeListenHelper.hasRegistNetworkCallback()) {
            return;
        }
        mNetworkChangeListenHelper = new NetworkChangeListenHelper();
        mNetworkChangeListenHelper.registerNetworkCallback(context, new NetworkChangeListenHelper.NetworkChangeListener() {
            @Override
            public void onNetworkChange(boolean isConnected) {
                network = isConnected;
            }
        });
    }


    public void setNetworkTestListener(NetworkTestImpl networkTestListener) {
        this.networkTestListener = networkTestListener;
    }

    /**
     * 会议中使用
     *
     * @param context    application
     * @param roomClient 实例
     */
    public void initWithMeeting(Context context, RoomClient roomClient) {
        // isWithout false means release leaves this caller-owned client open.
        this.roomClient = roomClient;
        isWithout = false;
        roomClient.setProbeInfoListener(this::parseInfo);
        registerNetworkListener(context);
        uploadList.clear();
        downloadList.clear();

    }


    /**
     * 会议外使用
     *
     * @param activity   Activity
     * @param streamHost 流服务器地址
     * @param streamPort 流服务器端口
     */
    public void initWithoutMeeting(Activity activity, String streamHost, int streamPort) {
        isWithout = true;
        // Creates a client owned by this helper, which release closes because isWithout is true.
        roomClient = new RoomClient(activity, 50505050);
        roomClient.setProbeInfoListener(this::parseInfo);
        roomClient.setStreamAddr(streamHost, streamPort, "");
        registerNetworkListener(activity);
        uploadList.clear();
        downloadList.clear();
    }


    /**
     * Sums the counters and averages speed and delay over all upload samples, using integer
     * division. An empty list leaves every value 0. Example: delays 100 and 201 average to 150.
     */
    private void getUploadValue() {
        upRecv = 0;
        upMiss = 0;
        upLost = 0;
        averageUpSpeed = 0;
        averageUpDelay = 0;
        for (ProbeInfoBean bean : uploadList) {
            upRecv += bean.recv;
            upMiss += bean.miss;
            upLost += bean.lost;
            averageUpSpeed += bean.speed;
            averageUpDelay += bean.delay;
        }
        if (!uploadList.isEmpty()) {
            averageUpSpeed = averageUpSpeed / uploadList.size();
            averageUpDelay = averageUpDelay / uploadList.size();
        }
    }

    /**
     * Same pass as the upload one, over the download samples.
     */
    private void getDownloadValue() {
        downRecv = 0;
        downMiss = 0;
        downLost = 0;
        averageDownSpeed = 0;
        averageDownDelay = 0;
        for (ProbeInfoBean bean : downloadList) {
            downRecv += bean.recv;
            downMiss += bean.miss;
            downLost += bean.lost;
            averageDownSpeed += bean.speed;
            averageDownDelay += bean.delay;
        }
        if (!downloadList.isEmpty()) {
            averageDownSpeed = averageDownSpeed / downloadList.size();
            averageDownDelay = averageDownDelay / downloadList.size();
        }
    }

    private void complete() {
        // Only the first call per test goes on. Later calls, from a late "none" line or after
        // stopNetworkTest, return here.
        if (!isTesting) {
            return;
        }
        isTesting = false;
        if (networkTestListener != null) {
            getUploadValue();
            getDownloadValue();
            ProbeInfoBean upProbeInfoBean = new ProbeInfoBean();
            upProbeInfoBean.recv = upRecv;
            upProbeInfoBean.miss = upMiss;
            upProbeInfoBean.lost = upLost;
            upProbeInfoBean.speed = averageUpSpeed;
            upProbeInfoBean.delay = averageUpDelay;
            //上行丢包率
            float upLossRate = (upLost + upRecv) == 0 ? 0 : (float) upLost / (upLost + upRecv);

            ProbeInfoBean downProbeInfoBean = new ProbeInfoBean();
            downProbeInfoBean.recv = downRecv;
            downProbeInfoBean.miss = downMiss;
            downProbeInfoBean.lost = downLost;
            downProbeInfoBean.speed = averageDownSpeed;
            downProbeInfoBean.delay = averageDownDelay;
            //下行丢包率
            float downLossRate = (downLost + downRecv) == 0 ? 0 : (float) downLost / (downLost + downRecv);
            NetInfoBean netInfoBean = new NetInfoBean();
            // Takes the worse of the two average delays. A delay of 0, as with no samples at all,
            // marks the stream path down and sets both levels to ERROR.
            netInfoBean.delay = Math.max(averageDownDelay, averageUpDelay);
            netInfoBean.network = network;
            netInfoBean.streamNetwork = network && netInfoBean.delay > 0;
            // Meeting reachability also requires the device network flag.
            netInfoBean.meetingNetwork = network && VcsServer.getInstance().isConnectMeetingServer();
            if (netInfoBean.streamNetwork) {
                upProbeInfoBean.probeNetLevel = calcNetLevel(averageUpDelay, upLossRate);
                downProbeInfoBean.probeNetLevel = calcNetLevel(averageDownDelay, downLossRate);
            } else {
                upProbeInfoBean.probeNetLevel = ProbeNetLevel.ERROR;
                downProbeInfoBean.probeNetLevel = ProbeNetLevel.ERROR;
            }
            networkTestListener.complete(upProbeInfoBean, downProbeInfoBean, netInfoBean);
        }
    }

    private void parseInfo(String info) {
        // "none" ends a probe round. Another round starts while rounds remain; otherwise the test
        // completes.
        if (info.equals("none")) {
            if (testSpeedTimes > 0) {
                setProbe(upSpeed, downSpeed, mRoomSdkNo);
            } else {
                complete();
            }
            return;
        }
        ProbeInfoBean bean = new ProbeInfoBean();
        // Drops a line too short to hold a prefix and a field before anything is stored.
        if (info.length() < 7) {
            return;
        }
        // Strips the six-character prefix, such as "upld::", then splits on single spaces. Tokens
        // are read by fixed position, dropping "recv:", "miss:" and "lost:" (5 chars) and "speed:"
        // and "delay:" (6 chars).
        String[] ss = info.substring(6).split(" ");
        //   upld::recv:0 miss:12 lost:0 speed:528010 delay:210
        if (ss.length == 5) {
            try {
                bean.recv = Integer.parseInt(ss[RECV].substring(5));
                bean.miss = Integer.parseInt(ss[MISS].substring(5));
                bean.lost = Integer.parseInt(ss[LOST].substring(5));
                // Divides speed by 1024 with integer truncation, so 528010 becomes 515.
                bean.speed = (int) (Long.parseLong(ss[SPEED].substring(6)) / 1024L);
                bean.delay = Integer.parseInt(ss[DELAY].substring(6));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // The bean is stored whenever the prefix matches, even if the token count was not five or
        // parsing failed partway. Fields left unset keep whatever a new ProbeInfoBean holds and
        // still count in the averages.
        if (info.startsWith(UPLOAD)) {
            uploadList.add(bean);
        } else if (info.startsWith(DOWNLOAD)) {
            downloadList.add(bean);
        }
    }


    /**
     * 开始网络测试
     *
     * @param upSpeed    上行体积大小
     * @param downSpeed  下行体积大小
     * @param second     最长持续时间
     * @param mRoomSdkNo sdk编号
     */
    public void startNetworkTest(int upSpeed, int downSpeed, int second, int mRoomSdkNo) {
        // Rounds are whole ten-second blocks, so 35 seconds gives 3. Below 10 seconds the handler
        // still probes once, because it runs setProbe before the count is checked.
        this.testSpeedTimes = second / TEST_TIME;
        this.isTesting = true;
        // Each test counts its own offline checks; a count left at 3 would never reach 3 again.
        this.networkErrorCount = 0;
        this.upSpeed = upSpeed;
        this.downSpeed = downSpeed;
        this.mRoomSdkNo = mRoomSdkNo;
        if (networkTestListener != null) {
            networkTestListener.start();
        }
        // The first round runs through the handler rather than directly from this call.
        mHandler.sendEmptyMessage(TESTING);
    }


    private void setProbe(int upSpeed, int downSpeed, int mRoomSdkNo) {
        // With no client bound the test simply stops. isTesting goes false, so complete() never
        // reports it.
        if (roomClient != null) {
            roomClient.setProbe(upSpeed, downSpeed, TEST_TIME, mRoomSdkNo);
            testSpeedTimes--;
        } else {
            testSpeedTimes = 0;
            isTesting = false;
        }
    }

    public void stopNetworkTest() {
        // Drops a pending TESTING retry. A probe already running may still send "none", but
        // complete() then returns early and the listener is not told.
        mHandler.removeMessages(TESTING);
        testSpeedTimes = 0;
        isTesting = false;
    }


    public void release() {
        // A client passed to initWithMeeting belongs to the caller and stays open.
        if (isWithout && roomClient != null) {
            roomClient.close();
        }
        mNetworkChangeListenHelper.release();
        networkTestListener = null;
        roomClient = null;
        uploadList.clear();
        downloadList.clear();
        // Cancels every pending message, not only TESTING.
        mHandler.removeCallbacksAndMessages(null);
    }


    /**
     * Grades delay and loss each as the ordinal of a ProbeNetLevel constant, and the larger
     * ordinal wins. The switch maps 0 to 3 back to GOOD, POOR, BAD and TERRIBLE, and any other
     * value to ERROR. A delay of 0 or less, or a negative or NaN loss, grades as ERROR. Example:
     * delay 300 gives POOR and loss 0.1 gives BAD, and whichever has the larger ordinal is
     * returned.
     */
    private ProbeNetLevel calcNetLevel(int delay, float loss) {
        int netLevel;
        int delayLevel, lossLevel;
        if (delay <= 0) {
            delayLevel = ProbeNetLevel.ERROR.ordinal();
        } else if (delay <= 200) {
            delayLevel = ProbeNetLevel.GOOD.ordinal();
        } else if (delay <= 600) {
            delayLevel = ProbeNetLevel.POOR.ordinal();
        } else if (delay <= 1000) {
            delayLevel = ProbeNetLevel.BAD.ordinal();
        } else {
            delayLevel = ProbeNetLevel.TERRIBLE.ordinal();
        }
        if (0 <= loss && loss <= 0.03) {
            lossLevel = ProbeNetLevel.GOOD.ordinal();
        } else if (0.03 < loss && loss <= 0.08) {
            lossLevel = ProbeNetLevel.POOR.ordinal();
        } else if (0.08 < loss && loss <= 0.15) {
            lossLevel = ProbeNetLevel.BAD.ordinal();
        } else if (loss > 0.15) {
            lossLevel = ProbeNetLevel.TERRIBLE.ordinal();
        } else {
            lossLevel = ProbeNetLevel.ERROR.ordinal();
        }
        netLevel = Math.max(delayLevel, lossLevel);
        switch (netLevel) {
            case 0:
                return ProbeNetLevel.GOOD;
            case 1:
                return ProbeNetLevel.POOR;
            case 2:
                return ProbeNetLevel.BAD;
            case 3:
                return ProbeNetLevel.TERRIBLE;
        }
        return ProbeNetLevel.ERROR;
    }


}
