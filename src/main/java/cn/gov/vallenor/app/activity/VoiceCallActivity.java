package cn.gov.vallenor.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.gov.vallenor.app.R;
import cn.gov.vallenor.app.base.BaseApplication;
import cn.gov.vallenor.app.bean.MeetingBean;
import cn.gov.vallenor.app.bean.RoomInfoBean;
import cn.gov.vallenor.app.bean.UserInfoBean;
import cn.gov.vallenor.app.util.HttpCallBack;
import cn.gov.vallenor.app.util.ToastUtil;
import cn.gov.vallenor.app.util.VideoRequest;

import com.pellalio.vcs.Models;
import com.pellalio.vcs.RoomClient;
import com.pellalio.vcs.RoomEvent;
import com.pellalio.vcs.RoomServer;
import com.pellalio.vcs.VcsServer;

public class VoiceCallActivity extends CallActivity implements RoomEvent {

    @BindView(R.id.voice_call_state)
    TextView callStateTextView;
    @BindView(R.id.voice_chronometer)
    Chronometer chronometer;
    @BindView(R.id.voice_nick_name)
    TextView nickTextView;
    @BindView(R.id.ll_voice_control)
    LinearLayout voiceControlLayout;
    @BindView(R.id.voice_mute)
    ImageView mute;
    @BindView(R.id.voice_hands_free)
    ImageView handsFree;
    @BindView(R.id.voice_coming_call)
    LinearLayout comingBtnContainer;
    @BindView(R.id.voice_hangup_btn)
    Button hangupBtn;
    @BindView(R.id.voice_answer_btn)
    Button answerBtn;
    @BindView(R.id.voice_refuse_btn)
    Button refuseBtn;

    /**
     * 是否开始了会议
     */
    private boolean startMeeting;
    private MeetingBean meetingBean;
    /**
     * 视频会议的参会ID
     */
    private int roomSdkNo;
    /** 是否是静音状态 */
    private boolean isMuteState;
    /**
     * 是否是免提状态
     */
    private boolean isHandsFreeState;

    private final BroadcastReceiver voiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String what = intent.getStringExtra("what");

            if (what.equals("0")) {
                if (isInComingCall) {
                    ToastUtil.showShort(context, "对方已取消");
                    closeIncomingRing();
                } else {
                    ToastUtil.showShort(context, "对方已拒绝");
                    handler.sendEmptyMessage(MSG_CALL_END);
                }
                finish();
            } else {
                closeSpeakerOn();
                handler.removeCallbacks(timeoutHangup);
                //进入视频会议
                VideoRequest.enterMeeting(context, roomNo, "", new HttpCallBack<RoomInfoBean>() {
                    @Override
                    public void onSucceed(RoomInfoBean data) {
                        startMeeting = true;
                        meetingBean = data.getData();
                        roomSdkNo = Integer.parseInt(meetingBean.getSdk_no());

                        //开始初始化VCS
                        initVCS();
                    }

                    @Override
                    protected void onComplete(boolean sucess) {

                    }
                });
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//不显示通知栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//屏幕常亮
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);// 隐藏状态栏
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setContentView(R.layout.activity_voice_call);
        ButterKnife.bind(this);

        BaseApplication.isMeeting = true;

        accountId = getIntent().getStringExtra("accountId");
        accountName = getIntent().getStringExtra("accountName");
        roomNo = getIntent().getStringExtra("roomNo");
        isInComingCall = getIntent().getBooleanExtra("isComingCall", false);

        nickTextView.setText(accountName);
        if (isInComingCall) {
            voiceControlLayout.setVisibility(View.INVISIBLE);
            playIncomingSounds();
        } else {
            comingBtnContainer.setVisibility(View.GONE);
            hangupBtn.setVisibility(View.VISIBLE);
            callStateTextView.setText(R.string.Are_connected_to_each_other);
            handler.sendEmptyMessage(MSG_CALL_MAKE_VOICE);
            playOutgoingSounds();
        }
        handler.removeCallbacks(timeoutHangup);
        handler.postDelayed(timeoutHangup, 30 * 1000);

