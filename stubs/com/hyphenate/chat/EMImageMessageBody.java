package com.hyphenate.chat;

import java.io.File;

/**
 * Stand-in for the IM SDK (see EMClient): an image body. A sent image's remote address is its
 * file's URI; a received one's come from the IM cloud. Its text ends with the thumbnail address.
 */
public class EMImageMessageBody extends EMMessageBody {

    private final String localUrl;
    private final String remoteUrl;
    private final String thumbnailUrl;

    public EMImageMessageBody(File image) {
        this(image.getPath(), image.toURI().toString(), image.toURI().toString());
    }

    public EMImageMessageBody(String remoteUrl, String thumbnailUrl) {
        this("", remoteUrl, thumbnailUrl);
    }

    private EMImageMessageBody(String localUrl, String remoteUrl, String thumbnailUrl) {
        this.localUrl = localUrl;
        this.remoteUrl = remoteUrl;
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    @Override
    public String toString() {
        return "image:" + new File(localUrl).getName() + ",localurl:" + localUrl
                + ",remoteurl:" + remoteUrl + ",thumbnail:" + thumbnailUrl;
    }
}
