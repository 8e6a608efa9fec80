/*
 * Send state of a message: SENDING shows the progress bar, FAILED shows the failure mark, and
 * DEFAULT shows neither.
 */
package cn.gov.vallenor.app.bean.message;

/**
 * 消息发送状态
 */
public enum MsgSendStatus {
    DEFAULT,
    SENDING,
    FAILED
}
