/*
 * Loads the stored conversation between localUserName and remoteUserName from DBManager on a
 * background thread, then shows it through chatAdapter on the UI thread. A send wraps the typed
 * text in a Msg with a fresh client id and turns it into a Message marked as sending. That Message
 * is added to the list at once and handed to send, which stores it, pushes it to appmsgsrv8093 and
 * records whether the push worked. The footer starts with no operations. The operation callbacks
 * pick from a dialog and open an operation's url in H5NewActivityV3_. onDestroy releases
 * ChatItemVoiceFromView before the parent tears down.
 */
package com.rallato.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.rallato.app.R;
import com.rallato.app.adapter.ChatAdapter;
import com.rallato.app.conf.option.HostPath;
import com.rallato.app.db.DBManager;
import com.rallato.app.db.DBMessage;
import com.rallato.app.db.Message;
import com.rallato.app.listener.OnOperationClickListener;
import com.rallato.app.utils.CacheUtils;
import com.rallato.app.view.ChatItemVoiceFromView;
import com.rallato.app.view.FooterView;
import com.zaldara.epic.yixin.data.dto.model.Msg;
import com.zaldara.epic.yixin.data.dto.model.ObjectContentApp102;
import com.zaldara.epic.yixin.data.dto.request.PushRequest;
import com.zaldara.epic.yixin.data.dto.response.PushResponse;
import com.zaldara.epic.yixin.data.rest.Appmsgsrv8093;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;

/**
 * Chat with a user or an app account: the stored messages of the two, and a text typed below is
 * stored and pushed to the app message service.
 */
@EActivity(R.layout.activity_chat)
public class ChatActivity extends BaseActivity implements OnOperationClickListener {

    /**
     * These extras are filled in before the views are bound, so afterViews and the send path can
     * rely on them being read.
     */
    @Extra
    String localUserName;
    @Extra
    String remoteUserName;
    @Extra
    String remoteDisplayName;

    @ViewById
    ListView listChat;
    @ViewById
    FooterView viewFooter;
    @ViewById
    EditText edtContent;

    @Bean
    ChatAdapter chatAdapter;

    @RestService
    Appmsgsrv8093 appmsgsrv8093;

    @AfterViews
    void afterViews() {
        initTitle(remoteDisplayName);
        // The root URL is set here before any send can call push.
        appmsgsrv8093.setRootUrl(HostPath.getAppHost());
        listChat.setAdapter(chatAdapter);
        viewFooter.setOperations(new ArrayList<ObjectContentApp102.Operation>());
        // The footer's list-to-text action hides the whole footer.
        viewFooter.setOnListToTextListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewFooter.setVisibility(View.GONE);
            }
        });
        loadMessages();
    }

    @Background
    void loadMessages() {
        // The database read runs off the UI thread, and its list is handed to afterLoadMessages to
        // display.
        afterLoadMessages(DBManager.getInstance(this).getChat(localUserName, remoteUserName));
    }

    @UiThread
    void afterLoadMessages(List<Message> messages) {
        chatAdapter.changeData(messages);
        // Scrolls to the last message; with 12 messages this selects position 11.
        listChat.setSelection(messages.size() - 1);
    }

    @Click(R.id.btnSend)
    void onBtnSendClicked() {
        String text = edtContent.getText().toString().trim();
        // The text is trimmed first, so input made only of spaces is ignored.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Msg msg = new Msg();
        // Each message gets a new random client id, so two sends of the same text stay distinct.
        msg.ClientMsgId = UUID.randomUUID().toString();
        msg.MsgType = Msg.MSG_TYPE_TEXT;
        msg.FromUserName = localUserName;
        msg.ToUserName = remoteUserName;
        msg.ToDisplayName = remoteDisplayName;
        msg.Content = text;
        Message message = DBMessage.retriveMessageFromMsg(msg, Message.STATUS_SENDING, 1);
        // The input is cleared and the row shown before the network call, so the message appears
        // at once with its sending status.
        edtContent.setText(null);
        chatAdapter.add(message);
        listChat.setSelection(chatAdapter.getCount() - 1);
        send(message);
    }

    /**
     * Stores the message (again, when it failed before) and pushes it; its status tells how that
     * went.
     */
    @Background
    public void send(Message message) {
        // Reset to sending even on a retry, so the row shows sending again while the push is in
        // progress.
        message.setExtStatus(Message.STATUS_SENDING);
        DBManager db = DBManager.getInstance(this);
        // An id of 0 means the message is not stored yet, so it is inserted; an already stored one
        // just refreshes the list to show the sending status.
        if (message.getId() == 0) {
            db.insertMessage(message);
        } else {
            afterSend();
        }
        PushRequest request = new PushRequest();
        request.BaseRequest = CacheUtils.getBaseRequest(this);
        request.Msg = DBMessage.retriveMsgFromMessage(message);
        PushResponse response = null;
        // A thrown exception leaves response null, which counts as a failure below.
        try {
            response = appmsgsrv8093.push(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Success needs a response, a BaseResponse and a Ret equal to 0; a null Ret gives false
        // instead of an exception.
        boolean ok = response != null && response.BaseResponse != null && Integer.valueOf(0).equals(response.BaseResponse.Ret);
        message.setExtStatus(ok ? Message.STATUS_OK : Message.STATUS_ERROR);
        // The final status is written to the database whether or not the push succeeded.
        db.updateMessageStatus(message);
        afterSend();
    }

    @UiThread
    void afterSend() {
        chatAdapter.notifyDataSetChanged();
    }

    @Override
    public void onOperationsClick(final List<ObjectContentApp102.Operation> operationList) {
        // Names keep the list order, so the dialog's which index maps straight back to
        // operationList.
        String[] names = new String[operationList.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = operationList.get(i).name;
        }
        new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onOperationClick(operationList.get(which));
            }
        }).show();
    }

    @Override
    public void onOperationClick(ObjectContentApp102.Operation operation) {
        // Operations whose url fails isNotNil do nothing.
        if (isNotNil(operation.url)) {
            H5NewActivityV3_.intent(this).url(operation.url).start();
        }
    }

    @Override
    protected void onDestroy() {
        // The voice playback is released before the parent's onDestroy runs.
        ChatItemVoiceFromView.release();
        super.onDestroy();
    }
}
