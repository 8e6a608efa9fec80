/*
 * Image body with plain setters. ChatAdapter loads path whenever it is non-null and otherwise url,
 * so a body with only url set shows the server copy.
 */
package cn.gov.vallenor.app.bean.message;

/**
 * 图片消息体：path 为本地路径，url 为服务器地址
 */
public class ImageMsgBody extends MsgBody {

    private String name;
    private String path;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
