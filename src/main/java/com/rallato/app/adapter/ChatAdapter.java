/*
 * Backs a chat list by mapping each Message to one of ten row types from its message type and send
 * flag. A row of that type is built once and then rebound with ChatItem.show on every reuse.
 * changeData swaps in a whole list and add appends to it, and each call refreshes the list.
 */
package com.rallato.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.rallato.app.db.Message;
import com.rallato.app.view.ChatFromItemView_;
import com.rallato.app.view.ChatItem;
import com.rallato.app.view.ChatItemApp101View_;
import com.rallato.app.view.ChatItemApp102View_;
import com.rallato.app.view.ChatItemApp103View_;
import com.rallato.app.view.ChatItemImgFromView_;
import com.rallato.app.view.ChatItemImgToView_;
import com.rallato.app.view.ChatItemNullView_;
import com.rallato.app.view.ChatItemVoiceFromView_;
import com.rallato.app.view.ChatItemVoiceToView_;
import com.rallato.app.view.ChatToItemView_;
import com.zaldara.epic.yixin.data.dto.model.Msg;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;

/**
 * The messages of a chat, oldest first, each in the row for its type and direction.
 */
@EBean
public class ChatAdapter extends BaseAdapter {

    /**
     * Values must stay within 0 to getViewTypeCount() minus one, as BaseAdapter requires; adding a
     * type means raising that count and extending build.
     */
    private static final int TYPE_NULL = 0, TYPE_FROM = 1, TYPE_TO = 2, TYPE_IMG_FROM = 3, TYPE_IMG_TO = 4,
            TYPE_VOICE_FROM = 5, TYPE_VOICE_TO = 6, TYPE_APP_101 = 7, TYPE_APP_102 = 8, TYPE_APP_103 = 9;

    private final Context context;
    /**
     * Starts empty so the list shows no rows before changeData is called.
     */
    private List<Message> messages = new ArrayList<Message>();

    public ChatAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so a later add also grows that list.
     */
    public void changeData(List<Message> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    public void add(Message message) {
        messages.add(message);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Message getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return messages.get(position).getId();
    }

    @Override
    public int getViewTypeCount() {
        return 10;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, a sent text gives TYPE_TO (2) and a received image gives TYPE_IMG_FROM (3).
        // The three app types ignore direction, and an unknown type falls to TYPE_NULL.
        Message message = messages.get(position);
        boolean send = message.isSend();
        switch (message.getMsgType()) {
            case Msg.MSG_TYPE_TEXT:
                return send ? TYPE_TO : TYPE_FROM;
            case Msg.MSG_TYPE_IMAGE:
                return send ? TYPE_IMG_TO : TYPE_IMG_FROM;
            case Msg.MSG_TYPE_VOICE:
                return send ? TYPE_VOICE_TO : TYPE_VOICE_FROM;
            case Msg.MSG_TYPE_APP_101:
                return TYPE_APP_101;
            case Msg.MSG_TYPE_APP_102:
                return TYPE_APP_102;
            case Msg.MSG_TYPE_APP_103:
                return TYPE_APP_103;
            default:
                return TYPE_NULL;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The list hands back only a view of the same type for reuse, so the cast and the reused
        // row match as long as getItemViewType and build agree.
        ChatItem item = (ChatItem) convertView;
        if (item == null) {
            item = build(getItemViewType(position));
        }
        // Runs for new and reused rows alike, so a recycled row never keeps the previous message.
        item.show(messages.get(position));
        return item;
    }

    private ChatItem build(int type) {
        switch (type) {
            case TYPE_FROM:
                return ChatFromItemView_.build(context);
            case TYPE_TO:
                return ChatToItemView_.build(context);
            case TYPE_IMG_FROM:
                return ChatItemImgFromView_.build(context);
            case TYPE_IMG_TO:
                return ChatItemImgToView_.build(context);
            case TYPE_VOICE_FROM:
                return ChatItemVoiceFromView_.build(context);
            case TYPE_VOICE_TO:
                return ChatItemVoiceToView_.build(context);
            case TYPE_APP_101:
                return ChatItemApp101View_.build(context);
            case TYPE_APP_102:
                return ChatItemApp102View_.build(context);
            case TYPE_APP_103:
                return ChatItemApp103View_.build(context);
            default:
                // Covers TYPE_NULL, so every type value gets a row.
                return ChatItemNullView_.build(context);
        }
    }
}
