package com.rallato.app.rongim;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.rallato.app.MyApplication;
import com.rallato.app.activity.MainActivityV2;
import com.rallato.app.activity.MainActivityV2_;
import com.rallato.app.custom.utils.LogUtils;
import com.rallato.app.custom.utils.NotificationUtils;
import com.rallato.app.rongim.im.ConversationActivity;
import com.rallato.app.rongim.im.ConversationEnterActivity_;
import com.rallato.app.utils.Utils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.location.message.RealTimeLocationStartMessage;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.DiscussionNotificationMessage;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

/**
 * Turns incoming RongIM messages into notifications and red-dot updates. Returning true marks the
 * message as handled here. Returning false leaves it to the default handling.
 */
public class MyReceiveMessageListener implements RongIMClient.OnReceiveMessageListener {
	
	private Context mContext;
	private boolean deskPlus_1 = false;
	
	private Long nId;
	private long pushTime;

	public MyReceiveMessageListener(Context context) {
		mContext = context;
	}

	@Override
	public boolean onReceived(Message message, int left) {

		// The flag is a field, so it must be reset for each message or an earlier push would leak
		// into this one.
		deskPlus_1 = false;

		// This runs on every received message, and the result is ignored in both callbacks.
		RongIM.getInstance().removeConversation(Conversation.ConversationType.PRIVATE, "sys", new RongIMClient.ResultCallback<Boolean>() {
			
			@Override
			public void onSuccess(Boolean arg0) {
				
			}
			
			@Override
			public void onError(RongIMClient.ErrorCode arg0) {
				
			}
		});
		
		pushTime = message.getReceivedTime();
		String content = getMsgContent(message.getContent());
		String targetId = message.getTargetId();
		String senderUserId = message.getSenderUserId();
		
		// Content is null for message types that getMsgContent does not list. Those fall through
		// to the discussion-notification check or return false.
		if (isNotNil(content)) {
			
			// A text message with a non-empty extra is a push notice carrying JSON, not a chat
			// message.
			if(message.getContent() instanceof TextMessage && isNotNil(((TextMessage) message.getContent()).getExtra())){
				TextMessage txtMsg = (TextMessage) message.getContent();
				
				String json = txtMsg.getExtra();
				if(!TextUtils.isEmpty(json)){
					
					LogUtils.showI("[===YopRongIMClient===]接收到融云红点推送消息，extra："+json);
					
					String newsType = null;
					String noticeContent = null;
					String title = null;
					JsonNode rootNode = Utils.readTree(json);
					// A missing key makes get return null and asText throw, so noticeContent falls
					// back to the plain text. Any of title, newsType or noticeContent read before
					// the failure keeps its value, and the rest stay null.
					try {
						newsType = rootNode.get("newsType").asText();
						noticeContent = rootNode.get("content").asText();
						title = rootNode.get("title").asText();
						if (isNotNil(title) && (title.contains("待办") 
								|| title.contains("动态")
								|| title.contains("提醒")
								|| title.contains("系统")
								)
							) {
							deskPlus_1 = true;
						}
					} catch (Exception e) {
						noticeContent = txtMsg.getContent();
					}
					
					String mainTab = "";
					String msgTab = "";
					// The checks run in order and each match overwrites the tabs, so "系统" wins
					// over "提醒", which wins over "动态". With no match both tabs stay empty.
					if(txtMsg.getContent().contains("动态")){
						deskPlus_1 = true;
						mainTab = "chat";
						msgTab = "dynamic";
					} 
					
					if(txtMsg.getContent().contains("提醒")){
						deskPlus_1 = true;
						mainTab = "chat";
						msgTab = "remind";
					} 
					
					if(txtMsg.getContent().contains("系统")){
						deskPlus_1 = true;
						mainTab = "chat";
						msgTab = "sys";
					} 
					
					Intent nextIntent = MainActivityV2_.intent(mContext)
							.enterChannel(MainActivityV2.ENTER_FROM_NOTIFICATION)
							.currentTabIndex(MyApplication.getInstance().getMainTabIndex(mainTab))
							.currentMsgIndex(MyApplication.getInstance().getChatTabIndex(msgTab)).get();
					
					if(nextIntent == null){
						NotificationUtils
								.getInstance(mContext, deskPlus_1)
								.showNotification(title, noticeContent, txtMsg.getContent()+","+newsType);
					}
					else{
						NotificationUtils
								.getInstance(mContext, deskPlus_1)
								.showNotification(title, noticeContent, nextIntent);
					}
					
					if(MainActivityV2.getInstance() != null && MainActivityV2.getInstance().isFront){
						MainActivityV2.getInstance().dealPushRedPoint(json);
					}
					
					return true;
				}else{
					return false;
				}
			}else if(ConversationActivity.getInstance() != null 
					&& ConversationActivity.getInstance().isFront
					&& targetId.equals(ConversationActivity.getInstance().targetId)){
				return false;
			}
			
			// The first message from a target uses its received time as that target's notification
			// id and sets the count to 0. The increment then makes it 1. Later messages reuse the
			// same id.
			nId = YopRongIMService.getInstance().getNId(targetId);
			if(nId == null){
				nId = pushTime;
				YopRongIMService.getInstance().addNId(targetId, nId);
			}
			YopRongIMService.getInstance().nIdNumAdd_1(targetId);
			
			final UserInfo userInfo = YopRongIMService.getInstance().getUserInfo(senderUserId);
			
			// Sender equal to target means a private chat. Anything else is treated as a
			// discussion.
			if(targetId.equals(senderUserId)){
				if(userInfo != null){
					LogUtils.showI("[===YopRongIMClient===]接收到融云单聊消息，fromUser ："+ userInfo.getName() + "，content："+content);
					long nIdNum = YopRongIMService.getInstance().getNIdNum(targetId);
					// A count of 3 gives "Name 发来3条新消息". A count of 1 gives "Name：content".
					String msgContent = nIdNum > 1 ? userInfo.getName() + " 发来"+nIdNum+"条新消息" : userInfo.getName() + "：" + content;
					sendChatNotification(targetId, senderUserId, userInfo.getName(), msgContent, nId.intValue());
				}
				// The red dot is updated even when the sender is not a known member.
				dealPushRedPoint();
			}else{
				final int discussionNId = nId.intValue();
				final long discussionPushTime = pushTime;
				// On error no notification and no red dot are produced.
				RongIM.getInstance().getDiscussion(message.getTargetId(), new RongIMClient.ResultCallback<Discussion>() {
					@Override
					public void onSuccess(Discussion discussion) {
						if(userInfo != null){
							LogUtils.showI("[===YopRongIMClient===]接收到融云讨论组消息，fromUser ："+ discussion.getName() + "，content："+content);
							long nIdNum = YopRongIMService.getInstance().getNIdNum(targetId);
							String msgContent = nIdNum > 1 ? "["+discussion.getName()+"] 收到"+nIdNum+"条新消息" : "["+discussion.getName()+"] " + userInfo.getName() + "：" + content;
							sendChatNotification(targetId, senderUserId, discussion.getName(), msgContent, discussionNId);
						}
						dealPushRedPoint(discussionPushTime);
					}
					@Override
					public void onError(RongIMClient.ErrorCode arg0) {
					}
				});
			}
			
			return true;
		} 

		else if(message.getContent() instanceof DiscussionNotificationMessage){
			DiscussionNotificationMessage disMsg = (DiscussionNotificationMessage) message.getContent();
			if(disMsg.getType() == 3){//讨论组改名
				String name = disMsg.getExtension();
				
				if (ConversationActivity.getInstance() != null) {
					ConversationActivity.getInstance().refreshChatTitle(name);
				}
				if (MainActivityV2.getInstance() != null) {
					MainActivityV2.getInstance().refreshChatList();
				}
			}
			// Every discussion notification is consumed, not just renames.
			return true;
		} 
		
		else {
			return false;
		}
	}
	
