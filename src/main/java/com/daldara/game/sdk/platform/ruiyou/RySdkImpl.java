/*
 * Adapts the HuoSdkManager channel SDK to the IPlatformSdk and IPlatformSdkLifecycle interfaces:
 * each game request becomes a HuoSdkManager call, and the SDK's asynchronous results come back as
 * numeric codes. Each code goes to the PlatformCallBackListener or SDKCallBackListener stored for
 * that operation. initPlatformSdk must run first, because it registers the login and logout
 * listeners; those listeners and the payment listener read callback fields that loginPlatformSdk,
 * payPlatformSdk and setOnLogoutListener fill in later. mUid records whether a user is logged in,
 * and the single RoleInfo mRi is rewritten by both payment and role reporting. The lifecycle hooks
 * do nothing except onDestroy, which recycles the SDK.
 */
package com.daldara.game.sdk.platform.ruiyou;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.huosdk.gamesdk.HuoSdkManager;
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
import com.daldara.game.sdk.SDKCallBackListener;
import com.daldara.game.sdk.DaldaRaSdkSetting;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.data.bean.GameRoleInfo;
import com.daldara.game.sdk.platform.IPlatformSdk;
import com.daldara.game.sdk.platform.IPlatformSdkLifecycle;
import com.daldara.game.sdk.platform.PayData;
import com.daldara.game.sdk.platform.PlatformCallBackListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

public class RySdkImpl implements IPlatformSdk, IPlatformSdkLifecycle {
    /**
     * Log tag used by every message in this class.
     */
    public static final String TAG = "睿游SDK";

    /**
     * Activity from the latest initPlatformSdk, loginPlatformSdk or payPlatformSdk call; the exit
     * dialog finishes this one, not the Activity passed to exitGame.
     */
    private Activity mActivity;
    /**
     * Channel member id from the last loginSuccess, or null after a logout; loginPlatformSdk uses
     * it to choose between showing the login UI and logging out.
     */
    private String mUid;
    /**
     * Each of these three is overwritten on every call of its operation, so an SDK result always
     * goes to the listener of the most recent request.
     */
    private PlatformCallBackListener mInitPlatformCallBackListener;
    private PlatformCallBackListener mLoginPlatformCallBackListener;
    private PlatformCallBackListener mPayPlatformCallBackListener;
    /**
     * Set by setOnLogoutListener and sent code 215 when the SDK reports a successful logout.
     */
    private SDKCallBackListener mOnLogSwitchListener;
    private SDKCallBackListener mOnAuthenticationListener;
    private SDKCallBackListener mOnExitGameListener;
    /**
     * Taken from the "isPortrait" key of assets/channel_params.json; it stays false when that file
     * can't be read or parsed.
     */
    private boolean mIsPortrait = false;

    /**
     * One payment listener is passed to every showPay call; it reports 6 on success, 7 when the
     * error code is -2 (cancel) and 8 for any other error.
     */
    private final OnPaymentListener mPayListener = new OnPaymentListener() {
        @Override
        public void paymentSuccess(PaymentCallbackInfo paymentCallbackInfo) {
            Log.d(TAG, "onPaySuccess: 支付成功: " + paymentCallbackInfo.msg);
            mPayPlatformCallBackListener.callBack(6, "支付成功", false);
        }

        @Override
        public void paymentError(PaymentErrorMsg paymentErrorMsg) {
            Log.d(TAG, "onPayFailure: 支付失败或取消: " + paymentErrorMsg.msg);
            if (paymentErrorMsg.code == -2) {
                mPayPlatformCallBackListener.callBack(7, "支付取消", false);
            } else {
                mPayPlatformCallBackListener.callBack(8, "支付失败", false);
            }
        }
    };
    /**
     * Shared role record, overwritten field by field by payPlatformSdk and commitGameRole;
     * payPlatformSdk never sets onlineTime, so a payment carries the time stamped by the last
     * commitGameRole.
     */
    private final RoleInfo mRi = new RoleInfo();

