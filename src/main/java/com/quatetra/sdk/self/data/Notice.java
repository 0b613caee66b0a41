/*
 * Plain data that Gson fills from the notice-list JSON by the serialized names. A key missing from
 * the reply leaves title or content null and read false.
 */
package com.quatetra.sdk.self.data;

import com.google.gson.annotations.SerializedName;

/** One game notice in the notice-list reply. */
public class Notice {
    @SerializedName("title")
    private String title;
    @SerializedName("content")
    private String content;
    @SerializedName("is_read")
    private boolean read;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public boolean isRead() {
        return read;
    }
}
