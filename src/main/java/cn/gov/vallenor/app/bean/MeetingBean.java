/*
 * Read-only meeting entry data carried in RoomInfoBean. There are no setters, so the fields are
 * filled only reflectively from the reply, and their snake_case names must stay equal to the
 * reply's keys.
 */
package cn.gov.vallenor.app.bean;

/** A meeting entered: its room, session and the stream and meeting servers' addresses. */
public class MeetingBean {
    private String sdk_no;
    private RoomBean room;
    private String session;
    private String stream_host;
    /**
     * Ports are ints, so a port missing from the reply reads as 0, not null.
     */
    private int stream_port;
    private String meeting_host;
    private int meeting_port;

    public String getSdk_no() {
        return sdk_no;
    }

    public RoomBean getRoom() {
        return room;
    }

    public String getSession() {
        return session;
    }

    public String getStream_host() {
        return stream_host;
    }

    public int getStream_port() {
        return stream_port;
    }

    public String getMeeting_host() {
        return meeting_host;
    }

    public int getMeeting_port() {
        return meeting_port;
    }

    public static class RoomBean {
        private String id;

        public String getId() {
            return id;
        }
    }
}
