// Stand-in for RongIM's RongIMClient: the in-memory IM server (connections, conversations,
// discussions, messages). A token is Base64 of "rongtoken:" + userId; messages for a user who is
// not connected wait and reach the receive listener when that user connects. sendFrom and connectElsewhere are the
// other side: another user's (or the same user's other) device.
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.DiscussionNotificationMessage;

public class RongIMClient {
    public interface ConnectionStatusListener {
        /**
         * Of these, the stub only ever sets CONNECTING, CONNECTED, DISCONNECTED and
         * KICKED_OFFLINE_BY_OTHER_CLIENT. RongIM reports NETWORK_UNAVAILABLE when the device loses
         * its network, but nothing here sets it.
         */
        enum ConnectionStatus {
            CONNECTED, DISCONNECTED, CONNECTING, KICKED_OFFLINE_BY_OTHER_CLIENT, NETWORK_UNAVAILABLE
        }

        void onChanged(ConnectionStatus status);
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    public enum ErrorCode {
        PARAMETER_ERROR, NOT_CONNECTED, NOT_IN_DISCUSSION, UNKNOWN
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public static abstract class CreateDiscussionCallback extends ResultCallback<String> {
    }

    private static final RongIMClient INSTANCE = new RongIMClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final String TOKEN_PREFIX = "rongtoken:";
    private static OnReceiveMessageListener receiveListener;
    private static ConnectionStatusListener statusListener;
    private static final List<OnReceiveMessageListener> kitListeners = new ArrayList<OnReceiveMessageListener>();
    private static final List<Runnable> kitConnectListeners = new ArrayList<Runnable>();
    private static ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    private static String userId;
    private static final Map<String, List<Conversation>> convs = new HashMap<String, List<Conversation>>();
    private static final Map<String, List<Message>> pending = new HashMap<String, List<Message>>();
    private static final Map<String, Discussion> discussions = new HashMap<String, Discussion>();

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener l) {
        receiveListener = l;
    }

    /** IMKit's own screens (conversation list, conversation) listen too, to show what arrives. */
    public static void addKitListener(OnReceiveMessageListener l) {
        kitListeners.add(l);
    }

    public static void removeKitListener(OnReceiveMessageListener l) {
        kitListeners.remove(l);
    }

    /** IMKit's open conversation screens load again once a connection is made. */
    public static void addKitConnectListener(Runnable l) {
        kitConnectListeners.add(l);
    }

    public static void removeKitConnectListener(Runnable l) {
        kitConnectListeners.remove(l);
    }

    public static void setConnectionStatusListener(ConnectionStatusListener l) {
        statusListener = l;
    }

    private static void setStatus(final ConnectionStatusListener.ConnectionStatus s) {
        status = s;
        final ConnectionStatusListener l = statusListener;
        if (l != null) {
            MAIN.post(() -> l.onChanged(s));
        }
    }

    private static <T> void ok(final ResultCallback<T> cb, final T value) {
        if (cb != null) {
            MAIN.post(() -> cb.onSuccess(value));
        }
    }

    private static void fail(final ResultCallback<?> cb, final ErrorCode code) {
        if (cb != null) {
            MAIN.post(() -> cb.onError(code));
        }
    }

