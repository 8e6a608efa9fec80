package cn.gov.vallenor.app.bean.message;

/**
 * 消息体基类
 */
public class MsgBody {
}
