/*
 * Builds a two-tab login dialog: phone plus captcha, and account plus password. Each tab is
 * wrapped in an inner panel that finds its views by resource name and attaches this package's
 * listeners. Those listeners call back into updateSubmitButtonState, which rereads whichever tab
 * isPhoneLogin marks as active and sets the submit button's opacity. onViewCreated must run before
 * onStart or onHiddenChanged, because both dereference the panels it creates. Saved credentials
 * are written only into fields that are empty, and one static countdown timer serves every
 * instance.
 */
package com.quatetra.sdk.login2;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quatetra.common.util.CaptchaCountdownTimer;
import com.quatetra.common.util.EditTextPwdVisibilityMediator;
import com.quatetra.common.util.ResourceUtils;
import com.quatetra.common.util.TextUtils;
import com.quatetra.common.util.TouchUtils;
import com.quatetra.sdk.channel.BaseDialogFragment;
import com.quatetra.sdk.internal.data.User;
import com.quatetra.sdk.loading.LoadingDialog;
import com.quatetra.sdk.self.data.QiyuPrefs;
import com.quatetra.sdk.self.data.UserInfo;

/**
 * 登录界面，包含手机验证码登录和账号密码登录。
 */
public class LoginFragment extends BaseDialogFragment {

    public RadioGroup tabGroup;
    public RadioButton phoneLoginRadio;
    public RadioButton accountLoginRadio;
    public View indicatorView;
    /**
     * Roots of the two tabs, handed to the panels, which look up all their child views inside
     * them.
     */
    public ViewGroup phoneLayout, accountLayout;
    public Button submitButton;
    public ImageView customerServiceIcon;
    public PhonePanel phonePanel;
    public AccountPanel accountPanel;
    /**
     * 标记当前是否选择手机验证码登录单选。
     */
    public boolean isPhoneLogin = true;
    /**
     * Resolved in onViewCreated through getComponent. The panels' listeners and spans reach it via
     * their fragment field to report clicks and successful logins.
     */
    public LoginCallback callback;
    /**
     * 发送验证码后的 60 秒倒计时，所有实例共用。
     */
    public static final CaptchaCountdownTimer captchaTimer = new CaptchaCountdownTimer(60L);

    /**
     * 登录回调接口。
     */
    public interface LoginCallback {

        /**
         * 点击了政策文本中的第一个链接。
         */
        void onPolicyClick();

        /**
         * 登录成功。
         *
         * @param nickname 登录时使用的手机号码或账号
         * @param user     token 所在的用户对象
         * @param userInfo 用户信息
         */
        void onLoginSuccess(boolean newcomer, String nickname, User user, UserInfo userInfo);

        /**
         * 用户点击客服图标。
         */
        void onCustomerServiceClick();

        /**
         * 点击注册文本。
         */
        void onRegisterClick();

        /**
         * 点击了用户协议。
         */
        void onAgreementClick();

        /**
         * 点击了忘记密码文本。
         */
        void onForgotPasswordClick();
    }

    /**
     * Layout resource name reported to the base class; every view name looked up in onViewCreated
     * and in the panels must exist in this layout.
     */
    @Override
    public String getLayoutName() {
        return "qy2_fragment_login";
    }

    // 重新显示时恢复已保存的手机号和账号密码
    @Override
    public void onHiddenChanged(boolean hidden) {
        // The super call is kept first so the base class sees the change before the fields are
        // touched.
        super.onHiddenChanged(hidden);
        // Restores only when becoming visible. The phone is refilled only if the field is empty,
        // so typed text survives, while restoreSavedAccount applies its own both-fields-empty
        // rule.
        if (!hidden) {
            Context context = phonePanel.root.getContext();
            if (TextUtils.isEmpty(phonePanel.phoneInput.getText())) {
                String savedPhone = QiyuPrefs.getLoggedInPhone(context);
                phonePanel.phoneInput.setText(savedPhone);
            }
            accountPanel.restoreSavedAccount();
        }
    }

