package com.quatetra.sdk.channel;

import com.quatetra.sdk.internal.data.User;
import com.quatetra.sdk.login.RetrievePasswordFragment;
import com.quatetra.sdk.login2.LoginFragment;
import com.quatetra.sdk.register.RegisterFragment;
import com.quatetra.sdk.self.data.QiyuPrefs;
import com.quatetra.sdk.self.data.UserInfo;

/**
 * 登录动作适配器
 */
public class SelfNavigatorImpl implements LoginFragment.LoginCallback {

    /**
     * The flow object is shared with every adapter this class creates, so steps started from the
     * login, register and retrieve-password screens all act on the same login flow.
     */
    public final FlowManager.LoginFlow holder;

    public SelfNavigatorImpl(FlowManager.LoginFlow holder){
        this.holder = holder;
    }

    @Override
    public void onPolicyClick() {
        FlowManager.LoginFlow.showPolicyViewer(holder, 2);
    }

    @Override
    public void onAgreementClick() {
        FlowManager.LoginFlow.showPolicyViewer(holder, 1);
    }

    @Override
    public void onCustomerServiceClick() {
        FlowManager.LoginFlow.showCustomerService(holder);
    }

    @Override
    public void onLoginSuccess(final boolean isAdult, final String username, User user, UserInfo info) {
        QiyuPrefs.setLoggedInUsername(holder.flowManager.getActivity(), username);
        // The username is saved and the user and session info are set before startSessionCheck runs, so
        // the callback already sees the new login. After that an adult goes through
        // checkRealName, anyone else goes to the bind-phone step.
        holder.user = user;
        holder.flowManager.userHolder.userInfo = info;
        holder.flowManager.callbacks.startSessionCheck(holder.user);
        if(isAdult){
            holder.checkRealName();
        }else{
            FlowManager.LoginFlow.showBindPhone(holder, true);
        }
    }

    @Override
    public void onRegisterClick() {
        // This must be put into listeners before the fragment is shown, because
        // RegisterFragment.onViewCreated fetches its controller with
        // getComponent(RegisterView.class).
        holder.flowManager.listeners.put(RegisterFragment.RegisterView.class, new RegisterNavCallback(holder));
        holder.flowManager.showFragment(new RegisterFragment(), true, true);
    }

    @Override
    public void onForgotPasswordClick() {
        // This is the same pattern as onRegisterClick: the navigator is stored under its
        // interface key before the fragment is shown.
        holder.flowManager.listeners.put(RetrievePasswordFragment.RetrievePasswordNavigator.class, new RetrievePasswordNavCallback(holder));
        holder.flowManager.showFragment(new RetrievePasswordFragment(), true, true);
    }
}
