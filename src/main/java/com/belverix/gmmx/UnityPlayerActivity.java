/*
 * Hosts the game in an activity that plugs into the CommActivity base class and passes its
 * lifecycle, result, permission, configuration and focus events, and each activity launch, to
 * SQwanCore after the base class handles them. Resources and the class loader are also routed
 * through SQwanCore. Once afterSdkInit marks the SDK ready, each onResume asks LebianSdk to finish
 * its second load while the two channel flags call for it and it is not done. The phone-state
 * permission request leads to afterRequestPermission whether it is granted, denied or not needed.
 */
package com.belverix.gmmx;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;

import com.excelliance.lbsdk.LebianSdk;
import com.belverix.CommActivity;
import com.belverix.core.ChannelManager;
import com.belverix.core.IBaseSDK;
import com.belverix.core.Util;
import com.belverix.sdk.wan37Sdk;
import com.igexin.sdk.PushManager;
import com.sqwan.msdk.SQwanCore;
import com.sqwan.msdk.api.SQResultListener;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayerActivity extends CommActivity {
    private String appkey="YOUR_APP_KEY";
    private String externalFileName="GMMX_Info_File";
    private boolean hasLebianSetPrivacyChecked = false;
    /**
     * Stays false until afterSdkInit runs, so onResume does not touch LebianSdk before the SDK is
     * ready.
     */
    private boolean isSdkInit = false;

    /**
     * Builds a new wan37Sdk bound to this activity on every call.
     */
    @Override
    protected IBaseSDK getSDK() {
        return new wan37Sdk(this);
    }

    private long exitTime = 0;
    public String clientid;
    /**
     * Tags the phone-state request so onRequestPermissionsResult can tell its callback apart.
     */
    public static final int REQUEST_CODE_PHONE_STATE = 101;

    /**
     * 按下键盘时调用
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {

            // Returning true consumes Back, so the base class never closes the activity itself;
            // only a successful SQwanCore exit dialog ends it, by finishing and then ending the
            // process.
            case KeyEvent.KEYCODE_BACK:
                SQwanCore.getInstance().showExitDailog(this, new SQResultListener() {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        //调用退出
                        finish();
                        System.exit(0);
                    }
                    // On failure or cancel nothing happens and the game keeps running.
                    @Override
                    public void onFailture(int i, String s) {

                    }
                });
                return true;

            default:

                // Any other key is logged and left to the base class.
                Log.d("unitPlayr","" + keyCode);
                return super.onKeyDown(keyCode, event);

        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i("onCreate", "onCreate");
        super.onCreate(savedInstanceState);
    }

    // 唯一的权限:设备信息
    String[] permissions = new String[]{
            Manifest.permission.READ_PHONE_STATE};

    //申请设备信息权限
    public void RequestPhoneStatePermission() {
        // From API 23 on, only permissions not yet granted are requested. When none are missing,
        // or below API 23, the callback is skipped and the next step runs at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// 6.0才用动态权限
            //创建List集合
            List<String> lackedPermission = new ArrayList<String>();
            //把未授予的权限添加到list容器中
            for (int i = 0; i < permissions.length; i++) {
                // Each missing permission is collected so only those are shown to the user in a
                // single request.
                if (ContextCompat.checkSelfPermission(this, permissions[i]) !=
                        PackageManager.PERMISSION_GRANTED) {
                    lackedPermission.add(permissions[i]);
                }
            }

            if (lackedPermission.isEmpty()) {
                // 权限已全部授予
                afterRequestPermission();
            } else {  // 有没有授权的

                 // The result arrives in onRequestPermissionsResult under
                 // REQUEST_CODE_PHONE_STATE.
                 ActivityCompat.requestPermissions(this,
                        lackedPermission.toArray(new String[lackedPermission.size()]),
                         REQUEST_CODE_PHONE_STATE);

            }

        } else {
            // 6.0以下安装时已授予权限
            afterRequestPermission();
        }
    }

    /**
     * Each lifecycle override below calls super first and then forwards the same event to
     * SQwanCore.
     */
    @Override
    protected void onStart() {
        super.onStart();
        SQwanCore.getInstance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SQwanCore.getInstance().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SQwanCore.getInstance().onResume();
        // Example: with both channel flags true and the second load not finished, each resume
        // after SDK init calls lebianSetPrivacyChecked again; once LebianSdk reports it finished,
        // isEnterLebianTwoLoad returns false and the call stops.
        if(isSdkInit && isEnterLebianTwoLoad()) {
            lebianSetPrivacyChecked();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        SQwanCore.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SQwanCore.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SQwanCore.getInstance().onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SQwanCore.getInstance().onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i("onNewIntent", "调用");
        SQwanCore.getInstance().onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        //接收用户权限给予回调
        SQwanCore.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.i("[sdkLog]Permissions", String.valueOf(requestCode));
        switch (requestCode) {
            case REQUEST_CODE_PHONE_STATE:

                // An empty grantResults means the request was interrupted, which this branch
                // treats like a denial; only the first entry is checked, since READ_PHONE_STATE is
                // the only one asked for.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    // 用户同意使用权限
                    Log.e("PermissionsResult", "同意权限申请: " );
                    afterRequestPermission();

                } else {
                    // 用户拒绝了权限，选中“不再提示”时shouldShowRequestPermissionRationale返回false
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(UnityPlayerActivity.this, Manifest.permission.READ_PHONE_STATE)) {
                        // This case is only logged; the flow does not change.
                        Log.e("PermissionsResult","拒绝权限并且勾选了不再提示: ");
                    }

                    //拒绝后仍继续执行后续流程
                    Log.e("PermissionsResult", "拒绝权限重新申请: " );
                    // Granted or denied, the next step runs, so the game never waits on this
                    // permission.
                    afterRequestPermission();

                }
                // Other request codes are only forwarded to SQwanCore above.
                break;
        }

    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SQwanCore.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        SQwanCore.getInstance().onWindowFocusChanged(hasFocus);
    }

    /**
     * 前往App 设置
     *
     * @return 打开应用详情设置页的Intent
     */
    private Intent getAppDetailSettingIntent() {
        Intent localIntent = new Intent();
        // This flag lets the intent start even when launched from outside an activity task.
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // API 9 and up open the app's details page by package URI; API 8 and below use an explicit
        // component with the package passed as an extra, and together the two branches cover every
        // API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {


            //调用应用详情页
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }

        return localIntent;
    }


    /**
     * SDK初始化完成后调用
     */
    public void afterSdkInit(){
        isSdkInit = true;

        Log.i("[sdkLog afterSdkInit]", "afterSdkInit ");

        //个推初始化
        PushManager.getInstance().initialize(this);
        // The client id is read only after initialize, and it is kept in the public field
        // clientid.
        clientid = PushManager.getInstance().getClientid(this);
        InitCrashReport();

        //判断是否刘海屏
        Util.checkFull(UnityPlayerActivity.this.getWindow(),getApplicationContext());
    }

    @Override
    public void afterRequestPermission() {
        super.afterRequestPermission();
    }

    @Override
    public Resources getResources() {
        // SQwanCore receives the default Resources and returns the one this activity uses;
        // getClassLoader below follows the same pattern.
        return SQwanCore.getInstance().getResources(super.getResources());
    }

    @Override
    public ClassLoader getClassLoader() {
        return SQwanCore.getInstance().getClassLoader(super.getClassLoader());
    }

    @Override
    public void startActivity(Intent intent) {
        // SQwanCore sees each intent before the activity actually launches it.
        SQwanCore.getInstance().startActivity(intent);
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        SQwanCore.getInstance().startActivityForResult(intent, requestCode);
        super.startActivityForResult(intent, requestCode);
    }
    /**
     * 乐变sdk设置用户同意隐私政策
     */
    public void lebianSetPrivacyChecked(){
        Boolean isLebian = ChannelManager.getMetaDataBoolean("isLebianSmallPackage");
        Boolean isLebianReTwoLoad = ChannelManager.getMetaDataBoolean("isLebianSmallNeedTwoLoadPackage");
        // Nothing is called unless the small-package flag is set; the second load also needs the
        // two-load flag.
        if(isLebian) {
            try {
                Application application = getApplication();
                LebianSdk.setPrivacyChecked(application);
                if(isLebianReTwoLoad) {
                    LebianSdk.twiceLoad(application.getApplicationContext());
                    Log.i("[sdkLog lebian]", "twiceLoad ");
                }
                Log.i("[sdkLog lebian]", "lebianSetPrivacyChecked ");
            }catch (Exception e){
                Log.i("[sdkLog lebian]", "乐变二次加载失败 ");
            }
        }
    }

    /**
     * return 是否完成乐变二次加载
     */
    @Override
    public String isLebianTwloadFinished(){
        // Returns the answer as the text "true" or "false": "false" only when the two-load flag is
        // set and LebianSdk reports the second load unfinished, otherwise "true".
        if(ChannelManager.getMetaDataBoolean("isLebianSmallNeedTwoLoadPackage")){
            if(!LebianSdk.isTwloadFinished(this.getApplicationContext())){
                Log.i("[sdkLog]", "isLebianTwloadFinished:false");
                return "false";
            }
        }
        Log.i("[sdkLog]", "isLebianTwloadFinished:true");
        return "true";
    }

    /**
     * 是否进入了乐变二次加载
     */
    public Boolean isEnterLebianTwoLoad(){
        Boolean isLebian = ChannelManager.getMetaDataBoolean("isLebianSmallPackage");
        Boolean isLebianReTwoLoad = ChannelManager.getMetaDataBoolean("isLebianSmallNeedTwoLoadPackage");
        Log.i("[sdkLog]", "isLebian:" + isLebian);
        // True only when both flags are set and the second load is still unfinished, so that the
        // onResume retry runs only while work remains.
        if(isLebian && isLebianReTwoLoad){
            if(!LebianSdk.isTwloadFinished(this.getApplicationContext())){
                Log.i("[sdkLog]", "进入乐变二次加载");
                return true;
            }
        }
        return false;
    }

}