	private void sendChatNotification(String targetId, String senderUserId, String title, String msgContent,int nId) {
		// Example: a 20-character text keeps its first 15 characters followed by "···".
		if(msgContent.length() > 15){
			msgContent = msgContent.substring(0, 15) + "···";
		}
		
		Intent nextIntent = ConversationEnterActivity_.intent(mContext).targetId(targetId).senderUserId(senderUserId).title(title).get();
		NotificationUtils.getInstance(mContext, true).showNotification(null, msgContent, nextIntent, nId);
	}

	private void dealPushRedPoint() {
		dealPushRedPoint(pushTime);
	}

	private void dealPushRedPoint(long time) {
    	if(MainActivityV2.getInstance() != null && MainActivityV2.getInstance().isFront){
    		// pubTime is written as a quoted string of the received time in milliseconds.
    		String json = "{\"type\":\"redDot\",\"newsType\":\"chat\",\"pubTime\":\""+time+"\",\"tabName\":[\"message\"],\"newsType\":\"chat\"}";
    		MainActivityV2.getInstance().dealPushRedPoint(json);
    	}
	}
    
	private String getMsgContent(MessageContent msgContent) {
        String content = null;
        // 判断消息类型
        if (msgContent instanceof TextMessage) {
        	content = ((TextMessage) msgContent).getContent();
        } else if (msgContent instanceof ImageMessage) {
            content = "[图片]";
        } else if (msgContent instanceof FileMessage) {
        	content = "[文件]";
        } else if (msgContent instanceof VoiceMessage) {
        	content = "[语音]";
        } else if (msgContent instanceof LocationMessage) {
        	content = "[位置]";
        } else if (msgContent instanceof RealTimeLocationStartMessage) {
        	content = "[实时位置共享]";
        } 
        return content;
    }

	private boolean isNotNil(String str) {
		return !TextUtils.isEmpty(str);
	}

}
