/*
 * Checks the app-account chat screen. Messages from user report are written straight into the
 * local database, the screen is opened through a page's openWin App for that user, and the list
 * must render each stored message type. A sent text is appended as a new row. Its status becomes
 * OK once the server takes the push, or ERROR after the server is stopped, and the database stores
 * the same status.
 */
package com.rallato.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.rallato.app.AppRun;
import com.rallato.app.MyApplication;
import com.rallato.app.R;
import com.rallato.app.db.DBManager;
import com.rallato.app.db.DBMessage;
import com.rallato.app.db.Message;
import com.zaldara.epic.yixin.data.dto.model.Msg;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** App-account chat, opened from a page's openWin "App" after login. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    @After
    public void tearDown() {
        AppRun.stopServer();
    }

    /**
     * Builds a Msg from report to me and stores it with DBMessage.retriveMessageFromMsg, passing 0
     * for both trailing ints; Content or ObjectContent is null depending on the type.
     */
    private static void receive(String me, int type, String content, String objectContent) {
        Msg msg = new Msg();
        msg.MsgType = type;
        msg.FromUserName = "report";
        msg.ToUserName = me;
        msg.Content = content;
        msg.ObjectContent = objectContent;
        DBManager.getInstance(MyApplication.getInstance()).insertMessage(DBMessage.retriveMessageFromMsg(msg, 0, 0));
    }

    /**
     * Reads the text of the TextView with the given id inside a row built by the adapter.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void appChatShowsStoredMessagesAndSendsText() {
        AppRun.start();
        AppRun.login("13800000001", "123456");
        String me = MyApplication.getInstance().getLocalUserName();
        // The four inserts set list positions 0 to 3: plain text, app 101 read from data.content,
        // app 102 with head, body and operations, and app 103 read from content.
        receive(me, Msg.MSG_TYPE_TEXT, "您有一条待审批", null);
        receive(me, Msg.MSG_TYPE_APP_101, null, "{\"data\":{\"title\":\"请假审批\",\"content\":\"张三 请假2天\"}}");
        receive(me, Msg.MSG_TYPE_APP_102, null, "{\"head\":{\"title\":\"报销单\",\"status\":\"待审\"},"
                + "\"body\":[{\"key\":\"金额\",\"value\":\"300元\"}],\"operations\":[{\"name\":\"同意\",\"url\":\"http://x/ok\"}]}");
        receive(me, Msg.MSG_TYPE_APP_103, null, "{\"title\":\"通知\",\"content\":\"系统维护\"}");

        H5NewActivityBaseV3 h5 = SignInTest.openPage();
        SignInTest.external(h5).openWin("{\"id\":\"App\",\"title\":\"\",\"param\":{\"topic\":\"工作报告\",\"userName\":\"report\",\"nickName\":\"工作报告\"}}");
        ChatActivity chat = (ChatActivity) AppRun.runUntilScreen("ChatActivity_");
        assertEquals("工作报告", chat.txtTitle.getText().toString());
        ListView list = chat.listChat;
        assertTrue(AppRun.runUntil(() -> list.getAdapter().getCount() == 4, 5000));
        assertEquals("您有一条待审批", text(list.getAdapter().getView(0, null, list), R.id.tv_content));
        assertEquals("张三 请假2天", text(list.getAdapter().getView(1, null, list), R.id.tvContent));
        View app102 = list.getAdapter().getView(2, null, list);
        assertEquals("报销单", text(app102, R.id.tvName));
        // The 102 row nests its own ListView, whose items join key and value with a full-width
        // colon.
        ListView body = app102.findViewById(R.id.listBody);
        assertEquals("金额：300元", body.getAdapter().getItem(0));
        assertEquals("系统维护", text(list.getAdapter().getView(3, null, list), R.id.tvContent));

        EditText edt = chat.edtContent;
        // Whitespace-only text is not sent, so the count stays 4.
        edt.setText("  ");
        AppRun.click(R.id.btnSend);
        AppRun.idle(300);
        assertEquals(4, list.getAdapter().getCount());

        edt.setText("同意报销");
        AppRun.click(R.id.btnSend);
        // The new row is taken right after the click, and its status is polled on that same
        // Message object.
        Message sent = (Message) list.getAdapter().getItem(4);
        assertTrue(AppRun.runUntil(() -> sent.getExtStatus() == Message.STATUS_OK, 5000));
        assertEquals("", edt.getText().toString());
        View row = list.getAdapter().getView(4, null, list);
        assertEquals("同意报销", text(row, R.id.tv_content));
        assertEquals(View.GONE, row.findViewById(R.id.statusError).getVisibility());
        // The server's first push record shows the text going from me to report.
        JsonNode pushed = AppRun.server().pushed().get(0);
        assertEquals("同意报销", pushed.get("Content").asText());
        assertEquals(me, pushed.get("FromUserName").asText());
        assertEquals("report", pushed.get("ToUserName").asText());
        List<Message> stored = DBManager.getInstance(chat).getChat(me, "report");
        // The stored chat holds the four received messages plus the sent one, the last with status
        // OK.
        assertEquals(5, stored.size());
        assertEquals("同意报销", stored.get(4).getContent());
        assertEquals(Message.STATUS_OK, stored.get(4).getExtStatus());

        // the server cannot be reached: the text stays, marked as not sent
        AppRun.stopServer();
        // With no server, row 5 must reach ERROR, show its error mark and be stored as ERROR.
        edt.setText("再发一次");
        AppRun.click(R.id.btnSend);
        Message failed = (Message) list.getAdapter().getItem(5);
        assertTrue(AppRun.runUntil(() -> failed.getExtStatus() == Message.STATUS_ERROR, 5000));
        assertEquals(View.VISIBLE, list.getAdapter().getView(5, null, list).findViewById(R.id.statusError).getVisibility());
        assertEquals(Message.STATUS_ERROR, DBManager.getInstance(chat).getChat(me, "report").get(5).getExtStatus());
    }
}
