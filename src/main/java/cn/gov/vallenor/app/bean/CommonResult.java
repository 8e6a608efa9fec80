/*
 * Holds a backend reply's code and message; there are no setters, so the fields are filled only
 * reflectively when a reply is parsed.
 */
package cn.gov.vallenor.app.bean;

/** The backend's plain answer: its code and message. */
public class CommonResult {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
