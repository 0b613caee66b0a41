// Stand-in for the HuoSdk channel SDK's LogincallBack (com.huosdk.gamesdk.model): the signed-in user and its
// real-name record.
package com.huosdk.gamesdk.model;

public class LogincallBack {
    public String mem_id;
    public AuthInfo authInfo;

    public static class AuthInfo {
        public boolean isAuthentication;
        public String birthday;
    }
}
