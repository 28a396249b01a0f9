/*
 * Posts notifications whose tap opens NotificationEntryActivity_, and maps message-type text to
 * web page URLs. A singleton holds the first Context and a BadgePrefs_ store. The static deskPlus
 * flag, set by the two-argument getInstance, makes the next notification posted through the badge
 * path raise the stored badge count, after which the flag is cleared. The public showNotification
 * overloads add an id taken from the clock and delegate to the private six-argument
 * showNotification, which creates a notification channel on Android O and later. getH5Url extracts
 * a type from text like "你有一条新的待办消息", and getUrlByType turns that type into a URL on the host from
 * HostPath, adding uid and token from the cached BaseRequest for most types.
 */
package com.rallato.app.custom.utils;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.rallato.app.R;
import com.rallato.app.activity.NotificationEntryActivity_;
import com.rallato.app.conf.LaunchConf;
import com.rallato.app.conf.option.HostPath;
import com.rallato.app.preference.BadgePrefs_;
import com.rallato.app.utils.CacheUtils;
import com.zaldara.epic.yixin.data.dto.request.BaseRequest;

/**
 * 消息通知栏提醒
 */
public class NotificationUtils {
    private static NotificationUtils mInstance = null;
    private static Context mContext;
    private static BadgePrefs_ badgePrefs;
    /**
     * Shared across all callers: set by getInstance(Context, boolean) and cleared only after a
     * notification goes through the badge path, so with badges disabled it stays as last set.
     */
    private static boolean deskPlus = false;
    /**
     * The channel id and name are used only on Android O and later, when the channel is created
     * before every notification.
     */
    private String channelId="com.rallato.app";
    private String channelName="应用推送消息";

