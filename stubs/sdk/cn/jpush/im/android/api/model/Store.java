// Stand-in internals for JMessage: the in-memory IM server (users, groups, conversations, messages),
// event delivery to registered receivers and message notifications. sendFrom and loginElsewhere are the other side:
// another user's (or the same user's other) device.
package cn.jpush.im.android.api.model;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.jpush.im.android.api.content.EventNotificationContent;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.event.NotificationClickEvent;
import cn.jpush.im.api.BasicCallback;

public final class Store {
    public static final int OK = 0, USER_NOT_REGISTERED = 801003, WRONG_PASSWORD = 801004, NOT_MEMBER = 810003,
            NOT_OWNER = 810004, ADD_SELF = 810007, NOT_LOGGED_IN = 871300, BAD_PARAM = 871301, NO_FILE = 871302,
            USER_EXISTS = 898001, USER_NOT_EXIST = 898002, GROUP_NOT_EXIST = 898003;
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    static final Map<String, UserInfo> users = new HashMap<String, UserInfo>();
    static final Map<String, String> passwords = new HashMap<String, String>();
    static final Map<Long, GroupInfo> groups = new HashMap<Long, GroupInfo>();
    static final Map<String, List<Conversation>> convs = new HashMap<String, List<Conversation>>();
    static final Map<String, List<Message>> pending = new HashMap<String, List<Message>>();
    static final Map<Integer, Message> byId = new HashMap<Integer, Message>();
    static final List<Object> receivers = new ArrayList<Object>();
    static Context context;
    static String appKey;
    static UserInfo me;
    static long nextGroupId = 10000001L;
    static int nextMsgId = 1;

    private Store() {
    }

