package com.quatetra.sdk.channel;

import com.quatetra.sdk.login.RetrievePasswordFragment;

/**
 * 找回密码fragment动作适配器
 */
public class RetrievePasswordNavCallback implements RetrievePasswordFragment.RetrievePasswordNavigator {

    public final FlowManager.LoginFlow holder;

    public RetrievePasswordNavCallback(FlowManager.LoginFlow holder) {
        this.holder = holder;
    }

    /**
     * Back pops this fragment. Customer service opens the same page that the register
     * adapter uses.
     */
    @Override
    public void goBack() {
        FlowManager.popFragment(holder.flowManager);
    }

    @Override
    public void openCustomerService() {
        FlowManager.LoginFlow.showCustomerService(holder);
    }

}
