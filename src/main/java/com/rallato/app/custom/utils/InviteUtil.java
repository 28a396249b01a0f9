/*
 * Builds the list of apps a user can send an invite through. getInviteTargets asks the package
 * manager for activities that accept ACTION_SEND with an image type. getInviteList turns each of
 * those ResolveInfo entries into an InviteForm holding the activity's label, its icon and a ready
 * explicit Intent. Every intent carries the same invite text, built from the local member's
 * nickname. Most targets also get an image that getFile copies to external storage.
 */
package com.rallato.app.custom.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;

import com.rallato.app.MyApplication;
import com.zaldara.epic.yixin.data.dto.model.Member;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class InviteUtil {

	/**
	 * infoList is expected from getInviteTargets. The local member is read before the loop, so a
	 * null member fails before any form is built.
	 */
	public static List<InviteForm> getInviteList(Context mContext, List<ResolveInfo> infoList){
		// 邀请文字："您的好友" + 本地登录用户名称 + "邀请您加入YOP云办公！" + 企业代码 + 客户端下载地址
		Member member = MyApplication.getInstance().getLocalMember();
		String mInviteTxt = "您的好友" + member.NickName + "邀请您加入YOP云办公！\n" +
				"企业代码：" + "66666666" + "\n客户端下载地址：http://www.download-site.example/phone/appdownload";
		List<InviteForm> mInviteForms = new ArrayList<InviteUtil.InviteForm>(); 
		
		for (ResolveInfo info : infoList) {
			// 获得初始的Intent
			Intent mIntent = new Intent(Intent.ACTION_SEND);
			ActivityInfo mInfo =info.activityInfo;
			String pName = mInfo.packageName;
			String cName = mInfo.name;
			PackageInfo packageInfo;
			try {
				packageInfo = mContext.getPackageManager().getPackageInfo(pName, 0);
				String appName = packageInfo.applicationInfo.loadLabel(mContext.getPackageManager()).toString();
				LogUtils.showI(appName + " - " + cName);
				// Targets matched here get text only, with no stream. This check runs before the
				// bluetooth filter, so a bluetooth package that matches here is still kept.
				if (appName.equals("QQ") || cName.contains("ShareImgUI")) {//只分享文字
					mIntent.setType("text/plain");
				} else if(pName.contains("bluetooth")) {//直接过滤掉
					// Packages whose name contains "bluetooth" get no InviteForm at all.
					continue;
				}else {
					mIntent.setType("image/png");
					// getFile runs once per image target and rewrites the same file each time, so
					// every image Uri points at that one file.
					final Uri imageUri = Uri.fromFile(getFile(mContext, "/assets/image/icon.png"));
					mIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
				}
				
				mIntent.putExtra(Intent.EXTRA_SUBJECT, "邀请");
				mIntent.putExtra(Intent.EXTRA_TEXT,  mInviteTxt);
				// The same text goes into EXTRA_TEXT and into two extra keys, for targets that
				// read one of those instead.
				mIntent.putExtra("sms_body",  mInviteTxt);
				mIntent.putExtra("Kdescription", mInviteTxt);
				
				// Starting an activity from a non-Activity context requires NEW_TASK.
				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Setting both class and package makes the intent explicit, so it opens exactly
				// the resolved activity and no chooser.
				mIntent.setClassName(pName, cName);
				mIntent.setPackage(pName);
				
				// This is the activity's label from ResolveInfo, which can differ from the
				// application label logged above.
				String appLabelString  = info.loadLabel(mContext.getPackageManager()).toString();//取得应用程序名称
				Drawable appImg  = mInfo.loadIcon(mContext.getPackageManager()); //得到图标
				
				InviteForm mForm = new InviteForm();
				mForm.appIcon = appImg;
				mForm.appName = appLabelString;
				mForm.mIntent = mIntent;
				
				mInviteForms.add(mForm);
				
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return mInviteForms;
	}
	
	public static List<ResolveInfo> getInviteTargets(Context mContext){
		List<ResolveInfo> mApps = new ArrayList<ResolveInfo>();
		// 根据action初始化了一个Intent
		Intent intent = new Intent(Intent.ACTION_SEND, null);
		// 设置intent的category属性
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setType("image/*");
		// 通过queryIntentActivities函数获得载入了所需要Intent的Activity组件对象的列表
		mApps = mContext.getPackageManager().queryIntentActivities(intent, 0);

		return mApps;
	}
	
	/**
	 * Always writes to RallaTo/ico_share.png under external storage, whatever filePath is;
	 * filePath only names the classpath resource to copy. On an exception the File assigned so far
	 * is returned.
	 */
	private static File getFile(Context mContext,String filePath){
		File f=null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			String savePath = Environment.getExternalStorageDirectory()
					+ "/RallaTo/";

			String imgName = "ico_share.png";
			is = mContext.getClass().getResourceAsStream(filePath);
			f = new File(savePath);
			if (!f.exists()) {
				f.mkdirs();
			}
			f = new File(savePath + imgName);
			if (!f.exists()) {
				f.createNewFile();
			}
			// FileOutputStream truncates the file, so each call overwrites the previous copy.
			fos = new FileOutputStream(f);
			byte[] buffer = new byte[400000];
			int count = 0;
			// Copies in chunks of up to 400000 bytes until read returns -1 at the end of the
			// stream.
			while ((count = is.read(buffer)) > 0) {
				fos.write(buffer, 0, count);
			}
			fos.close();
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try { if (fos != null) fos.close(); } catch (Exception e) { }
			try { if (is != null) is.close(); } catch (Exception e) { }
		}
		return f;
	}

	/**
	 * Plain holder filled by getInviteList. mIntent is ready to pass straight to startActivity.
	 */
	public static class InviteForm{
		public String appName;
		public Drawable appIcon;
		public Intent mIntent;
	}
}