    /**
     * Unlike RongIM, which needs init with an app key before connect and has its server check the
     * token, this stub needs no init. It reads the user id from the token itself without any
     * network, so a well-formed token for any id connects.
     */
    public static RongIMClient connect(String token, final ConnectCallback callback) {
        if (token == null || token.trim().length() == 0) {
            fail(callback, ErrorCode.PARAMETER_ERROR);
            return INSTANCE;
        }
        String id;
        try {
            id = new String(Base64.getDecoder().decode(token.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            id = "";
        }
        if (!id.startsWith(TOKEN_PREFIX) || id.length() == TOKEN_PREFIX.length()) {
            MAIN.post(() -> callback.onTokenIncorrect());
            return INSTANCE;
        }
        final List<Message> waiting;
        synchronized (INSTANCE) {
            setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTING);
            userId = id.substring(TOKEN_PREFIX.length());
            setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
            List<Message> list = pending.remove(userId);
            waiting = list == null ? new ArrayList<Message>() : list;
        }
        ok(callback, userId);
        MAIN.post(() -> {
            for (int i = 0; i < waiting.size(); i++) {
                if (receiveListener != null) {
                    receiveListener.onReceived(waiting.get(i), waiting.size() - 1 - i);
                }
            }
            for (Runnable l : new ArrayList<Runnable>(kitConnectListeners)) {
                l.run();
            }
        });
        return INSTANCE;
    }

    public synchronized void logout() {
        userId = null;
        setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    public String getCurrentUserId() {
        return userId;
    }

    private static List<Conversation> listOf(String owner) {
        List<Conversation> list = convs.get(owner);
        if (list == null) {
            list = new ArrayList<Conversation>();
            convs.put(owner, list);
        }
        return list;
    }

    private static Conversation find(String owner, Conversation.ConversationType type, String targetId, boolean create) {
        for (Conversation c : listOf(owner)) {
            if (c.getConversationType() == type && c.getTargetId().equals(targetId)) {
                return c;
            }
        }
        Conversation c = null;
        if (create) {
            c = new Conversation(type, targetId);
            Discussion d = discussions.get(targetId);
            c.conversationTitle = type == Conversation.ConversationType.DISCUSSION && d != null ? d.getName() : null;
            listOf(owner).add(c);
        }
        return c;
    }

    public synchronized void getConversationList(ResultCallback<List<Conversation>> callback, Conversation.ConversationType... types) {
        if (userId == null) {
            fail(callback, ErrorCode.NOT_CONNECTED);
            return;
        }
        List<Conversation> list = new ArrayList<Conversation>();
        for (Conversation c : listOf(userId)) {
            for (Conversation.ConversationType t : types) {
                if (c.getConversationType() == t) {
                    list.add(c);
                }
            }
        }
        Collections.sort(list, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                return Long.compare(b.getSentTime(), a.getSentTime());
            }
        });
        ok(callback, list);
    }

    public synchronized void getLatestMessages(Conversation.ConversationType type, String targetId, int count, ResultCallback<List<Message>> callback) {
        Conversation c = userId == null ? null : find(userId, type, targetId, false);
        List<Message> list = c == null ? new ArrayList<Message>() : new ArrayList<Message>(c.messages);
        ok(callback, list.subList(Math.max(0, list.size() - count), list.size()));
    }

    public synchronized void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        Conversation c = userId == null ? null : find(userId, type, targetId, false);
        if (c != null) {
            c.unreadMessageCount = 0;
        }
        ok(callback, c != null);
    }

    public synchronized void removeConversation(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        if (userId == null) {
            fail(callback, ErrorCode.NOT_CONNECTED);
            return;
        }
        ok(callback, listOf(userId).remove(find(userId, type, targetId, false)));
    }

    public synchronized void getTotalUnreadCount(ResultCallback<Integer> callback) {
        if (userId == null) {
            fail(callback, ErrorCode.NOT_CONNECTED);
            return;
        }
        int total = 0;
        for (Conversation c : listOf(userId)) {
            total += c.unreadMessageCount;
        }
        ok(callback, total);
    }

    public synchronized void getUnreadCount(Conversation.ConversationType type, String targetId, ResultCallback<Integer> callback) {
        if (userId == null) {
            fail(callback, ErrorCode.NOT_CONNECTED);
            return;
        }
        Conversation c = find(userId, type, targetId, false);
        ok(callback, c == null ? 0 : c.unreadMessageCount);
    }

    public synchronized void getDiscussion(String discussionId, ResultCallback<Discussion> callback) {
        Discussion d = discussions.get(discussionId);
        if (userId == null || d == null) {
            fail(callback, userId == null ? ErrorCode.NOT_CONNECTED : ErrorCode.PARAMETER_ERROR);
        } else if (!d.getMemberIdList().contains(userId)) {
            fail(callback, ErrorCode.NOT_IN_DISCUSSION);
        } else {
            ok(callback, d);
        }
    }

    public synchronized void createDiscussion(String name, List<String> userIdList, CreateDiscussionCallback callback) {
        if (userId == null) {
            fail(callback, ErrorCode.NOT_CONNECTED);
            return;
        }
        if (userIdList == null || userIdList.isEmpty()) {
            fail(callback, ErrorCode.PARAMETER_ERROR);
            return;
        }
        LinkedHashSet<String> members = new LinkedHashSet<String>();
        members.add(userId);
        members.addAll(userIdList);
        Discussion d = new Discussion(UUID.randomUUID().toString(), name, new ArrayList<String>(members));
        discussions.put(d.getId(), d);
        StringBuilder added = new StringBuilder();
        for (String m : userIdList) {
            added.append(added.length() > 0 ? "," : "").append(m);
        }
        DiscussionNotificationMessage notice = new DiscussionNotificationMessage(1, added.toString());
        find(userId, Conversation.ConversationType.DISCUSSION, d.getId(), true).messages
                .add(new Message(Conversation.ConversationType.DISCUSSION, d.getId(), userId, notice, System.currentTimeMillis()));
        deliver(userId, Conversation.ConversationType.DISCUSSION, d.getId(), d.getMemberIdList(), notice);
        ok(callback, d.getId());
    }