    public static synchronized void init(Context c) {
        context = c.getApplicationContext();
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            appKey = ai.metaData == null ? null : ai.metaData.getString("JPUSH_APPKEY");
        } catch (Exception e) {
            appKey = null;
        }
    }

    public static String describe(int code) {
        switch (code) {
            case OK: return "success";
            case USER_NOT_REGISTERED: return "user not registered";
            case WRONG_PASSWORD: return "wrong password";
            case NOT_MEMBER: return "not a group member";
            case NOT_OWNER: return "not the group owner";
            case ADD_SELF: return "cannot add yourself";
            case NOT_LOGGED_IN: return "not logged in";
            case NO_FILE: return "file not found";
            case USER_EXISTS: return "user exists";
            case USER_NOT_EXIST: return "user not exist";
            case GROUP_NOT_EXIST: return "group not exist";
            default: return "invalid parameter";
        }
    }

    public static void answer(final BasicCallback cb, final int code) {
        if (cb != null) {
            MAIN.post(() -> cb.gotResult(code, describe(code)));
        }
    }

    public static void post(Runnable r) {
        MAIN.post(r);
    }

    private static boolean empty(String s) {
        return s == null || s.trim().length() == 0;
    }

    private static boolean ownKey(String key) {
        return empty(key) || key.equals(appKey);
    }

    public static synchronized void register(Object receiver) {
        for (Object r : receivers) {
            if (r == receiver) {
                return;
            }
        }
        receivers.add(receiver);
    }

    public static synchronized void unregister(Object receiver) {
        for (int i = receivers.size() - 1; i >= 0; i--) {
            if (receivers.get(i) == receiver) {
                receivers.remove(i);
            }
        }
    }

    /** Calls each receiver's onEvent and onEventMainThread that takes this event, on the main thread. */
    static synchronized void deliver(final Object event) {
        // Both onEvent and onEventMainThread run on the main thread in this stub, unlike JMessage,
        // which calls onEvent on a background thread and only onEventMainThread on the main
        // thread.
        final List<Object> targets = new ArrayList<Object>(receivers);
        MAIN.post(() -> {
            for (Object r : targets) {
                for (Method m : r.getClass().getMethods()) {
                    if ((m.getName().equals("onEvent") || m.getName().equals("onEventMainThread"))
                            && m.getParameterTypes().length == 1 && m.getParameterTypes()[0].isInstance(event)) {
                        try {
                            m.invoke(r, event);
                        } catch (Exception e) {
                            Log.w("JMessage", "event receiver failed", e);
                        }
                    }
                }
            }
        });
    }

    public static synchronized int register(String name, String password) {
        if (empty(name) || empty(password)) {
            return BAD_PARAM;
        }
        if (users.containsKey(name)) {
            return USER_EXISTS;
        }
        UserInfo u = new UserInfo(name, appKey);
        users.put(name, u);
        passwords.put(name, password);
        return OK;
    }

    public static synchronized int login(String name, String password) {
        if (empty(name) || empty(password)) {
            return BAD_PARAM;
        }
        if (!users.containsKey(name)) {
            return USER_NOT_REGISTERED;
        }
        if (!password.equals(passwords.get(name))) {
            return WRONG_PASSWORD;
        }
        me = users.get(name);
        List<Message> waiting = pending.remove(name);
        if (waiting != null) {
            for (Message m : waiting) {
                arrive(m);
            }
        }
        return OK;
    }

    public static synchronized void logout() {
        me = null;
    }

    public static synchronized UserInfo myInfo() {
        return me == null ? null : me.copy();
    }

    public static synchronized int updateNickname(UserInfo info) {
        if (me == null) {
            return NOT_LOGGED_IN;
        }
        if (info == null) {
            return BAD_PARAM;
        }
        me.nickname = info.getNickname();
        return OK;
    }

    public static synchronized int updateAvatar(File file) {
        if (me == null) {
            return NOT_LOGGED_IN;
        }
        if (file == null || !file.isFile()) {
            return NO_FILE;
        }
        me.avatarPath = file.getAbsolutePath();
        return OK;
    }

    public static synchronized UserInfo user(String name, String key) {
        return ownKey(key) && name != null ? users.get(name) : null;
    }

    private static List<Conversation> listOf(String owner) {
        List<Conversation> list = convs.get(owner);
        if (list == null) {
            list = new ArrayList<Conversation>();
            convs.put(owner, list);
        }
        return list;
    }

    private static Conversation find(String owner, ConversationType type, String targetId, boolean create) {
        for (Conversation c : listOf(owner)) {
            if (c.getType() == type && c.getTargetId().equals(targetId)) {
                return c;
            }
        }
        if (!create) {
            return null;
        }
        Conversation c = new Conversation(type, targetId, owner);
        listOf(owner).add(c);
        return c;
    }

    public static synchronized Conversation single(String name, String key, boolean create) {
        if (me == null || user(name, key) == null) {
            return null;
        }
        return find(me.getUserName(), ConversationType.single, name, create);
    }

    public static synchronized Conversation group(long id, boolean create) {
        GroupInfo g = groups.get(id);
        if (me == null || g == null || (create && !g.members.contains(me))) {
            return null;
        }
        return find(me.getUserName(), ConversationType.group, String.valueOf(id), create);
    }

    public static synchronized boolean deleteGroupConversation(long id) {
        return me != null && listOf(me.getUserName()).remove(group(id, false));
    }

    public static synchronized List<Conversation> conversations() {
        if (me == null) {
            return null;
        }
        List<Conversation> list = new ArrayList<Conversation>(listOf(me.getUserName()));
        Collections.sort(list, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                return Long.compare(time(b), time(a));
            }
        });
        return list;
    }

    private static long time(Conversation c) {
        return c.messages.isEmpty() ? 0 : c.messages.get(c.messages.size() - 1).getCreateTime();
    }

    public static synchronized int unreadTotal() {
        int total = 0;
        if (me != null) {
            for (Conversation c : listOf(me.getUserName())) {
                total += c.unread;
            }
        }
        return total;
    }

    public static synchronized long createGroup(String name, String desc) {
        if (me == null) {
            return -NOT_LOGGED_IN;
        }
        GroupInfo g = new GroupInfo(nextGroupId++);
        g.groupName = name;
        g.groupDesc = desc;
        g.groupOwner = me.getUserName();
        g.members.add(me);
        groups.put(g.getGroupID(), g);
        event(g, me.displayName() + " 创建了群组");
        return g.getGroupID();
    }

    public static synchronized GroupInfo groupInfo(long id) {
        return groups.get(id);
    }

    public static synchronized List<Long> myGroupIds() {
        List<Long> ids = new ArrayList<Long>();
        for (GroupInfo g : groups.values()) {
            if (me != null && g.members.contains(me)) {
                ids.add(g.getGroupID());
            }
        }
        Collections.sort(ids);
        return ids;
    }

    private static int check(GroupInfo g) {
        if (me == null) {
            return NOT_LOGGED_IN;
        }
        if (g == null) {
            return GROUP_NOT_EXIST;
        }
        return g.members.contains(me) ? OK : NOT_MEMBER;
    }

    public static synchronized int addMembers(long id, List<String> names) {
        GroupInfo g = groups.get(id);
        int code = check(g);
        if (code != OK) {
            return code;
        }
        if (names == null || names.isEmpty()) {
            return BAD_PARAM;
        }
        List<UserInfo> add = new ArrayList<UserInfo>();
        for (String n : names) {
            if (n.equals(me.getUserName())) {
                return ADD_SELF;
            }
            UserInfo u = users.get(n);
            if (u == null) {
                return USER_NOT_EXIST;
            }
            if (!g.members.contains(u) && !add.contains(u)) {
                add.add(u);
            }
        }
        g.members.addAll(add);
        event(g, me.displayName() + " 邀请了 " + names(add) + " 加入群聊");
        return OK;
    }

    public static synchronized int removeMembers(long id, List<String> names) {
        GroupInfo g = groups.get(id);
        int code = check(g);
        if (code != OK) {
            return code;
        }
        if (!me.getUserName().equals(g.groupOwner)) {
            return NOT_OWNER;
        }
        List<UserInfo> gone = new ArrayList<UserInfo>();
        for (String n : names) {
            UserInfo u = users.get(n);
            if (u == null || !g.members.contains(u)) {
                return USER_NOT_EXIST;
            }
            gone.add(u);
        }
        event(g, names(gone) + " 被移出群聊");
        g.members.removeAll(gone);
        return OK;
    }

    public static synchronized int exitGroup(long id) {
        GroupInfo g = groups.get(id);
        int code = check(g);
        if (code != OK) {
            return code;
        }
        g.members.remove(me);
        if (me.getUserName().equals(g.groupOwner) && !g.members.isEmpty()) {
            g.groupOwner = g.members.get(0).getUserName();
        }
        event(g, me.displayName() + " 退出了群聊");
        return OK;
    }

    static synchronized int rename(GroupInfo g, String name) {
        int code = check(g);
        if (code != OK) {
            return code;
        }
        if (empty(name)) {
            return BAD_PARAM;
        }
        g.groupName = name;
        event(g, me.displayName() + " 修改群名为 " + name);
        return OK;
    }

    private static String names(List<UserInfo> list) {
        StringBuilder sb = new StringBuilder();
        for (UserInfo u : list) {
            sb.append(sb.length() > 0 ? "," : "").append(u.displayName());
        }
        return sb.toString();
    }

    private static void event(GroupInfo g, String text) {
        spread(me, ConversationType.group, String.valueOf(g.getGroupID()), g.members, new EventNotificationContent(text), true);
    }

    /** Sends a message from the logged-in user; the answer goes to the message's send callback. */
    public static synchronized int send(Message m) {
        if (me == null || !me.getUserName().equals(m.conv.owner)) {
            return NOT_LOGGED_IN;
        }
        List<UserInfo> to = new ArrayList<UserInfo>();
        String target = m.conv.getTargetId();
        if (m.getTargetType() == ConversationType.single) {
            UserInfo u = users.get(target);
            if (u == null) {
                return USER_NOT_EXIST;
            }
            to.add(u);
            target = me.getUserName();
        } else {
            GroupInfo g = groups.get(Long.parseLong(target));
            int code = check(g);
            if (code != OK) {
                return code;
            }
            to.addAll(g.members);
        }
        m.id = nextMsgId++;
        byId.put(m.id, m);
        m.conv.messages.add(m);
        to.remove(me);
        spread(me, m.getTargetType(), target, to, m.getContent(), false);
        return OK;
    }

    /**
     * The other side of a chat: a text that another (registered) user sent from their own device to a user name or
     * to a group id.
     */
    public static synchronized int sendFrom(String fromName, ConversationType type, String target, String text) {
        UserInfo from = users.get(fromName);
        if (from == null) {
            return USER_NOT_EXIST;
        }
        List<UserInfo> to = new ArrayList<UserInfo>();
        String recipientsTarget = fromName;
        if (type == ConversationType.single) {
            UserInfo u = users.get(target);
            if (u == null) {
                return USER_NOT_EXIST;
            }
            to.add(u);
        } else {
            GroupInfo g = groups.get(Long.parseLong(target));
            if (g == null || !g.members.contains(from)) {
                return g == null ? GROUP_NOT_EXIST : NOT_MEMBER;
            }
            to.addAll(g.members);
            recipientsTarget = target;
        }
        MessageContent content = new cn.jpush.im.android.api.content.TextContent(text);
        Conversation own = find(fromName, type, target, true);
        Message m = new Message(own, from, content, System.currentTimeMillis());
        m.id = nextMsgId++;
        byId.put(m.id, m);
        own.messages.add(m);
        spread(from, type, recipientsTarget, to, content, false);
        return OK;
    }

    /** The same user logs in on another device: the login here ends with a LoginStateChangeEvent (user_logout). */
    public static synchronized int loginElsewhere(String name, String password) {
        if (!users.containsKey(name)) {
            return USER_NOT_REGISTERED;
        }
        if (password == null || !password.equals(passwords.get(name))) {
            return WRONG_PASSWORD;
        }
        if (me != null && me.getUserName().equals(name)) {
            UserInfo info = me.copy();
            me = null;
            deliver(new cn.jpush.im.android.api.event.LoginStateChangeEvent(
                    cn.jpush.im.android.api.event.LoginStateChangeEvent.Reason.user_logout, info));
        }
        return OK;
    }

    /** Puts a copy of the content into each recipient's conversation; the logged-in user gets it now, others at login. */
    private static void spread(UserInfo from, ConversationType type, String target, List<UserInfo> to, MessageContent content, boolean selfToo) {
        long now = System.currentTimeMillis();
        for (UserInfo u : new ArrayList<UserInfo>(to)) {
            if (u == from && !selfToo) {
                continue;
            }
            Conversation c = find(u.getUserName(), type, target, true);
            Message copy = new Message(c, from, content, now);
            copy.id = nextMsgId++;
            byId.put(copy.id, copy);
            c.messages.add(copy);
            if (u != from) {
                c.unread++;
            }
            if (u == me) {
                arrive(copy);
            } else {
                List<Message> list = pending.get(u.getUserName());
                if (list == null) {
                    list = new ArrayList<Message>();
                    pending.put(u.getUserName(), list);
                }
                list.add(copy);
            }
        }
    }

    private static void arrive(Message m) {
        deliver(new MessageEvent(m));
        if (m.getFromUser() != me && context != null) {
            notifyMessage(m);
        }
    }

    private static void notifyMessage(Message m) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        Notification.Builder b;
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel("jmessage", "消息", NotificationManager.IMPORTANCE_DEFAULT));
            b = new Notification.Builder(context, "jmessage");
        } else {
            b = new Notification.Builder(context);
        }
        Intent click = new Intent(context, ClickReceiver.class).putExtra("msgId", m.id);
        int nid = m.conv.getTargetId().hashCode();
        int icon = context.getApplicationInfo().icon;
        String text = m.getContent() instanceof cn.jpush.im.android.api.content.TextContent
                ? ((cn.jpush.im.android.api.content.TextContent) m.getContent()).getText()
                : ((EventNotificationContent) m.getContent()).getEventText();
        b.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(m.conv.getTitle())
                .setContentText(m.getFromUser().displayName() + "：" + text)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(context, nid, click,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        nm.notify(nid, b.build());
    }

    /** Turns a tap on a message notification into a NotificationClickEvent. */
    public static class ClickReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context c, Intent intent) {
            Message m;
            synchronized (Store.class) {
                m = byId.get(intent.getIntExtra("msgId", 0));
            }
            if (m != null) {
                deliver(new NotificationClickEvent(m));
            }
        }
    }
}
