package com.quatetra.sdk.internal.data;

/**
 * The server's reply: {"code": 200, "msg": "...", "data": ...}. 200 is success; 101 on the
 * single sign-on check means the session ended.
 */
public class Result<T> {
    private Integer code;
    private String msg;
    private T data;

    public Integer getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
