/*
 * Holds the mini id and token of a logged-in user, filled from login replies by Gson and carried
 * between Android components as a Parcelable. Its parcel form is the id as a long followed by the
 * token string.
 */
package com.quatetra.sdk.internal.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/** A logged-in user, as the login replies give it. A fresh User is nobody: mini id 0, token "". */
public class User implements Parcelable {
    @SerializedName("user_id_mini")
    private Long userMiniId = 0L;
    @SerializedName("token")
    private String token = "";

    public User() {
    }

    /**
     * Reads in the order writeToParcel writes: the long id, then the token.
     */
    protected User(Parcel in) {
        userMiniId = in.readLong();
        token = in.readString();
    }

    /**
     * A null id reads as 0, so writeToParcel can unbox it without failing.
     */
    public Long getUserMiniId() {
        return userMiniId == null ? Long.valueOf(0L) : userMiniId;
    }

    public String getToken() {
        return token == null ? "" : token;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getUserMiniId());
        dest.writeString(getToken());
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
