/*
 * Timer task that, on each run, sends a signed POST with the user's mini ID and current token to
 * the single sign-on endpoint, with Void as the data type.
 */
package com.quatetra.sdk.channel;

import com.android.volley.Request;
import com.quatetra.common.network.MyVolley;
import com.quatetra.sdk.internal.data.Result;
import com.quatetra.sdk.internal.data.User;
import com.quatetra.sdk.request.ParamsUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

/**
 * Runs on the Timer thread and only starts the signed request; every response goes to the
 * session's sessionListener.
 */
public class SingleSignOnTask extends TimerTask {

	public final SelfChannel.SessionState session;
	public final User user;
	
	public SingleSignOnTask(SelfChannel.SessionState session, User user) {
		this.session = session;
		this.user = user;
	}
	
	@Override
	public void run() {
		// The params are rebuilt each run, so the token is read from the user at run time. As a
		// TimerTask this object can be scheduled only once; repeated checks need a periodic
		// schedule.
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id_mini", String.valueOf(user.getUserMiniId()));
		params.put("token", user.getToken());
		ParamsUtils.signParams(params);
		
		MyVolley.newGsonRequest(Result.class, Void.class)
				.method(Request.Method.POST).url("https://sdk-user-android.example/v1/user/user/singleSignOn")
				.params(params).setListener(session.sessionListener).request();
	}
}
