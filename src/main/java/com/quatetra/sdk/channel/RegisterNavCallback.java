/*
 * Adapts the register fragment's two navigation actions to a LoginFlow. A login request pops the
 * current fragment off the holder's flow manager, and customer service opens through the flow.
 */
package com.quatetra.sdk.channel;

import com.quatetra.sdk.register.RegisterFragment;

/**
 * 注册Fragment动作适配器
 */
public class RegisterNavCallback implements RegisterFragment.RegisterView {

    public final FlowManager.LoginFlow holder;

    public RegisterNavCallback(FlowManager.LoginFlow holder) {
        this.holder = holder;
    }

    @Override
    public void onLoginRequested() {
        FlowManager.popFragment(holder.flowManager);
    }

    @Override
    public void onCustomerService() {
        FlowManager.LoginFlow.showCustomerService(holder);
    }
}
