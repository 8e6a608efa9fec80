package com.pellalio.vcs;

import android.content.Context;

/**
 * Stand-in for the call engine's room client, a native audio and video engine (device, renderer)
 * that is not rebuilt here. It keeps what it is given, in public fields, and is open between open()
 * and close(). Its events (RoomEvent) and probe lines come from the engine, which tests play.
 */
public class RoomClient {

    public interface ProbeInfoListener {
        void onProbeInfo(String info);
    }

    public final Context context;
    public final int roomSdkNo;
    public RoomEvent roomEvent;
    public ProbeInfoListener probeInfoListener;
    public String accountId, accountSdkNo, accountName, accountNickname, accountPortrait;
    public String roomId, session;
    public String streamHost, meetingHost;
    public int streamPort, meetingPort;
    public int[] probe;
    public boolean open, speakerOn = true;

    public RoomClient(Context context, int roomSdkNo) {
        this.context = context;
        this.roomSdkNo = roomSdkNo;
    }

    public void setRoomEvent(RoomEvent roomEvent) {
        this.roomEvent = roomEvent;
    }

    public void setProbeInfoListener(ProbeInfoListener probeInfoListener) {
        this.probeInfoListener = probeInfoListener;
    }

    public void setAccount(String id, String sdkNo, String name, String nickname, String portrait) {
        accountId = id;
        accountSdkNo = sdkNo;
        accountName = name;
        accountNickname = nickname;
        accountPortrait = portrait;
    }

    public void setRoom(String roomId, int roomSdkNo, String session) {
        this.roomId = roomId;
        this.session = session;
    }

    public void setStreamAddr(String host, int port) {
        streamHost = host;
        streamPort = port;
    }

    public void setStreamAddr(String host, int port, String key) {
        setStreamAddr(host, port);
    }

    public void setMeetingAddr(String host, int port) {
        meetingHost = host;
        meetingPort = port;
    }

    public void setVideoOutput(int width, int height, int fps, int bitRate) {
    }

    public void setAgcAec(int agc, int aec) {
    }

    public void setFps(int fps) {
    }

    public void enableXDelay(boolean enable) {
    }

    public void useHwDecoder(boolean hardDecoder) {
    }

    public void setAudioEncodeType(int type) {
    }

    public void setAudioSampleRate(int sampleRate) {
    }

    public void setDefaultSendSelfAudio(boolean send) {
    }

    public void setDefaultSendSelfVideo(boolean send) {
    }

    public void setSpeakerOn(boolean on) {
        speakerOn = on;
    }

    public void enableRecvVideo(int streamId, boolean enable) {
    }

    public void enableRecvAudio(int streamId, boolean enable) {
    }

    /** Starts one probe round of the given seconds; the engine reports its lines to the listener. */
    public void setProbe(int upSpeed, int downSpeed, int seconds, int roomSdkNo) {
        probe = new int[]{upSpeed, downSpeed, seconds, roomSdkNo};
    }

    public void open() {
        open = true;
    }

    public void close() {
        open = false;
    }
}
