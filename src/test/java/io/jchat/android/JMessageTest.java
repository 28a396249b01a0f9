/*
 * Tests the JMessage chat channel through the app's screens. ImRun.pushChannel(2) writes a
 * temporary copy of the server data with pushChannel 2 and restarts the server. Colleagues are
 * first created directly in the in-memory JMessage Store under the user names rallato_uN. The app
 * user then logs in, and the test checks the JMessage session, the JPush alias, the avatar, a
 * single chat opened from a notification, a group built through the contact picker, and the alert
 * when the account logs in elsewhere. tearDown points the server back at the seed data, stops it
 * and clears the IM state.
 */
package io.jchat.android;

import static com.rallato.app.rongim.ImRun.find;
import static com.rallato.app.rongim.ImRun.notifications;
import static com.rallato.app.rongim.ImRun.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rallato.app.AppRun;
import com.rallato.app.R;
import com.rallato.app.activity.BaseActivity;
import com.rallato.app.activity.MainActivityV2;
import com.rallato.app.fragment.ContactListFragmentV2IV;
import com.rallato.app.preference.LoginPrefs_;
import com.rallato.app.rongim.ImRun;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.Store;
import cn.jpush.im.android.api.model.UserInfo;

/** JMessage with JPush (pushChannel 2): login (register first), single and group chats. */
@RunWith(RobolectricTestRunner.class)
public class JMessageTest {

    @After
    public void tearDown() {
        // Clears the property that points at the temporary data file, so later server starts read
        // stubs/server/data.json again.
        ImRun.seedData();
        AppRun.stopServer();
        ImRun.freshIm();
    }

    /** A colleague who used the app on her phone. */
    static void colleague(String userName, String password, String nickname) {
        // Registering creates the account. Logging in is needed to change the nickname, and
        // logging out again leaves the app's later login as the only session. The notification
        // text checked later uses the nickname set here.
        JMessageClient.register(userName, password, null);
        JMessageClient.login(userName, password, null);
        UserInfo me = JMessageClient.getMyInfo();
        me.setNickname(nickname);
        JMessageClient.updateMyInfo(UserInfo.Field.nickname, me, null);
        JMessageClient.logout();
    }

    /**
     * Types into jchat_input and clicks jchat_send. The 200 idle lets the message reach the list
     * before the caller reads it.
     */
    static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.jchat_input)).setText(text);
        chat.findViewById(R.id.jchat_send).performClick();
        AppRun.idle(200);
    }

    @Test
    public void loginThenSingleAndGroupChats() throws Exception {
        // Must come before the login, because the app reads the push channel from the server
        // during login.
        ImRun.pushChannel(2);
        colleague("rallato_u2", "u2", "李娜");
        colleague("rallato_u3", "u3", "王芳");
        MainActivityV2 main = ImRun.login("13800000001", "123456");
        // Waits for the app's JMessage session, whose nickname comes from the member 张伟.
        assertTrue("JMessage login", AppRun.runUntil(() -> JMessageClient.getMyInfo() != null
                && "张伟".equals(JMessageClient.getMyInfo().getNickname()), AppRun.TIMEOUT_MS));
        // The alias saved in LoginPrefs is "a_" followed by the JMessage user name, for example
        // a_rallato_u1 for u1.
        assertEquals("a_rallato_u1", new LoginPrefs_(main).JPushAlias().get());
        // the member's avatar, downloaded from the server, becomes the JMessage avatar
        assertTrue("JMessage avatar", AppRun.runUntil(() -> JMessageClient.getMyInfo().getAvatarFile() != null, AppRun.TIMEOUT_MS));
        // Compares bytes, so the avatar must be exactly the server's file, not a re-encoded image.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/avatars/zhangwei.png")),
                Files.readAllBytes(JMessageClient.getMyInfo().getAvatarFile().toPath()));

        // 李娜 writes; the tap on the notification opens the chat with her
        Store.sendFrom("rallato_u2", ConversationType.single, "rallato_u1", "在吗？");
        assertTrue(AppRun.runUntil(() -> !notifications().isEmpty(), AppRun.TIMEOUT_MS));
        assertEquals("李娜：在吗？", notifications().get(0));
        ImRun.tapNotification();
        Activity chat = AppRun.runUntilScreen("ChatActivity");
        assertEquals("李娜", ((BaseActivity) chat).txtTitle.getText().toString());
        assertTrue(texts(chat.findViewById(R.id.jchat_msg_list)).contains("在吗？"));
        send(chat, "在的");
        assertTrue(texts(chat.findViewById(R.id.jchat_msg_list)).contains("在的"));
        // Leaves the chat so the main screen is current for the group flow.
        AppRun.back();

        // a group with 李娜 and 王芳, started from the Messages tab
        ImRun.tab(main, MainActivityV2.TAB_INDEX_CHAT);
        main.btnMore.performClick();
        FragmentActivity sel = (FragmentActivity) AppRun.runUntilScreen("ContactSelectActivityV2_");
        // Keeps the last ContactListFragmentV2IV among the selector's fragments.
        ContactListFragmentV2IV list = null;
        for (Fragment x : sel.getSupportFragmentManager().getFragments()) {
            list = x instanceof ContactListFragmentV2IV ? (ContactListFragmentV2IV) x : list;
        }
        ListView lv = find(list.getView(), ListView.class);
        // Waits for more than three rows. The result is not checked, and the loop below works with
        // whatever rows exist.
        AppRun.runUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 3, AppRun.TIMEOUT_MS);
        // A mutable copy, because remove returns true only the first time a name matches. Each
        // colleague is therefore clicked once: for rows ending 李娜 and 王芳, there are two clicks and
        // pick ends empty.
        List<String> pick = new ArrayList<>(Arrays.asList("李娜", "王芳"));
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a fresh row to read the name from, and that
            // row is passed to performItemClick.
            View v = lv.getAdapter().getView(i, null, lv);
            TextView t = v.findViewById(R.id.txtName);
            if (t != null && pick.remove(t.getText().toString())) {
                lv.performItemClick(v, i, i);
            }
        }
        ((BaseActivity) sel).btnMore.performClick();
        Activity group = AppRun.runUntilScreen("ChatActivity");
        // The 3 in the title matches the two picked colleagues plus the logged-in user.
        assertEquals("我的群(3)", ((BaseActivity) group).txtTitle.getText().toString());
        // The group id comes from the chat's intent, or 0 if the extra is missing. It is used to
        // address 王芳's group message.
        long groupId = group.getIntent().getLongExtra("groupId", 0);
        send(group, "周五聚餐");
        Store.sendFrom("rallato_u3", ConversationType.group, String.valueOf(groupId), "好的");
        AppRun.idle(200);
        assertTrue(texts(group.findViewById(R.id.jchat_msg_list)).containsAll(Arrays.asList("周五聚餐", "好的")));

        // the same account logs in on another phone: the alert
        Store.loginElsewhere("rallato_u1", "u1");
        // Logging in as rallato_u1 elsewhere must raise a showing AlertDialog with the
        // signed-in-elsewhere text.
        assertTrue(AppRun.runUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing(), AppRun.TIMEOUT_MS));
        assertTrue(texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("您的账号在其他设备上登录"));
    }
}
