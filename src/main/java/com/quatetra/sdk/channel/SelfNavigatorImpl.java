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
    public void switchToLogin() {
        FlowManager.LoginFlow.showTypeStep(holder, 2);
    }

    @Override
    public void switchToRegister() {
        FlowManager.LoginFlow.showTypeStep(holder, 1);
    }

    @Override
    public void dismiss() {
        FlowManager.LoginFlow.showAgreementStep(holder);
    }

    @Override
    public void onLoginSuccess(final boolean isAdult, final String username, User user, UserInfo info) {
        QiyuPrefs.setLoggedInUsername(holder.manager.getActivity(), username);
        // The username is saved and the user and session info are set before onUserLoaded runs, so
        // the callback already sees the new login. After that an adult goes through
        // checkAgeAndLogin, anyone else goes to the bind-phone step.
        holder.user = user;
        holder.manager.session.userInfo = info;
        ((SelfChannel.UserCallback)holder.manager.callbacks).onUserLoaded(holder.user);
        if(isAdult){
            holder.checkAgeAndLogin();
        }else{
            FlowManager.LoginFlow.showBindPhoneStep(holder, true);
        }
    }

    @Override
    public void openRegisterPage() {
        // This must be put into components before the fragment is shown, because
        // RegisterFragment.onViewCreated fetches its controller with
        // getComponent(RegisterView.class).
        holder.manager.components.put(RegisterFragment.RegisterView.class, new RegisterNavCallback(holder));
        holder.manager.showFragment(new RegisterFragment(), true, true);
    }

    @Override
    public void openAccountPage() {
        // This is the same pattern as openRegisterPage: the navigator is stored under its
        // interface key before the fragment is shown.
        holder.manager.components.put(RetrievePasswordFragment.RetrievePasswordNavigator.class, new LoginNavCallback(holder));
        holder.manager.showFragment(new RetrievePasswordFragment(), true, true);
    }
}