    @Override
    public void onStart() {
        // Repeats the restore from onHiddenChanged so the fields are also filled on first display.
        // It needs the panels from onViewCreated to exist.
        super.onStart();
        Context context = phonePanel.root.getContext();
        if (TextUtils.isEmpty(phonePanel.phoneInput.getText())) {
            String savedPhone = QiyuPrefs.getLoggedInPhone(context);
            phonePanel.phoneInput.setText(savedPhone);
        }
        accountPanel.restoreSavedAccount();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        callback = getComponent(LoginCallback.class);
        // Needs arguments to be set. A missing initial_ui key reads as 0 and selects the phone
        // tab, and a value other than 0 or 1 leaves tab selection to the layout's defaults.
        int tabIndex = getArguments().getInt("initial_ui");
        tabGroup = (RadioGroup) findViewByName("rg");
        phoneLoginRadio = (RadioButton) findViewByName("phone_login");
        accountLoginRadio = (RadioButton) findViewByName("account_login");
        phoneLayout = (ViewGroup) findViewByName("layout_phone_login");
        accountLayout = (ViewGroup) findViewByName("layout_account_login");
        submitButton = (Button) findViewByName("btn_submit");
        indicatorView = findViewByName("indicator_active");
        customerServiceIcon = (ImageView) findViewByName("iv_customer_service");
        // The panels are built only after their layouts are found, because their constructors
        // search inside these roots and attach listeners at once.
        phonePanel = new PhonePanel(phoneLayout);
        accountPanel = new AccountPanel(accountLayout);
        tabGroup.setOnCheckedChangeListener(new TabCheckedListener(this));
        submitButton.setOnClickListener(new LoginClickListener(this, 2000L));
        customerServiceIcon.setOnClickListener(new CustomerServiceClickListener(this));
        // 根据初始参数选中对应的 tab
        if (tabIndex == 0) {
            // Deferred so the tab and indicator have been measured when SelectTabRunnable centres
            // the indicator; during onViewCreated their widths are not yet known.
            this.selectTabDeferred(phoneLoginRadio);
        } else if (tabIndex == 1) {
            this.selectTabDeferred(accountLoginRadio);
            // Also checked immediately, so the account tab is already active before the posted
            // runnable runs.
            accountLoginRadio.setChecked(true);
        }
    }

    /**
     * 通过指示器视图 post，延迟选中 tab。
     */
    public final void selectTabDeferred(View v) {
        // The runnable executes later on the UI thread rather than now, so getX and getWidth
        // inside it read laid-out values.
        indicatorView.post(new SelectTabRunnable(this, v));
    }

    public static String getStringByName(LoginFragment that, String name) {
        // Needs the fragment's view to exist. The name is first turned into a resource id and then
        // loaded as text.
        Context context = that.getView().getContext();
        return context.getString(ResourceUtils.getString(context, name));
    }

    /**
     * 手机号验证码登录界面相关逻辑。
     */
    public class PhonePanel implements PhoneLoginView {
        /**
         * Layout that holds every phone-tab view; its context is used for resources, preferences
         * and toasts.
         */
        public final ViewGroup root;
        /**
         * 外部 fragment，供监听器访问。
         */
        public final LoginFragment fragment = LoginFragment.this;
        /**
         * 登录使用的手机号，登录成功后保存。
         */
        public String savedPhone;
        public EditText phoneInput;
        public EditText captchaInput;
        public Button sendCaptchaButton;
        public CheckBox policyCheckBox;
        public TextView policyText;
        /**
         * Shared with the request listeners, which cast its presenter field back to PhonePanel to
         * reach these views.
         */
        public QuickLoginPresenterHolder phonePresenter;