    /**
     * Reads the channel parameters, starts SDK init (reported as 1 on success or 2 on error),
     * copies the activity's orientation and registers the login and logout listeners that later
     * calls depend on.
     */
    @Override
    public void initPlatformSdk(Activity activity, DaldaRaSdkSetting daldaRaSdkSetting,
                                PlatformCallBackListener platformCallBackListener) {
        Log.d(TAG, "initPlatformSdk");
        this.mActivity = activity;
        this.mInitPlatformCallBackListener = platformCallBackListener;
        try {
            InputStream in = activity.getAssets().open("channel_params.json");
            // The "\A" delimiter matches only at the start of input, so next() returns the whole
            // file as one string.
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            String json = scanner.next();
            scanner.close();
            JsonObject params = new JsonParser().parse(json).getAsJsonObject();
            mIsPortrait = params.getAsJsonPrimitive("isPortrait").getAsBoolean();
        } catch (IOException e) {
            Log.e(TAG, "initPlatformSdk: 初始化失败: 找不到 assets/channel_params.json 文件。", e);
        } catch (JsonSyntaxException e) {
            Log.e(TAG, "initPlatformSdk: 初始化失败: 无法解析 assets/channel_params.json 文件。", e);
        }
        HuoSdkManager.getInstance().initSdk(this.mActivity, new OnInitSdkListener() {
            @Override
            public void initSuccess(String code, String message) {
                Log.d(TAG, "initSuccess: " + code + " " + message);
                mInitPlatformCallBackListener.callBack(1, "SDK初始化成功", false);
            }

            @Override
            public void initError(String code, String message) {
                Log.d(TAG, "initError: " + code + " " + message);
                mInitPlatformCallBackListener.callBack(2, "SDK初始化失败", false);
            }
        });
        // The orientation comes from the activity's requested orientation, not from mIsPortrait.
        HuoSdkManager.getInstance().setScreenOrientation(this.mActivity.getRequestedOrientation());
        // Registered once, here; results go to whichever listener the latest loginPlatformSdk
        // stored, as code 3 with JSON on success or 5 on failure.
        HuoSdkManager.getInstance().addLoginListener(new OnLoginListener() {
            @Override
            public void loginSuccess(LogincallBack logincallBack) {
                mUid = logincallBack.mem_id;

                // Age rule: "1" when the account is not authenticated, "2" when it is
                // authenticated but the birthday is empty, otherwise the value SdkManager.getAge
                // derives from the birthday.
                String age = "1";
                if (logincallBack.authInfo.isAuthentication) {
                    if (logincallBack.authInfo.birthday.isEmpty()) {
                        age = "2";
                    } else {
                        age = SdkManager.getAge(logincallBack.authInfo.birthday);
                    }
                }
                Log.e(TAG, "loginSuccess: age" + age);


                // Payload sent with code 3, e.g. {"channel_user_id":"123","channel_user_age":"2"}
                // for member 123 who is authenticated with no birthday.
                JsonObject jsData = new JsonObject();
                jsData.addProperty("channel_user_id", mUid);
                jsData.addProperty("channel_user_age", age);

                mLoginPlatformCallBackListener.callBack(3, jsData.toString(), false);
                Log.d(TAG, "onSuccess: 登录成功");
            }

            @Override
            public void loginError(LoginErrorMsg loginErrorMsg) {
                Log.d(TAG, "onLoginFailed: 登录失败: " + loginErrorMsg.msg);
                mLoginPlatformCallBackListener.callBack(5, "登录失败", false);
            }
        });
        HuoSdkManager.getInstance().addLogoutListener(new OnLogoutListener() {
            @Override
            public void logoutSuccess(int i, String s, String s1) {
                Log.d(TAG, "onSwitchAccount: 退出账号: " + s + " " + s1);
                // Clearing the uid makes the next loginPlatformSdk show the login UI instead of
                // logging out again.
                mUid = null;
                mOnLogSwitchListener.callBack(215, "退出账号成功");
            }

            // A failed logout is only logged; mUid stays set and no callback is made.
            @Override
            public void logoutError(int i, String s, String s1) {
                Log.d(TAG, "onSwitchAccount: 退出账号失败: " + s + " " + s1);
            }
        });
    }

