/*
 * Declares the callbacks a login view offers: styling and formatting text, setting spanned rich
 * text, and reacting to agreement, policy, captcha, SMS-code, account-check and login-result
 * events. Every parameter is marked non-null.
 */
package com.quatetra.sdk.span;

import android.text.Spanned;
import android.widget.TextView;

import androidx.annotation.NonNull;

public interface LoginView {

    /**
     * Marker type with no members, passed to onAccountChecked.
     */
    public interface Event {
    }

    void applyTextStyle(@NonNull TextView textView);

    @NonNull
    String formatMessage(@NonNull String str);

    void setRichText(@NonNull TextView textView, @NonNull Spanned spanned);

    void showAgreement(@NonNull com.quatetra.sdk.agreement.AgreementConfig.Options options);

    void onLoginResult(@NonNull com.quatetra.sdk.result.LoginResult result);

    void bindLoginData(@NonNull com.quatetra.sdk.result.LoginResult result, @NonNull LoginBinder binder);

    void showLoginTab(@NonNull Element.Item item);

    void onSmsCodeSent(@NonNull LoginBinder.SmsCode smsCode);

    void onAccountChecked(@NonNull Event event);

    void onPolicyChanged(@NonNull PolicyConfig.Options options);

    void onCaptchaRequested(@NonNull com.quatetra.sdk.captcha.CaptchaConfig.Options options);
}
