/*
 * Bridges the game's channel interface to the SQwanCore SDK. Calls from the game (init, login,
 * pay, role reports, screenshots, web and age features) go to SQwanCore, and its asynchronous
 * results return to Unity through ChannelManager.CallUnity as statusCode maps. Construction reads
 * game and partner ids from a bundled asset, then starts SDK initialisation and registers the
 * account, room, screenshot and real-name listeners. The init flags let SDK initialisation and the
 * game's initSdk call finish in either order: the Unity "init" callback fires from whichever comes
 * second, or at once when isEnterLebianTwoLoad is true. The isLogout flag sends the next login
 * through account switching.
 */
package com.belverix.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.belverix.CommonSdk;
import com.belverix.core.ChannelManager;
import com.belverix.core.FileUtils;
import com.belverix.gmmx.UnityPlayerActivity;
import com.sqwan.msdk.SQwanCore;
import com.sqwan.msdk.api.SQAppConfig;
import com.sqwan.msdk.api.SQResultListener;
import com.sqwan.msdk.api.tool.IScreenshotListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class wan37Sdk extends CommonSdk {
	private static final String TAG = "channel-ast";
	// 37互娱SDK key值
	private String appkey = "YOUR_37WAN_APP_KEY";
	private SQAppConfig config;
	Activity activity;
	private Context context;// 由于37获取实名认证给了Context作为参数，必须得传
	private boolean isInit = false;// 初始化状态位
	private boolean initFaile = false;// 初始化失败状态位
	private boolean callInit = false;// 是否调取了init接口
	/**
	 * Static and overwritten by loadPidGid as gid_pid, so every instance reports the ids of the
	 * last config read; the default is the default mgid and mpid joined by an underscore.
	 */
	private static String CHANNEL_ID = "1016639_1";
	private String externalFileName = "GMMX_Info_File";
	/**
	 * Set once logout starts an account change and cleared by any successful login or switch;
	 * while true, login is redirected to logout.
	 */
	boolean isLogout = false;
	private static String ROW_CHANNEL_ID = "and_android";
	
	/**
	 * Defaults kept when the config asset cannot be read or is empty.
	 */
	private String mpid = "1";
	private String mgid = "1016639";
	/**
	 * Reads the ids first, then starts SDK initialisation; init37 also registers every SDK
	 * listener, so they exist from construction on.
	 */
	public wan37Sdk(Activity activity) {
		this.activity = activity;
		Log.i("and_nosdk", "创建sdk");
		loadPidGid();
		init37();
	}
	
	private void loadPidGid() {
			String content = getFileText("37wan_config.xml");
			if (null == content) {
				Log.i("LoadPidGid", "失败 content为null");
				return;
			}
			
			if (content.isEmpty()) {
				Log.i("LoadPidGid", "失败 content为Empty");
				return;
			}
			
			// Takes the text between the first opening and closing tag; e.g.
			// <gameid>1016639</gameid><partner>1</partner> gives gid 1016639 and pid 1, hence
			// CHANNEL_ID 1016639_1.
			String gid = content.substring(content.indexOf("<gameid>")+"<gameid>".length(), content.indexOf("</gameid>"));
			String pid = content.substring(content.indexOf("<partner>")+"<partner>".length(), content.indexOf("</partner>"));
			
			Log.i("LoadPidGid", "gid:" +gid);
			Log.i("LoadPidGid", "pid:" +pid);
			
			mpid = pid;
			mgid = gid;
			CHANNEL_ID = gid+"_"+pid;
	}
	
	/**
	 * Reads the whole asset in 2048-byte chunks and decodes it with the platform default charset;
	 * any failure, such as a missing asset, is logged and yields null instead of throwing.
	 */
	public final String getFileText(String fileName) {
		String resultString = null;
		try (InputStream stream = FileUtils.assetManager.open(fileName)) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int len = 0;
			byte[] buf = new byte[2048];
			while ((len = stream.read(buf)) != -1) {
				baos.write(buf, 0, len);
			}
			resultString = new String(baos.toByteArray());

		} catch (Exception e) {
			Log.e("unity", "", e);
		}
		return resultString;
	}

	/**
	 * Initialisation completes asynchronously, so the success callback records state and only
	 * notifies the game when it may do so.
	 */
	private void init37() {

		SQwanCore.getInstance().init(activity, appkey, new SQResultListener() {
			@Override
			public void onSuccess(Bundle bundle) {

				isInit = true; // 初始化成功后更新初始化状态
				Log.i("[sdkLog]", "init37sdk success " + bundle.toString() + " callInit:" + callInit);
				Log.i("[sdkLog]", "init37sdk success isEnterLebianTwoLoad" + String.valueOf(isEnterLebianTwoLoad()));

				// 如果进入乐变2流程， 那么在sdk 初始化回调时当作和callInit一样的行为
			    if (isEnterLebianTwoLoad()){
					initCallback();
				}
			    else if (callInit) {
					initCallback();
				}
			}

			@Override
			public void onFailture(int arg0, String arg1) {
				// Only flagged here; the retry happens on the next initSdk call.
				initFaile = true;// 初始化失败，更新初始化失败状态位
				Log.e("[sdkLog]init", arg0 + "_" + arg1);
			}
		});

		// 用于切换账号，游戏内切换账号接口调用后，切换账号成功，回调接口
		SQwanCore.getInstance().setSwitchAccountListener(new SQResultListener() {
			@Override
			public void onSuccess(Bundle bundle) {
				// Builds the same statusCode 2 map as login, so Unity treats an in-game account
				// switch as a fresh login; unlike logout's switch, pid and gid are not added.
				Map<String, String> map = new HashMap<String, String>();
				map.put("statusCode", "2");
				map.put("username", bundle.getString("gid"));
				map.put("token", bundle.getString("token"));
				map.put("userId", bundle.getString("pid"));
				map.put("yxSource", "");
				Log.i("[sdkLog]", "switchLogout success " + bundle.toString());
				ChannelManager.CallUnity("login", map);
				isLogout = false;
			}

			@Override
			public void onFailture(int arg0, String arg1) {
				Log.e("[sdkLog]switch", arg0 + "_" + arg1);
			}
		});

		// 游戏内调用退出账号接口，用户返回登录界面后，服务器登出该账号，此时，需要玩家重新登录
		SQwanCore.getInstance().setBackToGameLoginListener(new SQResultListener() {

			@Override
			public void onSuccess(Bundle arg0) {
				Log.i("[sdkLog]backLogin", arg0.toString());
				// The SDK has returned the player to its login screen, so the game is told to log
				// out with statusCode 6.
				callGameLogout();
			}

			@Override
			public void onFailture(int arg0, String arg1) {
				Log.e("[sdkLog]back", arg0 + "_" + arg1);
			}
		});

		SQwanCore.getInstance().onJoinRoomListener(activity, new SQResultListener() {

			@Override
			public void onSuccess(Bundle arg0) {

			}

			@Override
			public void onFailture(int arg0, String arg1) {
				Log.e("[sdkLog]", arg0 + "_" + arg1);

			}

		});

		SQwanCore.getInstance().onQuitRoomListener(activity, new SQResultListener() {

			@Override
			public void onSuccess(Bundle arg0) {

			}

			@Override
			public void onFailture(int arg0, String arg1) {

			}

		});

		// 截图时通知Unity截屏，并等待captureSuc返回截图结果
		SQwanCore.getInstance().setScreenshotListener(new IScreenshotListener() {
			@Override
			public Bitmap createScreenshot() {
				synchronized (mLock) {
					ChannelManager.CallUnity("capture", null);
					try {
						mLock.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					return mScreenCaptureBitmap;
				}
			}
		});
		_setAuthResultListener();

	}

	@Override
	public String getSdkFlag() {
		return CHANNEL_ID;
	}

	@Override
	public void initSdk(Activity activity, Context context) {
		// context is stored only here, and showUAgreement, getAgePicUrl and showAgelimit hand it
		// to the SDK, so those rely on initSdk having run.
		this.context = context;
		this.activity = activity;
		callInit = true;
		if (isInit) {//如果初始化成功后 打开csdk的init接口时直接回调初始化成功
			initCallback();
		} else {// 如果初始化失败，再试着进行一次sdk初始化
			// While init is still pending (neither flag set) nothing happens here, since init37's
			// success callback sees callInit and notifies; after a failure, init is retried once
			// per initSdk call.
			if (initFaile) {
				SQwanCore.getInstance().init(this.activity, appkey, new SQResultListener() {
					@Override
					public void onSuccess(Bundle bundle) {
						isInit = true;// 初始化成功后更新初始化状态
						initFaile = false;
						if (callInit) {
							initCallback();
						}
					}

					@Override
					public void onFailture(int arg0, String arg1) {
						initFaile = true;// 初始化失败，更新初始化失败状态位
						Log.e("[sdkLog]", arg0 + "_" + arg1);
					}
				});
			}
		}
	}

	@Override
	public void enterUnityPlayer() {
		super.enterUnityPlayer();
		Log.i("[sdkLog]", "enterUnityPlayer");
	}

	private Boolean isEnterLebianTwoLoad(){
		// Requires the host activity to be a UnityPlayerActivity; any other type throws
		// ClassCastException.
		UnityPlayerActivity unityActivity = (UnityPlayerActivity)activity;
	    return unityActivity.isEnterLebianTwoLoad();
	}

	/**
	 * Tells the host activity that init finished and sets its privacy-checked state, then sends
	 * Unity "init" with statusCode 0 and records success. It can run twice, e.g. from the success
	 * callback on the isEnterLebianTwoLoad path and again from a later initSdk.
	 */
	private void initCallback() {

		UnityPlayerActivity unityActivity = (UnityPlayerActivity) activity;
		unityActivity.afterSdkInit();
		unityActivity.lebianSetPrivacyChecked();
		isEnterLebianTwoLoad().booleanValue();
		Log.i("[sdkLog]", "37sdk初始化成功，通知显示登录界面");
		Map<String, String> map = new HashMap<String, String>();
		map.put("statusCode", "0");
		ChannelManager.CallUnity("init", map);
		ChannelManager.RecordInitSucc();
	}

	@Override
	public void logout(JSONObject jsonObject) {
		// The account change starts on the UI thread and isLogout is set right after the call, so
		// a login arriving before the switch succeeds is redirected here again.
		ChannelManager.getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				SQwanCore.getInstance().changeAccount(activity, new SQResultListener() {

					@Override
					public void onSuccess(Bundle arg0) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("statusCode", "2");
						map.put("username", arg0.getString("gid"));
						map.put("token", arg0.getString("token"));
						map.put("userId", arg0.getString("pid"));
						map.put("yxSource", "");
						
						// Unlike the other login maps, this one also carries the configured pid
						// and gid.
						map.put("pid", mpid);
						map.put("gid", mgid);
						
						Log.i("[sdkLog]", "switchLogout success " + arg0.toString());
						ChannelManager.CallUnity("login", map);
						isLogout = false;
					}

					@Override
					public void onFailture(int arg0, String arg1) {
						Log.e("[sdkLog]", arg0 + "_" + arg1);
					}
				});
				isLogout = true;
			}
		});

	}

	@Override
	public void login(JSONObject jsonObject) {

		// After a logout, plain SDK login is skipped; the account change flow supplies the new
		// login instead.
		if (isLogout) {
			logout(jsonObject);
			return;
		}
		ChannelManager.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SQwanCore.getInstance().login(activity, new SQResultListener() {

					@Override
					public void onSuccess(Bundle arg0) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("statusCode", "2");
						map.put("username", arg0.getString("gid"));
						map.put("token", arg0.getString("token"));
						map.put("userId", arg0.getString("pid"));
						map.put("yxSource", "");

						Log.i("[sdkLog]loginsuccess", arg0.toString());
						ChannelManager.CallUnity("login", map);
						isLogout = false;
						// After reporting the login, the host activity's clientid field is
						// forwarded to Unity under getuiSendClientId.
						UnityPlayerActivity unityActivity = (UnityPlayerActivity) activity;
						Map<String, String> clientIdMap = new HashMap<String, String>();
						clientIdMap.put("clientId", unityActivity.clientid);
						ChannelManager.CallUnity("getuiSendClientId", clientIdMap);
						Log.e(TAG, "onSendClientId -> clientid = " + unityActivity.clientid);
					}

					@Override
					public void onFailture(int arg0, String arg1) {
						Log.e("[sdkLog]", arg0 + "_" + arg1);
					}
				});
			}
		});
	}

	@Override
	public void pay(JSONObject jsonObject) {
		Log.e(TAG, "@@ 充值接口" + jsonObject.toString());
		try {
			// Every key is required; a missing or mistyped one throws JSONException, which is only
			// printed, so no pay callback reaches Unity.
			String orderId = jsonObject.getString("orderId");
			String productName = jsonObject.getString("name");
			String serverId = jsonObject.getString("zoneId");
			String serverName = jsonObject.getString("serverName");
			String userName = jsonObject.getString("userName");
			String userId = jsonObject.getString("userId");
			String roleName = jsonObject.getString("playerName");
			int roleLevel = jsonObject.getInt("playerLv");
			// The "price" field is passed as the SDK's money argument, and the ratio is the fixed
			// integer 10.
			int price = jsonObject.getInt("price");
			String ratio = "10";

			SQwanCore.getInstance().pay(activity, orderId, productName, "钻石", serverId, serverName, userName, userId,
					roleName, roleLevel, price, Integer.parseInt(ratio), new SQResultListener() {

						@Override
						public void onSuccess(Bundle arg0) {
							Log.e("PAY_SUCCESS", "充值成功");
							Map<String, String> map = new HashMap<>();
							// statusCode:状态码，4充值成功，5取消充值，1充值失败（不填代表成功）
							map.put("statusCode", "4");
							ChannelManager.CallUnity("pay", map);
						}

						@Override
						public void onFailture(int arg0, String arg1) {
							Log.e("PAY_FAIL", arg0 + "   " + arg1);
							// Every SDK failure, whatever its code, reaches Unity as 5; only 4 and
							// 5 are ever sent from here.
							Map<String, String> map = new HashMap<>();
							// statusCode:状态码，4充值成功，5取消充值，1充值失败（不填代表成功）
							map.put("statusCode", "5");
							ChannelManager.CallUnity("pay", map);
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onGameStart(JSONObject jsonObject) {
		try {
			// newRole 1 reports creation followed by a role submit; any other value passes
			// through, so 0 submits and others such as 2 go to upgradeRoleInfo.
			int roleType = jsonObject.getInt("newRole");
			if (roleType == 1) {
				addPlayerInfo(jsonObject, roleType);
				addPlayerInfo(jsonObject, 0);
			} else {
				addPlayerInfo(jsonObject, roleType);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void levelup(JSONObject jsonObject) {
		// Level-ups pass 2, which addPlayerInfo routes to upgradeRoleInfo.
		addPlayerInfo(jsonObject, 2);
	}

	/**
	 * Converts the game's role JSON into the string map the SDK expects, e.g. playerLv 35 becomes
	 * roleLevel "35" and diam becomes balance; any missing key aborts the report after logging.
	 */
	private void addPlayerInfo(JSONObject jsonObject, int roleType) {
		Log.e(TAG, "@@ 上报接口" + jsonObject.toString());
		try {
			String strServerId = jsonObject.getString("serverId");
			String strServerName = jsonObject.getString("serverName");
			String strRoleId = jsonObject.getString("userId");
			String strRoleName = jsonObject.getString("playerName");
			int playerLvl = jsonObject.getInt("playerLv");
			int payAmount = jsonObject.getInt("diam");
			int vipLevel = jsonObject.getInt("vipLv");
			long nCreateTime = jsonObject.getLong("createTime");
			long nLevelUpTime = jsonObject.getLong("lvupTime");
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("serverId", strServerId);
			data.put("serverName", strServerName);
			data.put("roleId", strRoleId);
			data.put("roleName", strRoleName);
			data.put("roleLevel", String.valueOf(playerLvl));
			data.put("balance", String.valueOf(payAmount));
			data.put("partyName", "");
			data.put("vipLevel", String.valueOf(vipLevel));
			data.put("roleCTime", nCreateTime + "");
			data.put("roleLevelMTime", nLevelUpTime + "");
			// Only 1 and 0 are told apart; every other roleType is reported as an upgrade.
			if (roleType == 1) {
				// 创建角色
				SQwanCore.getInstance().creatRoleInfo(data);
			} else if (roleType == 0) {
				SQwanCore.getInstance().submitRoleInfo(data);
			} else {
				SQwanCore.getInstance().upgradeRoleInfo(data);
			}
		} catch (JSONException e) {
			Log.e("[sdklog]", "upload fail");
			e.printStackTrace();
		}

	}

	/**
	 * Sent when the SDK returns the player to its login screen and when real-name authentication
	 * fails.
	 */
	private void callGameLogout() {
		Map<String, String> map = new HashMap<>();
		map.put("statusCode", "6");
		ChannelManager.CallUnity("logout", map);
	}

	/**
	 * Handed from captureSuc to the waiting createScreenshot; mLock guards both the wait and the
	 * notify.
	 */
	private Bitmap mScreenCaptureBitmap;
	private Object mLock = new Object();

	@Override
	public void destory() {

	}

	@Override
	public void captureSuc(JSONObject jsonObject) {
		try {
			// Decodes the file at the path Unity sends before waking the waiter; if url is
			// missing, the JSONException skips the notify.
			mScreenCaptureBitmap = BitmapFactory.decodeFile(jsonObject.getString("url"));
			synchronized (mLock) {
				mLock.notifyAll();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void showUserCenter(JSONObject jsonObject) {
	}

	@Override
	public void showUAgreement(JSONObject json) {
		SQwanCore.getInstance().showUAgreement(context);
	}

	/**
	 * 设置用户实名认证结果回调接口
	 */
	public void _setAuthResultListener() {
		// Registers a listener through performFeature that acts only on failed authentication,
		// logging the player out of the game; success does nothing.
		SQwanCore.getInstance().performFeature(activity, "authResultCheck", null, new SQResultListener() {

			@Override
			public void onFailture(int arg0, String arg1) {
				Log.i("[sdkLog]", "实名认证失败 " + arg1);
				callGameLogout();
			}

			@Override
			public void onSuccess(Bundle arg0) {

			}
		});
	}

	public void getYxSource() {
	}

	@Override
	public void getAgeLimitPicUrl(JSONObject jsonObject) {
		getAgePicUrl();
	}

	// 获得适龄图标显示地址
	public void getAgePicUrl() {

		// Sends the icon address to Unity as ageLimitPicUrl; failures are ignored, so Unity gets
		// no reply then.
		SQwanCore.getInstance().performFeature(context, "age_appropriate_icon", null, new SQResultListener() {

			@Override
			public void onSuccess(Bundle arg0) {
				String agePicUrl = arg0.getString("age_appropriate_icon");
				agePicUrl.isEmpty();
				Log.i("[sdklog]", "适龄：" + agePicUrl);
				Map<String, String> map = new HashMap<String, String>();
				map.put("url", agePicUrl);
				ChannelManager.CallUnity("ageLimitPicUrl", map);
			}

			@Override
			public void onFailture(int arg0, String arg1) {

			}
		});

	}

	/**
	 * 展示适龄提示接口
	 */
	@Override
	public void showAgelimit(JSONObject json) {
		// Runs on the UI thread and passes no listener, so no result comes back to the game.
		activity.runOnUiThread(() -> {
			Log.i("[sdkLog]", "showAgelimit");
			SQwanCore.getInstance().performFeature(context, "showAgeAppropriate", null, null);
		});
	}

	/**
	 * 隐藏浮标接口
	 */
	public void setFloatMenuVisible(boolean visible) {
	}

	@Override
	public void openWebView(JSONObject json) {
		// The url key is read on the UI thread; if it is missing, the exception is printed and no
		// dialog opens.
		activity.runOnUiThread(() -> {
			try {
				String web_url = json.getString("url");
				SQwanCore.getInstance().showSQWebDialog(web_url);
				Log.i("[sdkLog]", "web_url" + web_url);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		});
	}

	@Override
	public String getRowSdkFlag() {
		return ROW_CHANNEL_ID;
	}

	@Override
	public String getPid() {
		return mpid;
	}

	@Override
	public String getGid() {
		return mgid;
	}

	/**
	 * Returns the isLebianSmallPackage meta-data flag from ChannelManager as the string "true" or
	 * "false" instead of a boolean.
	 */
	public String isLebianSmallPackage(){
		boolean isLebianSmallPackage = ChannelManager.getMetaDataBoolean("isLebianSmallPackage");
		return isLebianSmallPackage ? "true" : "false";
	}
}