    /**
     * Acts as a toggle: with no uid it shows the login UI, and with a uid it logs out and clears
     * the uid. The logout listener then reports 215 and no login UI is shown, so a further call is
     * needed to log in.
     */
    @Override
    public void loginPlatformSdk(Activity activity, DaldaRaSdkSetting daldaRaSdkSetting,
                                 PlatformCallBackListener platformCallBackListener) {
        Log.d(TAG, "loginPlatformSdk");
        this.mActivity = activity;
        this.mLoginPlatformCallBackListener = platformCallBackListener;
        if (mUid == null) {
            HuoSdkManager.getInstance().showLogin(false);
        } else {
            HuoSdkManager.getInstance().logout();
            mUid = null;
        }
    }

    @Override
    public void payPlatformSdk(Activity activity, PayData payData, DaldaRaSdkSetting daldaRaSdkSetting,
                               PlatformCallBackListener platformCallBackListener) {
        // The result arrives later through mPayListener, which reports to the listener stored
        // below.
        Log.d(TAG, "payPlatformSdk: " + payData);
        this.mActivity = activity;
        this.mPayPlatformCallBackListener = platformCallBackListener;

        // A role level or VIP that is null, empty or contains a non-digit is replaced with "1" or "0"
        // before parsing.
        if (payData.getRoleLevel() == null || !payData.getRoleLevel().matches("\\d+")) payData.setRoleLevel("1");
        // Values that pass the digit check can still be too large for an int, e.g. "99999999999",
        // and then the parseInt calls below throw NumberFormatException.
        if (payData.getRoleVip() == null || !payData.getRoleVip().matches("\\d+")) payData.setRoleVip("0");
        // Role data for the payment is written into the shared mRi; event 5 is the same event
        // commitGameRole uses for upload type 1 and unknown types.
        mRi.setServer_id(payData.getServerId());
        mRi.setServer_name(payData.getServerName());
        mRi.setRole_id(payData.getRoleId());
        mRi.setRole_name(payData.getRoleName());
        mRi.setRole_level(Integer.parseInt(payData.getRoleLevel()));
        mRi.setRole_vip(Integer.parseInt(payData.getRoleVip()));
        mRi.setEvent(5);

        CustomPayParam cpp = new CustomPayParam();
        // The game's order number is sent twice, as the cp order id and as the ext field, so both
        // carry the same value, e.g. "BR1001".
        cpp.setCp_order_id(payData.getBoRanOrderNum());
        cpp.setProduct_price(payData.getMoney());
        cpp.setProduct_id(payData.getProductId());
        cpp.setProduct_name(payData.getProductName());
        cpp.setProduct_desc(payData.getProductDec());
        cpp.setExt(payData.getBoRanOrderNum());
        cpp.setRole(mRi);
        HuoSdkManager.getInstance().showPay(cpp, mPayListener);
    }

    /**
     * Reports role data to the SDK; a null role is ignored, and the SDK's answer is only logged.
     */
    @Override
    public void commitGameRole(GameRoleInfo gameRoleInfo) {
        Log.d(TAG, "commitGameRole: " + gameRoleInfo);
        if (gameRoleInfo == null) return;
        //提交游戏角色数据
        if (gameRoleInfo.getRoleLevel() == null || !gameRoleInfo.getRoleLevel().matches("\\d+"))
            gameRoleInfo.setRoleLevel("1");
        // Like payPlatformSdk, a missing or non-digit level becomes "1" and a VIP becomes "0"
        // before parsing; digit strings beyond the int range still throw.
        if (gameRoleInfo.getRoleVip() == null || !gameRoleInfo.getRoleVip().matches("\\d+"))
            gameRoleInfo.setRoleVip("0");
        mRi.setServer_id(gameRoleInfo.getServerId());
        mRi.setServer_name(gameRoleInfo.getServerName());
        mRi.setRole_id(gameRoleInfo.getRoleId());
        mRi.setRole_name(gameRoleInfo.getRoleName());
        mRi.setRole_level(Integer.parseInt(gameRoleInfo.getRoleLevel()));
        mRi.setRole_vip(Integer.parseInt(gameRoleInfo.getRoleVip()));
        // Each report is stamped with the current time in milliseconds, which later payments also
        // carry.
        mRi.setOnlineTime(System.currentTimeMillis());
        // Upload type 2 maps to event 1, 3 to 2 and 4 to 3; type 1 and any other value map to 5.
        switch (gameRoleInfo.getUploadType()) {
            case 2:
                mRi.setEvent(1);
                break;
            case 3:
                mRi.setEvent(2);
                break;
            case 4:
                mRi.setEvent(3);
                break;
            case 1:
            default:
                mRi.setEvent(5);
                break;
        }
        HuoSdkManager.getInstance().setRole(mRi, new SubmitRoleInfoCallBack() {
            @Override
            public void submitSuccess() {
                Log.d(TAG, "submitSuccess: ");
            }

            @Override
            public void submitFail(String s) {
                Log.d(TAG, "submitFail: " + s);
            }
        });
    }

