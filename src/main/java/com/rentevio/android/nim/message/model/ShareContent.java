/*
 * A Gson-mapped base with plain getters and setters for the image and content keys. Because it is
 * abstract, only concrete share card classes are built, and any of them may leave either field
 * null.
 */
package com.rentevio.android.nim.message.model;

import com.google.gson.annotations.SerializedName;

/** What every share card carries besides its target's id: a picture and a line of text. */
public abstract class ShareContent implements CustomMessageShellContent {

    @SerializedName("image")
    private String image;

    @SerializedName("content")
    private String content;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
