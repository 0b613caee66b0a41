/*
 * Closes a notice by popping the fragment stack of the FlowManager reached through the given login
 * callback's flow.
 */
package com.quatetra.sdk.channel;

import com.quatetra.sdk.notice.NoticeFragment;

public class FlowDismissListener implements NoticeFragment.CloseListener {

  public final LoginStateCallback callback;

  public FlowDismissListener(LoginStateCallback callback) {
    this.callback = callback;
  }

  @Override
  public void onClose() {
    FlowManager.popFragment(callback.flow.flowManager);
  }
}
