/*
 * Reply envelope whose data carries the MeetingBean that VideoRequest.enterMeeting asks for.
 */
package cn.gov.vallenor.app.bean;

/** The answer to entering a meeting. */
public class RoomInfoBean {
    private MeetingBean data;

    public MeetingBean getData() {
        return data;
    }
}
