package com.quatetra.sdk.self.data;

import com.google.gson.annotations.SerializedName;

/** The data of the user-centre reply. */
public class UserInfo {
    /** The bound phone, empty when none is bound. */
    @SerializedName("phone")
    private String phone;
    @SerializedName("is_set_password")
    private boolean setPassword;
    /** The verified age as text; "0" or empty when the real name is not verified. */
    @SerializedName("age")
    private String age;

    public String getPhone() {
        return phone;
    }

    public boolean isSetPassword() {
        return setPassword;
    }

    public String getAge() {
        return age;
    }
}
