/*
 * Timer task that refreshes the notice part of the red dot and also starts the strategy check for
 * the same user.
 */
package com.quatetra.sdk.channel;

import com.android.volley.VolleyError;
import com.quatetra.common.network.RequestListener;
import com.quatetra.sdk.internal.data.Result;
import com.quatetra.sdk.internal.data.User;
import com.quatetra.sdk.self.data.Notice;

import java.util.List;
import java.util.TimerTask;

public class NoticeRedDotTask extends TimerTask {
	
	public final User user;
	public final RedDotChecker checker;

	public NoticeRedDotTask(RedDotChecker checker, User user) {
		this.checker = checker;
		this.user = user;
	}

	@Override
	public void run() {
		com.quatetra.sdk.helper.SdkUtils.fetchGameNotices(user, new RequestListener<Object>() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object res) {
				Result<List<Notice>> returned = (Result<List<Notice>>) res;
				List<Notice> list = returned.getData();
				// A null list leaves noticesRead as it was, and an empty list counts as all read.
				// For [read, unread, read] the flag goes true, then false at the second notice.
				if (list != null) {
					RedDotChecker.setNoticesRead(checker, true); // 请求成功时，没有未读就是已读
					for (Notice notice : list) {
						if (!notice.isRead()) {
							RedDotChecker.setNoticesRead(checker, false);
							break;
						}
					}
				}
				checker.refreshRedDot();
			}

			@Override
			public void onFailed(VolleyError error) {
				checker.refreshRedDot();
			}
		});
		
		// Runs right after the notice request is sent, without waiting for its result.
		checker.checkStrategies(user);
	}
}
