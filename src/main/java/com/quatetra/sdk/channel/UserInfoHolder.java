/*
 * Holds the current user's info, read by FlowManager's bind-phone and real-name checks.
 */
package com.quatetra.sdk.channel;

import com.quatetra.sdk.self.data.UserInfo;

public class UserInfoHolder {

  public UserInfo userInfo;

}