    /** Sends from the connected user; the sent message is answered to the callback. */
    public synchronized void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content, ResultCallback<Message> callback) {
        if (userId == null) {
            fail(callback, ErrorCode.NOT_CONNECTED);
            return;
        }
        List<String> to = new ArrayList<String>();
        if (type == Conversation.ConversationType.PRIVATE) {
            to.add(targetId);
        } else {
            Discussion d = discussions.get(targetId);
            if (d == null || !d.getMemberIdList().contains(userId)) {
                fail(callback, ErrorCode.NOT_IN_DISCUSSION);
                return;
            }
            to.addAll(d.getMemberIdList());
        }
        Message m = new Message(type, targetId, userId, content, System.currentTimeMillis());
        find(userId, type, targetId, true).messages.add(m);
        deliver(userId, type, targetId, to, content);
        ok(callback, m);
    }

    /**
     * Stores a copy in each recipient's conversation; the connected user gets it at once through the receive
     * listener, the others when they connect.
     */
    private static void deliver(String from, Conversation.ConversationType type, String targetId, List<String> to, MessageContent content) {
        long now = System.currentTimeMillis();
        for (String r : to) {
            if (r.equals(from)) {
                continue;
            }
            String target = type == Conversation.ConversationType.PRIVATE ? from : targetId;
            final Message copy = new Message(type, target, from, content, now);
            Conversation c = find(r, type, target, true);
            c.messages.add(copy);
            if (!(content instanceof DiscussionNotificationMessage)) {
                c.unreadMessageCount++;
            }
            if (r.equals(userId)) {
                MAIN.post(() -> {
                    if (receiveListener != null) {
                        receiveListener.onReceived(copy, 0);
                    }
                    for (OnReceiveMessageListener l : new ArrayList<OnReceiveMessageListener>(kitListeners)) {
                        l.onReceived(copy, 0);
                    }
                });
                continue;
            }
            List<Message> list = pending.get(r);
            if (list == null) {
                list = new ArrayList<Message>();
                pending.put(r, list);
            }
            list.add(copy);
        }
    }

    /**
     * The other side of a chat: the IM server takes a message that another user sent from their own device (or the
     * app server sent as that user, e.g. the "sys" notices) to a user or a discussion.
     */
    public static synchronized void sendFrom(String fromUserId, Conversation.ConversationType type, String targetId, MessageContent content) {
        List<String> to = new ArrayList<String>();
        String ownTarget = targetId;
        if (type == Conversation.ConversationType.PRIVATE) {
            to.add(targetId);
        } else {
            Discussion d = discussions.get(targetId);
            if (d == null || !d.getMemberIdList().contains(fromUserId)) {
                throw new IllegalArgumentException(fromUserId + " is not in discussion " + targetId);
            }
            to.addAll(d.getMemberIdList());
            if (content instanceof DiscussionNotificationMessage && ((DiscussionNotificationMessage) content).getType() == 3) {
                // a rename: the discussion and every member's conversation take the new name
                d.setName(((DiscussionNotificationMessage) content).getExtension());
                for (String m : d.getMemberIdList()) {
                    find(m, type, targetId, true).conversationTitle = d.getName();
                }
            }
        }
        find(fromUserId, type, ownTarget, true).messages.add(new Message(type, ownTarget, fromUserId, content, System.currentTimeMillis()));
        deliver(fromUserId, type, targetId, to, content);
    }

    /** Another device connects with this token: the same user connected here is kicked offline. */
    public static synchronized void connectElsewhere(String token) {
        String id;
        try {
            id = new String(Base64.getDecoder().decode(token.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return;
        }
        if (id.startsWith(TOKEN_PREFIX) && id.substring(TOKEN_PREFIX.length()).equals(userId)) {
            userId = null;
            setStatus(ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
        }
    }
}