    public static NotificationUtils getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new NotificationUtils();
            mContext = context;
            badgePrefs = new BadgePrefs_(mContext);
        }
        return mInstance;
    }
    /**
     * Overwrites deskPlus on every call, even when the instance already exists, while the Context
     * argument only counts on the first call.
     */
    public static NotificationUtils getInstance(Context context,boolean desktopPlus) {
        deskPlus = desktopPlus;
        if (mInstance == null) {
            mInstance = new NotificationUtils();
            mContext = context;
            badgePrefs = new BadgePrefs_(mContext);
        }
        return mInstance;
    }
    public void showNotification(String title, String message,String messageContent) {
        // The millisecond clock cast to int is both the notification id and the PendingIntent
        // request code, so two calls in the same millisecond share an id and the later one
        // replaces the earlier.
        int nId = (int) System.currentTimeMillis();
        // With no next intent, the tap target is chosen from messageContent.
        showNotification(mContext,title,message,null,messageContent,nId);
    }
    public void showNotification(String title, String message,Intent nextIntent) {
        int nId = (int) System.currentTimeMillis();
        showNotification(title,message,nextIntent,nId);
    }
    /**
     * Passing a known nId lets a caller replace an earlier notification that used the same id.
     */
    public void showNotification(String title, String message,Intent nextIntent,int nId) {
        showNotification(mContext,title,message,nextIntent,null,nId);
    }
    public void cancelNotification() {}

    /**
     * Paired Chinese and English type names, mirroring the pairs accepted by getUrlByType.
     */
    private static final String TODO = "待办";
    private static final String TODO2 = "todo";
    private static final String SHARE = "分享";
    private static final String SHARE2 = "share";
    private static final String VOTE = "投票";
    private static final String VOTE2 = "vote";
    private static final String ACTIVITY = "活动";
    private static final String ACTIVITY2 = "activity";
    private static final String ANNOUNCE = "通告";
    private static final String ANNOUNCE2 = "announce";
    private static final String ANNOUNCE_TODO = "通告待办";
    private static final String ANNOUNCE_TODO2 = "announce_todo";
    private static final String DYNAMIC = "动态";
    private static final String DYNAMIC2 = "dynamic";
    private static final String REPORT = "工作报告";
    private static final String REPORT2 = "report";
    private static final String REMIND = "提醒";
    private static final String REMIND2 = "remind";
    private static final String SCHEDULE = "日程";
    private static final String SCHEDULE2 = "schedule";
    private static final String SYS = "系统";
    private static final String SYS2 = "sys";
    //得到url
    public String getH5Url(String messageContent) {
        // messageContent must not be null, because startsWith is called on it directly.
        String url = null;
        // The substring runs from the end of the prefix to two characters before the end, because
        // the prefix has length 6 and "你有一条新的消息" has length 8, giving an end index of 6 + (n - 8)
        // = n - 2; "你有一条新的待办消息" (10 chars) yields "待办", and the bare "你有一条新的消息" yields an empty
        // type that matches no case.
        if (messageContent.startsWith("你有一条新的") && messageContent.contains("消息")) {
            //得到消息类型
            String type = messageContent.substring("你有一条新的".length(), ("你有一条新的".length() + (messageContent.length()
                    - "你有一条新的消息".length())));
            //带逗号时取逗号后的类型
            if (messageContent.split("[,]").length == 2) {
                type = messageContent.split("[,]")[1];
            }
            // An unmatched type leaves the URL null.
            url = getUrlByType(type);
        }
        return url;
    }
    public String getUrlByType(String type) {
        String url = null;
        // The cached request is fetched on every call, including unmatched types and types whose
        // URLs carry no uid or token.
        BaseRequest baseRequest = CacheUtils.getBaseRequest(mContext);
        switch (type) {
            case "sys":
            case "系统":
            // "系统消息" is accepted too, because a text such as "你有一条新的系统消息消息" is not how that type
            // arrives; the extracted type is whatever lies between the prefix and the last two
            // characters.
            case "系统消息":
                url = HostPath.getYopHost() + "/systemMsg/msgSystem?uid=" + baseRequest.Uid +
                                "&token=" + baseRequest.Token;
                break;
            case "todo":
            case "待办":
            // Announcement to-dos open the same to-do page as ordinary to-dos.
            case "announce_todo":
            case "通告待办":
                url = HostPath.getYopHost() + "/workbench/todo?uid=" + baseRequest.Uid +
                                "&token=" + baseRequest.Token;
                break;
            case "share":
            case "分享":
                // The share, vote and activity lists differ only in the type query parameter and
                // carry no uid or token.
                url = HostPath.getYopHost() + "/discovery/gzlist/gzlist?type=share";
                break;
            case "vote":
            case "投票":
                url = HostPath.getYopHost() + "/discovery/gzlist/gzlist?type=vote";
                break;
            case "activity":
            case "活动":
                url = HostPath.getYopHost() + "/discovery/gzlist/gzlist?type=activity";
                break;
            case "announce":
            case "通告":
                url = HostPath.getYopHost() + "/announce/list?uid=" + baseRequest.Uid +
                                "&token=" + baseRequest.Token + "&home=true";
                break;
            case "dynamic":
            case "动态":
                url = HostPath.getYopHost() + "/activityCenter/msgTrends?uid=" + baseRequest.Uid +
                                "&token=" + baseRequest.Token;
                break;
            case "report":
            case "工作报告":
                url = HostPath.getYopHost() + "/report/report_page?uid=" + baseRequest.Uid +
                                "&token=" + baseRequest.Token + "&home=true";
                break;
            case "remind":
            case "提醒":
                url = HostPath.getYopHost() + "/remindCenter/index?uid=" + baseRequest.Uid +
                                "&token=" + baseRequest.Token;
                break;
            case "schedule":
            case "日程":
                url = HostPath.getYopHost() + "/schedule/scheduleAll?uid=" + baseRequest.Uid +
                                "&token=" + baseRequest.Token ;
                break;
        }
        return url;
    }
    /** 显示通知栏消息，intent为空跳到消息页 */
    private void showNotificationOld(Context context, CharSequence title, CharSequence content,Intent nextIntent,String messageContent, int nId) {
        // Follows the same steps as the private six-argument showNotification, but always uses the
        // channel-less Notification.Builder constructor.
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = null;
        // nextIntent takes precedence over messageContent; when both are null the intent stays
        // null.
        if(nextIntent != null) {
            notificationIntent = NotificationEntryActivity_.intent(context).nextIntent(nextIntent).get();
        }else if(messageContent != null) {
            notificationIntent = NotificationEntryActivity_.intent(context).messageContent(messageContent).get();
        }
        // With FLAG_CANCEL_CURRENT and nId as the request code, an earlier PendingIntent with the
        // same id is cancelled and replaced, so the tap delivers this call's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,nId,notificationIntent,PendingIntent.FLAG_CANCEL_CURRENT);
        Notification.Builder builder = new Notification.Builder(context)
                .setContentTitle(TextUtils.isEmpty(title) ? "有谱Work" : title)
                .setContentText(content)
                .setSmallIcon(R.drawable.ic_rallato_notice)
                .setContentIntent(pendingIntent)
                .setStyle(new Notification.BigTextStyle().bigText((content)))
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL);
        Notification notification = builder.build();
        // With badges enabled the notification is handed to BadgeUtilsNew.showBubble with the
        // stored count, instead of being posted here.
        if (LaunchConf.BADGE_ENABLE == 1) {
            if(deskPlus){
                int number = badgePrefs.badgeNumber().get();
                number = number + 1;
                badgePrefs.badgeNumber().put(number);
            }
            BadgeUtilsNew.showBubble(mContext,notification,nId,badgePrefs.badgeNumber().get());
            // Clearing the flag means one getInstance(context, true) call raises the count for
            // only one notification.
            deskPlus = false;
        } else {
            mNotificationManager.notify(nId, notification);
        }
    }
    /**
     * Called only when SDK_INT is O or later; creating a channel whose id already exists does not
     * raise its importance or reset the user's settings for it, so repeating this for every
     * notification keeps the first channel.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private Notification.Builder createNotificationChannel(NotificationManager notificationManager){
        //普通级别以上
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
        notificationManager.createNotificationChannel(channel);
        Notification.Builder builder = new Notification.Builder(mContext, channelId);
        builder.setChannelId(channelId);
        return builder;
    }
    private void showNotification(Context context, CharSequence title, CharSequence content, Intent nextIntent,
            String messageContent, int nId) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Builds with a channel on Android O and later and with the legacy constructor below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = createNotificationChannel(mNotificationManager);
        }else {
            builder = new Notification.Builder(mContext);
        }
        Intent notificationIntent = null;
        // The same precedence applies as above: nextIntent first, then messageContent, otherwise a
        // null intent.
        if (nextIntent != null) {
            notificationIntent = NotificationEntryActivity_.intent(context).nextIntent(nextIntent).get();
        } else if (messageContent != null) {
            notificationIntent = NotificationEntryActivity_.intent(context).messageContent(messageContent).get();
        }
        PendingIntent pendingIntent = PendingIntent
                .getActivity(context, nId, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        // A null or empty title falls back to the app name string; the same content fills both the
        // collapsed text and the expanded big-text style.
        builder.setContentTitle(TextUtils.isEmpty(title) ? "有谱Work" : title)
                .setContentText(content).setSmallIcon(R.drawable.ic_rallato_notice).setContentIntent(pendingIntent)
                .setStyle(new Notification.BigTextStyle().bigText((content))).setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL);
        Notification notification = builder.build();
        // deskPlus adds one to the stored badge count before it is passed on, so a notification
        // posted without the flag shows the unchanged count.
        if (LaunchConf.BADGE_ENABLE == 1) {
            if (deskPlus) {
                int number = badgePrefs.badgeNumber().get();
                number = number + 1;
                badgePrefs.badgeNumber().put(number);
            }
            BadgeUtilsNew.showBubble(mContext, notification, nId, badgePrefs.badgeNumber().get());
            deskPlus = false;
        } else {
            mNotificationManager.notify(nId, notification);
        }
    }
}
