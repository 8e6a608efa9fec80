/*
 * Declares room callbacks: entry and exit, streams, chat, hand-ups, speed tests, bitrate and
 * frames as y, u, v planes.
 */
package com.pellalio.vcs;

/**
 * Stand-in for the call engine's event interface (see RoomClient): the events the native audio and
 * video engine reports about its room.
 */
public interface RoomEvent {

    void onNotifyEnd(String s);

    void onNotifyKickOut(String s);

    void onNotifyPassThough(RoomServer.PassthroughNotify passthroughNotify);

    void onNotifyAccount(Models.Account account);

    void onSendInfo(String s);

    void onRecvInfo(String s);

    void onTestSpeed(String s);

    void onNotifyEnter(Models.Account account);

    void onNotifyExit(Models.Account account);

    void onNotifyStreamChanged(RoomServer.StreamNotify streamNotify);

    void onNotifyRoom(Models.Room room);

    void onNotifyHostCtrlStream(RoomServer.HostCtrlStreamNotify hostCtrlStreamNotify);

    void onNotifyBegin(String s);

    void onNotifyHandUp(RoomServer.HandUpNotify handUpNotify);

    void onNotifyMyAccount(RoomServer.MyAccountNotify myAccountNotify);

    void onNotifyChat(RoomServer.ChatNotify chatNotify);

    void onRecvStatus(int i, int i1);

    void onXBitrate(int i, int i1);

    void onEnter(int i);

    void onExit(int i);

    void onFrame(byte[] y, byte[] u, byte[] v, int width, int height, int i2, int i3, int i4, int i5);
}