        IntentFilter filter = new IntentFilter();
        filter.addAction("action.enter.room");
        registerReceiver(voiceReceiver, filter);
    }


    private void initVCS() {
        roomClient = new RoomClient(this, roomSdkNo);
        roomClient.setRoomEvent(this);
        UserInfoBean userInfoBean = BaseApplication.context().getUserInfoBean();
        roomClient.setAccount(userInfoBean.getData().getAccount().getId(), userInfoBean.getData().getAccount().getRoom().getSdk_no(), userInfoBean.getData().getAccount().getName(),
                userInfoBean.getData().getAccount().getNickname(), "");
        roomClient.setRoom(meetingBean.getRoom().getId(), roomSdkNo, meetingBean.getSession());
        roomClient.setStreamAddr(meetingBean.getStream_host(), meetingBean.getStream_port());
        roomClient.setMeetingAddr(meetingBean.getMeeting_host(), meetingBean.getMeeting_port());
        roomClient.setVideoOutput(videoW, videoH, fps, bitRate);
        roomClient.setAgcAec(agc, aec);
        roomClient.setFps(fps);
        roomClient.enableXDelay(true);
        roomClient.useHwDecoder(hardDecoder);
        roomClient.setAudioEncodeType(1398100047);
        roomClient.setAudioSampleRate(sampleRate);
        roomClient.setDefaultSendSelfAudio(true);
        roomClient.setDefaultSendSelfVideo(false);
        roomClient.open();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(voiceReceiver);
        if (roomClient != null) {
            roomClient.close();
        }

        BaseApplication.isMeeting = false;

        super.onDestroy();
    }

    @OnClick({R.id.voice_mute, R.id.voice_hands_free, R.id.voice_hangup_btn, R.id.voice_answer_btn, R.id.voice_refuse_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.voice_mute:
                if (roomClient != null) {
                    if (isMuteState) {
                        mute.setImageResource(R.mipmap.icon_mute_normal);
                        roomClient.setSpeakerOn(true);
                        isMuteState = false;
                    } else {
                        mute.setImageResource(R.mipmap.icon_mute_on);
                        roomClient.setSpeakerOn(false);
                        isMuteState = true;
                    }
                }
                break;

            case R.id.voice_hands_free:
                if (isHandsFreeState) {
                    handsFree.setImageResource(R.mipmap.icon_speaker_normal);
                    closeSpeakerOn();
                    isHandsFreeState = false;
                } else {
                    handsFree.setImageResource(R.mipmap.icon_speaker_on);
                    openSpeakerOn();
                    isHandsFreeState = true;
                }
                break;
            case R.id.voice_hangup_btn:
                hangupBtn.setEnabled(false);
                if (!startMeeting) {
                    VcsServer.getInstance().inviteConfirm(accountId, roomNo, Models.InviteResponse.IR_Rejected);
                } else {
                    chronometer.stop();
                }
                handler.sendEmptyMessage(MSG_CALL_END);
                finish();
                break;
            case R.id.voice_answer_btn:    //接听
                answerBtn.setEnabled(false);
                closeSpeakerOn();
                callStateTextView.setText("正在接听...");
                comingBtnContainer.setVisibility(View.GONE);
                hangupBtn.setVisibility(View.VISIBLE);
                voiceControlLayout.setVisibility(View.VISIBLE);
                handler.sendEmptyMessage(MSG_CALL_ANSWER);
                handler.removeCallbacks(timeoutHangup);
                //进入视频会议
                VideoRequest.enterMeeting(this, roomNo, "", new HttpCallBack<RoomInfoBean>() {
                    @Override
                    public void onSucceed(RoomInfoBean data) {
                        startMeeting = true;
                        meetingBean = data.getData();
                        roomSdkNo = Integer.parseInt(meetingBean.getSdk_no());

                        //开始初始化VCS
                        initVCS();
                    }

                    @Override
                    protected void onComplete(boolean sucess) {

                    }
                });
                break;
            case R.id.voice_refuse_btn:    //拒绝
                refuseBtn.setEnabled(false);
                handler.sendEmptyMessage(MSG_CALL_REJECT);
                break;
            default:
                break;
        }
    }

    @Override
    public void onNotifyEnd(String s) {
        chronometer.stop();
        handler.sendEmptyMessage(MSG_CALL_END);
        finish();
    }

    @Override
    public void onNotifyKickOut(String s) {

    }

    @Override
    public void onNotifyPassThough(RoomServer.PassthroughNotify passthroughNotify) {

    }

    @Override
    public void onNotifyAccount(Models.Account account) {

    }

    @Override
    public void onSendInfo(String s) {

    }

    @Override
    public void onRecvInfo(String s) {

    }

    @Override
    public void onTestSpeed(String s) {

    }

    @Override
    public void onNotifyEnter(Models.Account account) {
        int stream_id = account.getStreamId();
        nickTextView.setVisibility(View.GONE);
        // 会话建立
        chronometer.setVisibility(View.VISIBLE);
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();
        callStateTextView.setText(R.string.In_the_call);
        roomClient.enableRecvVideo(stream_id, false);
        roomClient.enableRecvAudio(stream_id, true);
    }

    @Override
    public void onNotifyExit(Models.Account account) {
        ToastUtil.showShort(this, "对方已挂断");
        chronometer.stop();
        handler.sendEmptyMessage(MSG_CALL_END);
        finish();
    }

    @Override
    public void onNotifyStreamChanged(RoomServer.StreamNotify streamNotify) {

    }

    @Override
    public void onNotifyRoom(Models.Room room) {

    }

    @Override
    public void onNotifyHostCtrlStream(RoomServer.HostCtrlStreamNotify hostCtrlStreamNotify) {

    }

    @Override
    public void onNotifyBegin(String s) {

    }

    @Override
    public void onNotifyHandUp(RoomServer.HandUpNotify handUpNotify) {

    }

    @Override
    public void onNotifyMyAccount(RoomServer.MyAccountNotify myAccountNotify) {
    }

    @Override
    public void onNotifyChat(RoomServer.ChatNotify chatNotify) {

    }

    @Override
    public void onRecvStatus(int i, int i1) {
        ToastUtil.showShort(this, "网络不稳定");
    }

    @Override
    public void onXBitrate(int i, int i1) {

    }

    @Override
    public void onEnter(int i) {

    }

    @Override
    public void onExit(int i) {

    }

    @Override
    public void onFrame(byte[] bytes, byte[] bytes1, byte[] bytes2, int i, int i1, int i2, int i3, int i4, int i5) {

    }
}
