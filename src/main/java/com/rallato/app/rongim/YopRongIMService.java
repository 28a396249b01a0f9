package com.rallato.app.rongim;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import com.rallato.app.custom.utils.LogUtils;
import com.zaldara.epic.yixin.data.dto.model.Member;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Also tracks, per conversation target, a notification id and an unread count.
 */
public class YopRongIMService extends Service implements RongIM.UserInfoProvider{
	
	private static YopRongIMService mInstance = null;
	private HashMap<String, Long> nIdMap = new HashMap<>();
	private HashMap<String, Long> nIdNumMap = new HashMap<>();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		LogUtils.showI("YopRongIMService======onCreate()");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtils.showI("YopRongIMService======onDestroy()");
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtils.showI("YopRongIMService======onStartCommand()");
		
		// The instance is only set here, so getInstance returns null until the service has
		// received a start command.
		mInstance = this;
		YopRongIM.getInstace(YopRongIMService.this).init();
		
		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}
	
	public static YopRongIMService getInstance() {
		return mInstance;
	}

	@Override
	public UserInfo getUserInfo(String uid) {
		// Linear, case-insensitive match on Uid. The returned id is lowercased. Returns null for
		// an empty uid, an empty list or no match.
		if (YopMember.getInstance().getMembers().size() > 0) {
			for (Member member : YopMember.getInstance().getMembers()) {
				if (!TextUtils.isEmpty(uid) && uid.equalsIgnoreCase(member.Uid)) {
					return new UserInfo(member.Uid.toLowerCase(Locale.ROOT), member.NickName, Uri.parse(member.Avatar));
				}
			}
		}
		return null;
	}

	public void setRongIMUserInfoProvider() {
		RongIM.setUserInfoProvider(YopRongIMService.this, true);
	}
	
	public Long getNId(String targetId) {
		return nIdMap.get(targetId);
	}
	
	public void addNId(String targetId, long nId) {
		nIdMap.put(targetId, nId);
		// Adding a target again resets its count to 0.
		nIdNumMap.put(targetId, 0L);
	}

	public Long getNIdNum(String targetId) {
		return nIdNumMap.get(targetId);
	}
	
	public void nIdNumAdd_1(String targetId) {
		// The target must have been added first. Otherwise get returns null and unboxing throws.
		nIdNumMap.put(targetId, nIdNumMap.get(targetId)+1);
	}
	
	public void removeNId(String targetId) {
		nIdMap.remove(targetId);
		nIdNumMap.remove(targetId);
	}
	
	public void removeAllNId() {
		nIdMap.clear();
		nIdNumMap.clear();
	}

	public int getNIdTotal() {
		return nIdMap.size();
	}
	
	/**
	 * Sum of all unread counts. For example, counts of 2 and 3 give 5.
	 */
	public long getNIdNumTotal() {
		long total = 0;
		for(Map.Entry<String, Long> e : nIdNumMap.entrySet()){
			total = total + e.getValue();
		}
		return total;
	}
}
