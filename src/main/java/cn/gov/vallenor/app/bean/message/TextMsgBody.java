/*
 * Text body; for TEXT messages ChatAdapter shows message as the row's text.
 */
package cn.gov.vallenor.app.bean.message;

/**
 * 文本消息体
 */
public class TextMsgBody extends MsgBody {

    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
