/*
 * Holds an update offer from the init reply: version name, description, size text, download url
 * and whether the update is forced. Gson fills it, and it is carried across Android components as
 * a Parcelable.
 */
package com.quatetra.sdk.internal.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/** An update offer in the init reply. */
public class VersionInfo implements Parcelable {
    @SerializedName("version_name")
    private String versionName;
    @SerializedName("description")
    private String description;
    /** The download size as text, e.g. "25.3MB". */
    @SerializedName("size")
    private String size;
    @SerializedName("url")
    private String url;
    @SerializedName("forced_update")
    private boolean forcedUpdate;

    public VersionInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A parcel holds no field
     * names, so swapping any two strings on either side would silently mix up the fields.
     */
    protected VersionInfo(Parcel in) {
        versionName = in.readString();
        description = in.readString();
        size = in.readString();
        url = in.readString();
        // The flag travels as a byte, 1 for true and 0 for false; any nonzero byte reads as true.
        forcedUpdate = in.readByte() != 0;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDescription() {
        return description;
    }

    public String getSize() {
        return size;
    }

    public String getUrl() {
        return url;
    }

    public boolean isForcedUpdate() {
        return forcedUpdate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any of these strings may be null; Parcel's writeString and readString carry null
        // through.
        dest.writeString(versionName);
        dest.writeString(description);
        dest.writeString(size);
        dest.writeString(url);
        dest.writeByte((byte) (forcedUpdate ? 1 : 0));
    }

    public static final Creator<VersionInfo> CREATOR = new Creator<VersionInfo>() {
        @Override
        public VersionInfo createFromParcel(Parcel in) {
            return new VersionInfo(in);
        }

        @Override
        public VersionInfo[] newArray(int size) {
            return new VersionInfo[size];
        }
    };
}
