/*
 * Reply to an upload: a code and a nested data object, with the file URL read as
 * getData().getUrl(); data is null when the reply lacks it.
 */
package cn.gov.vallenor.app.bean;

/** The answer to a file upload: its code and the file's URL. */
public class FileDataBean {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
