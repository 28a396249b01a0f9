/*
 * Row for type-103 app notices. It shows the parsed content's text and title, and falls back to
 * the raw message content and the sender name when parsing gives nothing.
 */
package com.rallato.app.view;

import android.content.Context;
import android.widget.TextView;

import com.rallato.app.R;
import com.rallato.app.db.DBMessage;
import com.rallato.app.db.Message;
import com.zaldara.epic.yixin.data.dto.model.ObjectContentApp103;

import org.androidannotations.annotations.EViewGroup;

/**
 * An app message of type 103: a titled notice.
 */
@EViewGroup(R.layout.list_item_chat_app_103)
public class ChatItemApp103View extends ChatItem {

    TextView tvContent;

    public ChatItemApp103View(Context context) {
        super(context);
    }

    @Override
    protected void bind(Message message) {
        ObjectContentApp103 oc = (ObjectContentApp103) DBMessage.retriveMsgFromMessage(message).getObjectContentAsObjectContent();
        tvContent.setText(oc == null ? message.getContent() : oc.content);
        // A null title keeps the name that show already set.
        if (oc != null && oc.title != null) {
            tvName.setText(oc.title);
        }
    }
}
