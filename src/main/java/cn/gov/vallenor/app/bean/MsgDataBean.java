/*
 * Wraps one history page as a code plus data.items; an absent data or items is left null, so
 * readers check both.
 */
package cn.gov.vallenor.app.bean;

import java.util.List;

/** A page of chat history. */
public class MsgDataBean {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<MessageBean> items;

        public List<MessageBean> getItems() {
            return items;
        }
    }
}