    /**
     * Always shows a confirm dialog and returns true, whatever the key or event.
     */
    @Override
    public boolean exitGame(Activity context, int keyCode, KeyEvent event,
                            SDKCallBackListener sdkCallBackListener) {
        Log.d(TAG, "exitGame");
        this.mOnExitGameListener = sdkCallBackListener;
        //退出游戏
        new AlertDialog.Builder(context).setTitle("退出游戏").setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d(TAG, "onExitSuccess: 游戏退出成功");
                        // Code 241 is sent before the activity is finished and System.exit(0) ends
                        // the process, so nothing after that runs.
                        mOnExitGameListener.callBack(241, "游戏退出成功");
                        mActivity.finish();
                        System.exit(0);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            // Cancelling only closes the dialog; no callback is made.
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
        return true;
    }

    /**
     * This listener receives code 215 from the logout listener registered in initPlatformSdk.
     */
    @Override
    public void setOnLogoutListener(SDKCallBackListener sdkCallBackListener) {
        this.mOnLogSwitchListener = sdkCallBackListener;
    }

    @Override
    public void setOnAuthenticationListener(SDKCallBackListener sdkCallBackListener) {
        this.mOnAuthenticationListener = sdkCallBackListener;
    }

    @Override
    public void onLiuLianInitComplete(Activity activity, DaldaRaSdkSetting daldaRaSdkSetting) {
        Log.d(TAG, "onLiuLianInitComplete");

    }

    @Override
    public void showFloatView(Activity context) {
        Log.d(TAG, "showFloatView");

    }

    @Override
    public void closeFloatView(Activity context) {
        Log.d(TAG, "closeFloatView");

    }

    @Override
    public boolean isSkipSplash() {
        return true;
    }

    @Override
    public boolean isDelayInit() {
        return true;
    }

    @Override
    public IPlatformSdkLifecycle getLifecycle() {
        return this;
    }

    @Override
    public String getPayWayCode(Activity context) {
        // Fixed identifiers for this channel; the activity argument is not used.
        return "ruiyou_sdk";
    }

    @Override
    public String getPlatformName(Activity context) {
        return "ruiyou";
    }

    @Override
    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onBackPressed(Activity context) {
    }

    @Override
    public void onCreate(Activity context, Intent savedInstanceState) {
    }

    @Override
    public void onNewIntent(Activity context, Intent intent) {

    }

    @Override
    public void onPause(Activity context) {

    }

    @Override
    public void onRequestPermissionsResult(Activity context, int requestCode,
                                           String[] permissions, int[] grantResults) {
    }

    @Override
    public void onRestart(Activity context) {

    }

    @Override
    public void onResume(Activity context) {
    }

    @Override
    public void onStart(Activity context) {

    }

    @Override
    public void onStop(Activity context) {
    }

    /**
     * The only lifecycle hook with a body; it releases the SDK through recycle().
     */
    @Override
    public void onDestroy(Activity context) {
        HuoSdkManager.getInstance().recycle();
    }
}
