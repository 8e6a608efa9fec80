/*
 * Each kind pairs with a body class in ChatAdapter; a mismatch is drawn as a blank row.
 */
package cn.gov.vallenor.app.bean.message;

/**
 * 消息类型
 */
public enum MsgType {
    TEXT,
    IMAGE
}
