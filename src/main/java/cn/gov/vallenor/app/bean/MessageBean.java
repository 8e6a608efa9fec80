/*
 * Read-only history item; created_at is in seconds, so it needs multiplying by 1000 before it goes
 * to a millisecond API such as TimeDealWith.getNewChatTime.
 */
package cn.gov.vallenor.app.bean;

/** A chat history item: sender, type (1 text, 2 image URL), content and time in seconds. */
public class MessageBean {
    private String src_id;
    private int type;
    private String message;
    private long created_at;

    public String getSrc_id() {
        return src_id;
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public long getCreated_at() {
        return created_at;
    }
}
