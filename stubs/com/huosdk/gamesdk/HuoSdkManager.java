// Stand-in for the HuoSdk channel SDK's HuoSdkManager (com.huosdk.gamesdk): a plain local sign-in and billing
// service. Sign-in needs a successful init and signs in a user the stand-in makes itself, not real-name verified
// unless setRealName says otherwise. An order answers unpaid (an error) unless a test's own setPayResult call sets
// the next order paid or cancelled. Answers come at once, on the caller's thread.
package com.huosdk.gamesdk;

import android.app.Activity;

import com.huosdk.gamesdk.listener.OnInitSdkListener;
import com.huosdk.gamesdk.listener.OnLoginListener;
import com.huosdk.gamesdk.listener.OnLogoutListener;
import com.huosdk.gamesdk.listener.OnPaymentListener;
import com.huosdk.gamesdk.listener.SubmitRoleInfoCallBack;
import com.huosdk.gamesdk.model.CustomPayParam;
import com.huosdk.gamesdk.model.LoginErrorMsg;
import com.huosdk.gamesdk.model.LogincallBack;
import com.huosdk.gamesdk.model.PaymentCallbackInfo;
import com.huosdk.gamesdk.model.PaymentErrorMsg;
import com.huosdk.gamesdk.model.RoleInfo;

import java.util.ArrayList;
import java.util.List;

public class HuoSdkManager {
    public static final int UNPAID = 0, PAID = 1, CANCELLED = 2;
    private static HuoSdkManager instance;

    private final List<OnLoginListener> loginListeners = new ArrayList<>();
    private final List<OnLogoutListener> logoutListeners = new ArrayList<>();
    private boolean inited;
    private int orientation;
    private int lastUserId = 10000;
    private LogincallBack user;
    private boolean authenticated;
    private String birthday = "";
    private int payResult = UNPAID;
    /** The last order shown on the pay screen and the last role reported. */
    public CustomPayParam lastOrder;
    public RoleInfo lastRole;

    public static synchronized HuoSdkManager getInstance() {
        if (instance == null) instance = new HuoSdkManager();
        return instance;
    }

    public void initSdk(Activity activity, OnInitSdkListener listener) {
        inited = activity != null && !activity.isFinishing();
        if (inited) {
            listener.initSuccess("200", "init ok");
        } else {
            listener.initError("-1", "no running activity");
        }
    }

    public void setScreenOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void addLoginListener(OnLoginListener listener) {
        loginListeners.add(listener);
    }

    public void addLogoutListener(OnLogoutListener listener) {
        logoutListeners.add(listener);
    }

    /** The real-name record of the users that sign in from now on (birthday "" when none was given). */
    public void setRealName(boolean authenticated, String birthday) {
        this.authenticated = authenticated;
        this.birthday = birthday;
    }

    public void showLogin(boolean auto) {
        if (!inited) {
            for (OnLoginListener l : loginListeners) l.loginError(new LoginErrorMsg("sdk not initialised"));
            return;
        }
        if (user == null) {
            user = new LogincallBack();
            user.mem_id = String.valueOf(++lastUserId);
            user.authInfo = new LogincallBack.AuthInfo();
            user.authInfo.isAuthentication = authenticated;
            user.authInfo.birthday = birthday;
        }
        for (OnLoginListener l : loginListeners) l.loginSuccess(user);
    }

    public void logout() {
        String id = user == null ? null : user.mem_id;
        user = null;
        for (OnLogoutListener l : logoutListeners) {
            if (id != null) l.logoutSuccess(1, "200", "user " + id + " signed out");
            else l.logoutError(1, "-1", "no user signed in");
        }
    }

    /** A test's own call: how the next order is answered (UNPAID, PAID or CANCELLED). */
    public void setPayResult(int result) {
        payResult = result;
    }

    public void showPay(CustomPayParam order, OnPaymentListener listener) {
        lastOrder = order;
        int result = payResult;
        payResult = UNPAID;
        if (result == PAID) {
            listener.paymentSuccess(new PaymentCallbackInfo("order " + order.cp_order_id + " paid"));
        } else if (result == CANCELLED) {
            listener.paymentError(new PaymentErrorMsg(-2, "order " + order.cp_order_id + " cancelled"));
        } else {
            listener.paymentError(new PaymentErrorMsg(-1, "order " + order.cp_order_id + " unpaid"));
        }
    }

    public void setRole(RoleInfo role, SubmitRoleInfoCallBack callBack) {
        lastRole = role;
        if (user == null) {
            callBack.submitFail("no user signed in");
        } else {
            callBack.submitSuccess();
        }
    }

    /** Releases the SDK: listeners, init state and the signed-in user are dropped. */
    public void recycle() {
        loginListeners.clear();
        logoutListeners.clear();
        inited = false;
        user = null;
        payResult = UNPAID;
    }
}
