package com.rallato.app.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rallato.app.activity.UserInfoNewActivity_;
import com.rallato.app.db.Message;
import com.rallato.app.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A message row of the chat. show() fills what every row has (time, sender name and avatar) and
 * hands the message to the row's own bind().
 */
public abstract class ChatItem extends LinearLayout {

    private static final SimpleDateFormat MM_DD_HH_MM = new SimpleDateFormat("MM-dd HH:mm");

    protected Message message;

    int size;
    TextView tvName;
    TextView tvTime;
    ImageView ivIcon;

    public ChatItem(Context context) {
        super(context);
    }

    public void show(Message message) {
        this.message = message;
        if (tvTime != null) {
            tvTime.setText(MM_DD_HH_MM.format(new Date(message.getCreateTime())));
        }
        if (tvName != null) {
            tvName.setText(message.isSend() ? message.getFromUserName() : message.getExtRemoteDisplayName());
        }
        if (ivIcon != null) {
            ImageLoader.getInstance().displayImage(Utils.getAvataUrl(message.getFromUserName(), size), ivIcon);
        }
        bind(message);
    }

    protected abstract void bind(Message message);

    /** Opens the profile of the message's sender. */
    void onClickIcon(View view) {
        UserInfoNewActivity_.intent(getContext()).userName(message.getFromUserName()).start();
    }
}
