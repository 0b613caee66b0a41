/*
 * Shows the account registration dialog: a form with account, password and confirmation fields,
 * and a success panel that replaces the form once the server accepts the registration. When the
 * view is created, it takes its navigation controller from getComponent, builds a presenter around
 * itself, looks up the widgets by resource name and wires the click listeners, which read this
 * fragment's public fields back. Tapping submit runs RegisterSubmitListener, whose result listener
 * switches the two layouts or writes into errorText. The back icon, the login button and the
 * system back key all ask the controller to go to login.
 */
package com.quatetra.sdk.register;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatetra.common.util.EditTextPwdVisibilityMediator;
import com.quatetra.common.util.ResourceUtils;
import com.quatetra.sdk.channel.BaseDialogFragment;

/**
 * 注册
 */
public class RegisterFragment extends BaseDialogFragment implements RegisterContract {

    //注册表单
    public ImageView backIcon;
    public TextView titleText;
    public ImageView customerServiceIcon;
    public RelativeLayout registerLayout;
    public EditText accountEdit;
    public EditText passwordEdit;
    public EditText passwordConfirmEdit;
    public CheckBox pwdVisibilityBox;
    public CheckBox pwdConfirmVisibilityBox;
    public TextView errorText;
    public Button submitButton;
    //注册成功
    public LinearLayout successLayout;
    public Button showLoginButton;

    /**
     * Assigned in onViewCreated from getComponent. The back, login and customer service handlers
     * and onBackPressedAction all call it.
     */
    public RegisterView controller;
    /**
     * Created in onViewCreated and passed on to RegisterResultListener, which casts the
     * presenter's view back to this fragment to reach the widgets.
     */
    public RegisterPresenter presenter;

    @Override
    public String getLayoutName() {
        return "qy2_fragment_register";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //初始化依赖
        controller = getComponent(RegisterView.class);
        presenter = new RegisterPresenter(this);
        //查找表单
        FrameLayout titleLayout = (FrameLayout) findViewByName("fl_title");
        backIcon = titleLayout.findViewById(ResourceUtils.getId(titleLayout.getContext(), "iv_back"));
        titleText = titleLayout.findViewById(ResourceUtils.getId(titleLayout.getContext(), "tv_title"));
        customerServiceIcon = titleLayout.findViewById(ResourceUtils.getId(titleLayout.getContext(), "iv_customer_service"));
        registerLayout = (RelativeLayout) findViewByName("rl_register");
        accountEdit = (EditText) findViewByName("et_account");
        passwordEdit = (EditText) findViewByName("et_password");
        passwordConfirmEdit = (EditText) findViewByName("et_password_confirm");
        pwdVisibilityBox = (CheckBox) findViewByName("cb_pwd_visibility");
        pwdConfirmVisibilityBox = (CheckBox) findViewByName("cb_pwd_cfm_visibility");
        errorText = (TextView) findViewByName("tv_error");
        submitButton = registerLayout.findViewById(ResourceUtils.getId(registerLayout.getContext(), "btn_submit"));
        successLayout = (LinearLayout) findViewByName("ll_register_success");
        showLoginButton = successLayout.findViewById(ResourceUtils.getId(successLayout.getContext(), "btn_show_login"));
        //初始化数据
        titleText.setText("账号注册");
        customerServiceIcon.setVisibility(View.VISIBLE);
        // Pairs each password field with its own visibility checkbox, so the two fields are
        // toggled independently.
        EditTextPwdVisibilityMediator.mediate(passwordEdit, pwdVisibilityBox);
        EditTextPwdVisibilityMediator.mediate(passwordConfirmEdit, pwdConfirmVisibilityBox);
        //后绑定
        final Context context = backIcon.getContext();
        //返回键绑定
        backIcon.setOnClickListener(new BackClickListener(this));
        //去登录绑定
        showLoginButton.setOnClickListener(new ShowLoginClickListener(this));
        //注册按钮
        submitButton.setOnClickListener(new RegisterSubmitListener(this, context));
        //客服图标绑定
        customerServiceIcon.setOnClickListener(new CustomerServiceClickListener(this));
    }

    /**
     * The system back key behaves like the back icon and asks the controller to return to login.
     */
    @Override
    public void onBackPressedAction() {
        controller.onLoginRequested();
    }

    //view
    public interface RegisterView {
        //前往登录
        void onLoginRequested();
        //客服按钮
        void onCustomerService();
    }

}
