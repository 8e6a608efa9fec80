/*
 * Setter-only holder; its private fields are read when the object is turned into JSON, so their
 * names are the JSON keys.
 */
package cn.gov.vallenor.app.util;

/**
 * A message handed to the web pages as JSON: sender, type ("1" text, "0" image) and text or URL.
 */
public class msginfo {
    private String fromUser;
    private String type;
    private String txt;

    public void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }
}
