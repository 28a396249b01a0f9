/*
 * Chat row for message type 101 that shows a title and body taken from the message's object
 * content. bind converts the stored Message to a Msg, casts its content to ObjectContentApp101,
 * and copies data.title and data.content into the two text views. Clicking the icon opens the
 * remote user's profile.
 */
package com.rallato.app.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.rallato.app.R;
import com.rallato.app.activity.UserInfoNewActivity_;
import com.rallato.app.db.DBMessage;
import com.rallato.app.db.Message;
import com.zaldara.epic.yixin.data.dto.model.Msg;
import com.zaldara.epic.yixin.data.dto.model.ObjectContentApp101;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.list_item_chat_app_101)
public class ChatItemApp101View extends ChatItem {
	
	
	public static final String TAG = "ChatFromItemView";
	
	@ViewById
	TextView tvTitle;
	
	@ViewById
	TextView tvContent;
	
	public ChatItemApp101View(Context context) {
		super(context);
	}
	
	@Override
	protected void bind(Message message) {
		
		Msg msg = DBMessage.retriveMsgFromMessage(message);
		
	    // The cast assumes the message carries 101-type content; any other content type throws
	    // ClassCastException here.
	    ObjectContentApp101 oc = (ObjectContentApp101) msg.getObjectContentAsObjectContent();
		
	    // Both fields are cleared first so a recycled row never keeps the previous message's text
	    // when data is null.
	    tvTitle.setText(null);
	    tvContent.setText(null);
	    
	    if(oc.data != null) {
	    		tvTitle.setText(oc.data.title);
	    		tvContent.setText(oc.data.content);
	    }

		
	}
	
    @Click(R.id.iv_icon)
    void onClickIcon(View view) {
        // Uses the message held by the ChatItem parent, so bind must have run before a click
        // arrives.
        UserInfoNewActivity_.intent(this.getContext()).userName(message.getExtRemoteUserName()).start();
    }
}
