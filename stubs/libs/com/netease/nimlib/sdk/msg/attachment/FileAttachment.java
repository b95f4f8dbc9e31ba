package com.netease.nimlib.sdk.msg.attachment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the NIM IM SDK's FileAttachment: a file sent with a message. The url is where the
 * sender's file was put on sending (in this in-memory service, the sender's own file); path and
 * thumbPath are the local copies, set on the sending side or by MsgService.downloadAttachment.
 */
public class FileAttachment implements MsgAttachment {

    private String path;
    private String thumbPath;
    private String url;
    private String md5;
    private long size;
    private String extension;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    /** The local path is left out when sending: only the receiver-visible fields travel. */
    @Override
    public String toJson(boolean send) {
        JSONObject json = new JSONObject();
        try {
            json.put("url", url).put("md5", md5).put("size", size).put("ext", extension);
            if (!send) {
                json.put("path", path).put("thumbPath", thumbPath);
            }
            putExtra(json);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    protected void putExtra(JSONObject json) throws JSONException {
    }
}
