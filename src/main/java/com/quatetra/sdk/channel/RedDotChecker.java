/*
 * Tracks four flags behind the floating view's red dot and pushes the resulting visibility to the
 * view. NoticeRedDotTask writes the notice flag and calls checkStrategies. The strategy flag comes
 * from comparing the server's strategy list with the IDs stored as read for the user. The view is
 * held weakly, and each refresh is posted to the view's thread.
 */
package com.quatetra.sdk.channel;

import android.content.Context;

import com.android.volley.Request;
import com.quatetra.common.network.MyVolley;
import com.quatetra.common.network.RequestListener;
import com.quatetra.sdk.floating.FloatingView;
import com.quatetra.sdk.internal.data.Result;
import com.quatetra.sdk.internal.data.User;
import com.quatetra.sdk.request.ParamsUtils;
import com.quatetra.sdk.self.data.QiyuPrefs;
import com.quatetra.sdk.self.data.Strategies;
import com.quatetra.sdk.self.data.Strategy;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

/**
 * The red dot stays visible until the phone is bound and the password set, and all notices and
 * strategies are read.
 */
public class RedDotChecker {

	public final WeakReference<FloatingView> floatingViewRef;
	public RedDotListener listener;
	public Timer timer;
	public boolean phoneBound;
	public boolean passwordSet;
	public boolean noticesRead;
	public boolean strategiesRead;

	public RedDotChecker(FloatingView floatingView) {
		this.floatingViewRef = new WeakReference<FloatingView>(floatingView);
	}

	public static boolean setNoticesRead(RedDotChecker checker, boolean noticesRead) {
		checker.noticesRead = noticesRead;
		return noticesRead;
	}

	public static boolean setStrategiesRead(RedDotChecker checker, boolean strategiesRead) {
		checker.strategiesRead = strategiesRead;
		return strategiesRead;
	}
	
	/**
	 * Does nothing once the view is collected; otherwise the dot shows while any of the four flags
	 * is false.
	 */
	public final void refreshRedDot() {
		final FloatingView floatingView = floatingViewRef.get();
		if (floatingView == null) return;
		
		final boolean visible = !(phoneBound && passwordSet && noticesRead && strategiesRead);
		floatingView.post(new Runnable() {
			@Override
			public void run() {
				floatingView.setRedDotVisible(visible);
			}
		});
	}

	/**
	 * Asks for the user's strategy list with type last_month in a signed POST. A response with no
	 * view left, no data or no list returns before any flag change or refresh.
	 */
	public void checkStrategies(final User user) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id_mini", String.valueOf(user.getUserMiniId()));
		params.put("token", user.getToken());
		params.put("type", "last_month");
		ParamsUtils.signParams(params);
		
		MyVolley.newGsonRequest(Result.class, Strategies.class)
				.url("https://sdk-game-android.example/v1/game/game_strategy/gameStrategyList")
				.method(Request.Method.POST).params(params).setListener(new RequestListener<Object>() {
					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(Object res) {
						Context context;
						if (floatingViewRef.get() == null) {
							context = null;
						} else {
							context = floatingViewRef.get().getContext();
						}
						if (context == null) return;
						
						Result<Strategies> returned = (Result<Strategies>) res;
						Strategies data = returned.getData();
						if (data == null) return;
						List<Strategy> list = data.getList();
						if (list == null) return;
						Set<String> readIds = new HashSet<String>();
						String strategyIds = QiyuPrefs.getReadStrategyIds(context, String.valueOf(user.getUserMiniId()));
						// Read IDs are stored as one underscore-joined string, so "12_40_7"
						// becomes {"12", "40", "7"}; an empty stored string is skipped so that no
						// blank ID enters the set.
						if (strategyIds.length() > 0) {
							String[] split = strategyIds.split("_");
							readIds.addAll(Arrays.asList(split));
						}
						// Starts as read so that an empty list sets the flag. The first strategy
						// whose ID is not in the set turns it false, tells the listener once and
						// stops the scan.
						setStrategiesRead(RedDotChecker.this, true);
						// 只要有一条未读攻略，就通知页面显示红点
						for (Strategy strategy : list) {
							if (readIds.contains(String.valueOf(strategy.getId()))) continue;
							setStrategiesRead(RedDotChecker.this, false);
							if (listener != null) {
								listener.onShowRedDot();
							}
							break;
						}
						refreshRedDot();
					}
				}).request();
	}

	public static interface RedDotListener {
		void onShowRedDot();

		void onHideRedDot();
	}
}