        public PhonePanel(ViewGroup root) {
            this.root = root;
            // Created before the views are looked up, so the holder exists when listeners built
            // below receive this panel.
            phonePresenter = new QuickLoginPresenterHolder(this);
            phoneInput = (EditText) root.findViewById(ResourceUtils.getId(root.getContext(), "et_phone"));
            CheckBox clearPhoneButton = (CheckBox) root.findViewById(ResourceUtils.getId(root.getContext(), "cb_phone_clear"));
            captchaInput = (EditText) root.findViewById(ResourceUtils.getId(root.getContext(), "et_captcha"));
            sendCaptchaButton = (Button) root.findViewById(ResourceUtils.getId(root.getContext(), "btn_send_captcha"));
            policyCheckBox = (CheckBox) root.findViewById(ResourceUtils.getId(root.getContext(), "cb_policy"));
            policyText = (TextView) root.findViewById(ResourceUtils.getId(root.getContext(), "tv_policy"));
            Context context = root.getContext();
            String segment1 = context.getString(ResourceUtils.getString(context, "qy2_policy_login_phone_clickable_seg1"));
            String segment2 = context.getString(ResourceUtils.getString(context, "qy2_policy_login_phone_clickable_seg2"));
            String policy = context.getString(ResourceUtils.getString(context, "qy2_policy_login_phone"));
            // indexOf gives the first occurrence or -1. A segment missing from the policy text
            // makes setSpan throw, so both segments must appear verbatim in it.
            int offset1 = policy.indexOf(segment1);
            int offset2 = policy.indexOf(segment2);
            SpannableString spannableString = new SpannableString(policy);
            // The span covers offset to offset plus length. For example, a segment starting at 5
            // with 4 characters spans 5 to 9, and the agreement span is placed the same way.
            spannableString.setSpan(new PolicyClickableSpan(this), offset1, offset1 + segment1.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new AgreementClickableSpan(this), offset2, offset2 + segment2.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            // Without LinkMovementMethod the TextView would not route taps to the clickable spans.
            policyText.setMovementMethod(LinkMovementMethod.getInstance());
            policyText.setText(spannableString);
            // The two watchers keep the clear box and the submit button in step with what is
            // typed.
            phoneInput.addTextChangedListener(new CheckBoxVisibilityWatcher(this, clearPhoneButton));
            captchaInput.addTextChangedListener(new CaptchaInputWatcher(this));
            clearPhoneButton.setOnClickListener(new ClearPhoneClickListener(this));
            // Ticking or clearing the policy box changes whether the phone tab counts as complete,
            // so it refreshes the submit button.
            policyCheckBox.setOnCheckedChangeListener(new PhoneCheckedListener(this));
            // 倒计时显示在发送验证码按钮上
            captchaTimer.setTextView(sendCaptchaButton);
            // 倒计时文本大小使用 qy2_sp_16
            captchaTimer.setCountdownTextSize(context.getResources().getDimension(ResourceUtils.getDimen(context, "qy2_sp_16")));
            // The shared static timer was just pointed at this panel's button, so the most
            // recently built panel is the one whose button shows the countdown.
            sendCaptchaButton.setOnClickListener(new SendCaptchaClickListener(this, 3000L, context));
            // 扩大勾选框的触摸区域
            TouchUtils.expandTouchableArea(policyCheckBox, new TouchUtils.SimpleTouchableAreaCallback());
        }

        /**
         * Dismisses the loading dialog before the toast. A null, empty or whitespace-only message
         * is replaced by a fixed fallback; for example, three spaces give the fallback, while " a
         * " is shown as is.
         */
        public void showLoginError(String msg) {
            Context context = root.getContext();
            LoadingDialog.dismissLoading();
            Toast.makeText(context, TextUtils.isEmpty(msg) || msg.matches("\\s*") ? "登录失败" : msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 账号密码登录界面相关逻辑。
     */
    public class AccountPanel implements AccountLoginView {
        public final ViewGroup root;
        /**
         * 外部 fragment，供监听器访问。
         */
        public final LoginFragment fragment = LoginFragment.this;
        public EditText accountInput;
        public EditText passwordInput;
        public TextView registerText;
        public TextView retrievePasswordText;
        /**
         * Built around this panel, as the phone tab's holder is, for the account login flow.
         */
        public LoginPresenterHolder accountPresenter;
        public String savedAccount;
        public String savedPassword;

        public AccountPanel(ViewGroup root) {
            this.root = root;
            // Created before the views are looked up, so listeners built below can reach the
            // holder through this panel.
            accountPresenter = new LoginPresenterHolder(this);
            accountInput = (EditText) root.findViewById(ResourceUtils.getId(root.getContext(), "et_account"));
            CheckBox clearButton = (CheckBox) root.findViewById(ResourceUtils.getId(root.getContext(), "cb_account_clear"));
            passwordInput = (EditText) root.findViewById(ResourceUtils.getId(root.getContext(), "et_password"));
            CheckBox passwordVisibility = (CheckBox) root.findViewById(ResourceUtils.getId(root.getContext(), "cb_pwd_visibility"));
            registerText = (TextView) root.findViewById(ResourceUtils.getId(root.getContext(), "tv_register"));
            retrievePasswordText = (TextView) root.findViewById(ResourceUtils.getId(root.getContext(), "tv_retrieve_password"));

            EditTextPwdVisibilityMediator.mediate(passwordInput, passwordVisibility);
            // Both watchers refresh the submit button; the account watcher also shows or hides the
            // clear box.
            accountInput.addTextChangedListener(new AccountUsernameWatcher(this, clearButton));
            passwordInput.addTextChangedListener(new AccountPasswordWatcher(this));
            clearButton.setOnClickListener(new ClearAccountClickListener(this));
            registerText.setOnClickListener(new RegisterClickListener(this));
            retrievePasswordText.setOnClickListener(new ForgotPasswordClickListener(this));
        }

        /**
         * 账号和密码都为空时，恢复已保存的账号密码。
         */
        public void restoreSavedAccount() {
            Context context = root.getContext();
            String[] account = QiyuPrefs.getLoggedInAccountPwd(context);
            // Uses the stored value only when it has at least two entries, index 0 as the account
            // and index 1 as the password. A null or shorter array leaves the fields untouched.
            if (account != null && account.length >= 2) {
                // Both fields must be empty. If the user has typed into either one, nothing is
                // overwritten, so a half-entered login is kept.
                if (TextUtils.isEmpty(accountInput.getText()) && TextUtils.isEmpty(passwordInput.getText())) {
                    accountInput.setText(account[0]);
                    passwordInput.setText(account[1]);
                }
            }
        }

        /**
         * Same rule as the phone panel's version: the loading dialog is closed first, and a blank
         * message falls back to a fixed text.
         */
        public void showLoginError(String msg) {
            Context context = root.getContext();
            LoadingDialog.dismissLoading();
            Toast.makeText(context, TextUtils.isEmpty(msg) || msg.matches("\\s*") ? "登录失败" : msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only the button's alpha changes, with 1.0 when the active tab is complete and 0.5 otherwise.
     * For example, on the phone tab with the box ticked, a phone entered and the captcha empty,
     * the result is 0.5.
     */
    public static void updateSubmitButtonState(LoginFragment that) {
        boolean valid;
        if (that.isPhoneLogin) {
            valid = that.phonePanel.policyCheckBox.isChecked()
                    && that.phonePanel.phoneInput.getText().length() > 0
                    && that.phonePanel.captchaInput.getText().length() > 0;
        } else {
            // TextView.length gives the same count as getText().length, so both fields just need
            // at least one character.
            valid = that.accountPanel.accountInput.length() > 0
                    && that.accountPanel.passwordInput.length() > 0;
        }
        that.submitButton.setAlpha(valid ? 1.0F : 0.5F);
    }

    /**
     * Returns its argument unchanged and does not refresh the submit button itself.
     */
    public static boolean setPhoneLoginSelected(LoginFragment that, boolean checked) {
        that.isPhoneLogin = checked;
        return checked;
    }

    /**
     * 选中 tab，并把指示条移到该 tab 下方居中。
     */
    public static class SelectTabRunnable implements Runnable {
        /**
         * Target fragment; its indicator and tab group positions are read when the runnable runs.
         */
        public final LoginFragment fragment;
        public final View tab;

        public SelectTabRunnable(LoginFragment fragment, View tab) {
            this.fragment = fragment;
            this.tab = tab;
        }

        @Override
        public void run() {
            ((RadioButton) tab).setChecked(true);
            View indicator = fragment.indicatorView;
            // The tab's x is relative to the group, so the group's x is added, and half the width
            // difference centres the indicator. For example, group x 20, tab x 100, tab width 200
            // and indicator width 80 give 20 + 100 + 60 = 180.
            indicator.setX(fragment.tabGroup.getX() + tab.getX() + (tab.getWidth() - indicator.getWidth()) / 2f);
        }
    }
}
