/*
 * Shows a dialog with the game's notices. onViewCreated looks up the close listener, wires the
 * close button to it, and requests the notices for the user argument. On success the titles and
 * contents are joined into one text for tv_notice, and a reply without data or one arriving after
 * the view is gone is dropped.
 */
package com.quatetra.sdk.notice;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quatetra.common.network.RequestListener;
import com.quatetra.common.util.OnFilteredClickListener;
import com.quatetra.sdk.channel.BaseDialogFragment;
import com.quatetra.sdk.helper.SdkUtils;
import com.quatetra.sdk.internal.data.Result;
import com.quatetra.sdk.internal.data.User;
import com.quatetra.sdk.self.data.Notice;

import java.util.List;

/**
 * The game's notices for the user in argument "user"; closing reports to CloseListener.
 */
public class NoticeFragment extends BaseDialogFragment {

    public CloseListener listener;
    public TextView noticeText;

    @Override
    public String getLayoutName() {
        return "qy2_fragment_notice";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listener = getComponent(CloseListener.class);
        User user = getArguments().getParcelable("user");
        noticeText = findViewByName("tv_notice");
        findViewByName("iv_close").setOnClickListener(new OnFilteredClickListener() {
            @Override
            public void onFilteredClick(View v) {
                listener.onClose();
            }
        });
        SdkUtils.fetchGameNotices(user, new RequestListener<Result<List<Notice>>>() {
            @Override
            public void onSuccess(Result<List<Notice>> result) {
                List<Notice> notices = result.getData();
                // A null getView() means the view was torn down before the reply came, so no text
                // is set.
                if (notices == null || getView() == null) {
                    return;
                }
                StringBuilder text = new StringBuilder();
                for (Notice notice : notices) {
                    // The separator goes only between notices: two notices give title1, content1,
                    // a blank line, title2, content2.
                    if (text.length() > 0) {
                        text.append("\n\n");
                    }
                    text.append(notice.getTitle()).append('\n').append(notice.getContent());
                }
                noticeText.setText(text);
            }
        });
    }

    public interface CloseListener {

        void onClose();
    }
}
